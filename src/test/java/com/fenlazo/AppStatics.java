/*
 * Puts the app's static state back between Robolectric tests, which share one JVM. reset first
 * stops the running parts (the app monitor, the package worker thread and a call's watchdog), then
 * nulls the singletons and cached references, resets flags and counters to fixed values, and
 * empties shared collections. It also clears the Firebase database root and auth accounts, so no
 * test sees data or sign-ins from another.
 */
package com.fenlazo;

import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.os.HandlerThread;

import com.fenlazo.dwd.red.DriveDataListener;
import com.fenlazo.dwd.red.ParentingToolsActivity;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.phonecontrol.drivedetect.DrivingDetector;
import com.fenlazo.phonecontrol.engine.OverrideManager;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.impl.SoundQuencher;
import com.fenlazo.phonecontrol.impl.appmonitor.AppMonitor;
import com.fenlazo.phonecontrol.impl.appmonitor.ForegroundMonitor;
import com.fenlazo.phonecontrol.impl.call.CallManager;
import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.phonecontrol.impl.sms.SMSAutoreplyManager;
import com.fenlazo.prefs.FavoritesStore;
import com.fenlazo.util.android.PackageUtils;
import com.google.android.gms.internal.av;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app keeps singletons and other state in statics, which a new process would start without.
 * Robolectric keeps them from one test to the next, so each test class clears them before and
 * after each test.
 */
public final class AppStatics {

    /**
     * Reads and writes private statics by name through Robolectric's ReflectionHelpers; renaming
     * any of these fields makes reset fail at run time.
     */
    public static void reset() throws Exception {
        // Stopped before its field is nulled below; otherwise the running monitor would be lost
        // but keep working.
        AppMonitor monitor = getStaticField(AppMonitor.class, "instance");
        if (monitor != null) {
            monitor.stop();
        }
        // The worker HandlerThread is quit before the reference is dropped, so its looper does not
        // carry on into the next test.
        HandlerThread worker = getStaticField(PackageUtils.class, "workerThread");
        if (worker != null) {
            worker.quit();
        }
        Object call = getStaticField(CallManager.class, "currentCall");
        if (call != null) { // a call's headset watchdog runs until the call has no direction
            setField(call, "direction", null);
            // Waits up to 5 s for the watchdog to end after direction is cleared, before
            // currentCall is nulled below.
            Thread watchdog = getStaticField(CallManager.class, "watchdog");
            if (watchdog != null) {
                watchdog.join(5000);
            }
        }
        // Each pair names a class and a static field set to null, so the next test finds none of
        // these objects left over.
        Object[][] nulls = {{AppMonitor.class, "instance"}, {PackageUtils.class, "workerThread"},
                {RuleEngine.class, "instance"}, {OverrideManager.class, "instance"}, {ForegroundMonitor.class, "instance"},
                {PreferenceStore.class, "instance"}, {FavoritesStore.class, "instance"}, {av.class, "instance"},
                {LockController.class, "lockRuleHandler"}, {LockController.class, "currentRule"}, {LockController.class, "lastRuleId"},
                {LockController.class, "keyguardManager"}, {SMSAutoreplyManager.class, "replySettings"},
                {CallManager.class, "currentCall"}, {DriveDataListener.class, "pendingTrip"},
                {ParentingToolsActivity.class, "pendingDriveExperience"}, {ParentingToolsActivity.class, "pendingExitPolicy"}};
        for (Object[] field : nulls) {
            setStaticField((Class<?>) field[0], (String) field[1], null);
        }
        // Rule maps get fresh empty instances, not null.
        setStaticField(CallManager.class, "rules", new LinkedHashMap<>());
        setStaticField(AppMonitor.class, "rules", new LinkedHashMap<>());
        // These fields are reset to fixed values that are not all false or null: savedRingerMode
        // becomes -1, keepTripPending becomes true and callAllowed becomes true.
        setStaticField(SMSAutoreplyManager.class, "replyCount", 0);
        setStaticField(SMSAutoreplyManager.class, "enabled", false);
        setStaticField(SoundQuencher.class, "savedRingerMode", -1);
        setStaticField(DriveDataListener.class, "lockStartSent", false);
        setStaticField(DriveDataListener.class, "keepTripPending", true);
        setStaticField(DrivingDetector.class, "detectionEnded", false);
        // The detector's state is replaced by a new DetectionState, found by its nested binary
        // name and built with its no-argument constructor.
        setStaticField(DrivingDetector.class, "state",
                ReflectionHelpers.callConstructor(Class.forName(DrivingDetector.class.getName() + "$DetectionState")));
        setStaticField(ParentingToolsActivity.class, "adminRequested", false);
        CallManager.callAllowed = true;
        ((Map<?, ?>) getStaticField(SMSAutoreplyManager.class, "lastReplyTimes")).clear();
        ((Collection<?>) getStaticField(SoundQuencher.class, "silenceTags")).clear();
        ((Collection<?>) getStaticField(SoundQuencher.class, "ringerTags")).clear();
        // Acts on the instances getInstance returns, clearing the database root, the signed-in
        // user and the stored accounts and passwords.
        setField(FirebaseDatabase.getInstance(), "root", null);
        setField(FirebaseAuth.getInstance(), "currentUser", null);
        ((Map<?, ?>) ReflectionHelpers.getField(FirebaseAuth.getInstance(), "users")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(FirebaseAuth.getInstance(), "passwords")).clear();
    }

    private AppStatics() {
    }
}
