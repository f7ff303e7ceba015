// Stand-in for com.google.firebase.auth.FirebaseAuth: e-mail/password accounts kept in memory. Signing in to an
// unknown account (or with a wrong password) fails; creating an account signs it in. Tasks are already finished.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<Object> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email) || !passwords.get(email).equals(password)) {
            return new Task<>(new Exception("There is no user with this e-mail and password."));
        }
        currentUser = users.get(email);
        return new Task<>(null);
    }

    public synchronized Task<Object> createUserWithEmailAndPassword(String email, String password) {
        // Unlike Firebase Auth, this stub checks neither the e-mail format nor the six-character
        // minimum password length.
        if (users.containsKey(email)) {
            return new Task<>(new Exception("The e-mail address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        passwords.put(email, password);
        users.put(email, user);
        currentUser = user;
        return new Task<>(null);
    }
}
