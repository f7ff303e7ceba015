// Stand-in for com.google.firebase.FirebaseApp.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    /** The other Firebase stand-ins work in memory and need no set-up. */
    public static void initializeApp(Context context) {
    }
}
