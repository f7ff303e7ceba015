/*
 * Registers or signs in this device's Firebase Auth account from a Subscriber passed in the
 * intent, whose created and updated times are both set to now. REGISTER first checks the
 * subscriber's device ID, then takes the same path as LOGIN: sign in with an email built from a
 * hash of device identifiers and a password kept in preferences. Any unsuccessful sign-in falls
 * through to creating the account, which also writes the subscriber under users/<uid>. Either
 * success stores the uid in preferences and sends an ACCEPT_TOS event. The subscriber and context
 * fields are set per intent and read later by the asynchronous callbacks.
 */
package com.fenlazo.dwd.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.model.Subscriber;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.thirdparty.SDFUAnalytics;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.util.debug.Log;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class AccountService extends ApiIntentService {

    /**
     * Callbacks read its current user after a successful sign-in or sign-up to get the uid.
     */
    protected FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    protected DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
    /**
     * Replaced on every handled intent and read later by saveSubscriber, after account creation
     * completes.
     */
    protected Subscriber subscriber;
    /**
     * Set to the service itself in onHandleIntent; the helpers use it for preferences, telephony
     * and analytics.
     */
    protected Context context;

    public AccountService() {
        super("RegistrationService");
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		final String action = intent.getAction();
        // A single reading feeds both createdAt and updatedAt, so the two are equal for the
        // subscriber sent here.
        final Long timestamp = DeviceUtils.currentTime();
        context = this;

        // Intents without the subscriber extra are ignored, as are actions other than REGISTER and
        // LOGIN.
        if (intent.hasExtra("_INTENT_EXTRA_NOTIFICATION_OBJECT")) {
            subscriber = (Subscriber) intent.getSerializableExtra("_INTENT_EXTRA_NOTIFICATION_OBJECT");

            subscriber.createdAt = timestamp;
            subscriber.updatedAt = timestamp;

            // Only REGISTER validates the subscriber; LOGIN goes straight to logIn.
            if ("com.fenlazo.dwd.action.REGISTER".equals(action)) {
                register();
            } else if ("com.fenlazo.dwd.action.LOGIN".equals(action)) {
                logIn();
            }
		}
	}

    /**
     * Reached only from onLoginResult(false); a failed create is only logged, so nothing is saved
     * and no uid is stored.
     */
    private void signUp() {
        try {
            String email = buildEmail(context);
            Task<Object> task = firebaseAuth.createUserWithEmailAndPassword(email, buildPassword(context));
            task.addOnCompleteListener(new OnCompleteListener<Object>() {
                @Override
                public void onComplete(final Task<Object> task) {
                    if (task.isSuccessful()) {
                        Log.i("signup successful");
                        SDFUAnalytics.logEvent(context, SDFUAnalytics.AnalyticsEvent.SIGNUP);
                        // Both steps read the current user, which a successful create has already
                        // signed in.
                        saveSubscriber();
                        storeUserId(context, firebaseAuth.getCurrentUser().getUid());
                    } else {
                        Log.e("Error in signing up", task.getException());
                    }
                }
            });
        } catch (NoSuchAlgorithmException ex) {
            Log.e("Error in signing in", ex);
        }
    }

    /**
     * True when Firebase Auth already holds a signed-in user for this app.
     */
    public static boolean isLoggedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    private void logIn() {
        // An already signed-in device does nothing here: no uid is stored again and no event is
        // sent.
        if (!isLoggedIn()) {
            try {
                final String email = buildEmail(context);
                Task<Object> task = firebaseAuth.signInWithEmailAndPassword(email, buildPassword(context));
                task.addOnCompleteListener(new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(final Task<Object> task) {
                        if (task.isSuccessful()) {
                            SDFUAnalytics.logEvent(context, SDFUAnalytics.AnalyticsEvent.LOGIN);
                            onLoginResult(true);
                        } else {
                            onLoginResult(false);
                        }
                    }
                });
            } catch (NoSuchAlgorithmException ex) {
                Log.e(ex);
                Log.e("Error in generating hash of user credential. Aborting login process.");
            }
        }
    }

	public void register() {
        if (isValidSubscriber(subscriber)) {
            logIn();
        }
	}

    /**
     * Every unsuccessful sign-in task leads to a sign-up attempt with the same email and password.
     */
    protected void onLoginResult(boolean success) {
        if (!success) {
            Log.i("Login NOT successful, initiating sign up flow");
            signUp();
        } else {
            storeUserId(context, firebaseAuth.getCurrentUser().getUid());
        }
    }

    /**
     * Writes the whole subscriber to users/<uid>; setValue replaces whatever that node held
     * before.
     */
    protected void saveSubscriber() {
        Task<Void> task = rootRef.child("users")
                .child(firebaseAuth.getCurrentUser().getUid())
                .setValue(subscriber);
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    SDFUAnalytics.logEvent(context, SDFUAnalytics.AnalyticsEvent.REGISTRATION);
                    Log.i("subscriber saved successfully");
                } else {
                    Log.e("Error in registration : " + task.getException());
                }
            }
        });
    }

	private boolean isValidSubscriber(Subscriber subscriber) {
		// A device ID of "1234" fails on length, "0" fails outright, and "12345" passes.
		return !(subscriber.deviceId == null || subscriber.deviceId.equals("0") || subscriber
            .deviceId.length() < 5);
	}

    /**
     * Stores the account id that other services check with hasAccountId, then sends the ACCEPT_TOS
     * event through EventNotificationService.
     */
    private static void storeUserId(Context context, String userId) {
        PreferenceStore.getInstance(context).setAccountId(userId);
        // Send the Accept ToS event.
        ServiceLauncher.sendEventNotification(context, EventType.ACCEPT_TOS);
    }

    // The account e-mail is a hash of the device identifiers.
    private String buildEmail(Context context) throws NoSuchAlgorithmException {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE);
        // String concatenation turns a null identifier into the text "null", so the hash stays the
        // same on one device as long as these three values don't change.
        String userName = DeviceUtils.hashString(manager.getDeviceId() + Build.SERIAL + manager
                .getLine1Number());

        // The string resource suffix turns the hash into the address passed to Firebase Auth.
        return userName + getString(R.string.dummy_email_extension);
    }

    // The account password is a random secret made once on this device and kept in its
    // preferences, so it cannot be worked out from the device identifiers.
    private String buildPassword(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        if (store.getAccountPassword() == null) {
            // 130 random bits written in base 32 give at most 26 characters; created only when
            // none is stored, so later calls reuse it.
            store.setAccountPassword(new BigInteger(130, new SecureRandom()).toString(32));
        }
        // Returns the stored value, so the first call and every later call give the same password.
        return store.getAccountPassword();
    }
}
