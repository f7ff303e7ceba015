/*
 * Lazy process-wide singleton around ActivityManager's running tasks. forceActivity records the
 * activity being started together with whatever is on top at that moment. getForegroundActivity
 * returns the forced one while the top is still that earlier activity or unreadable, and drops it
 * for good once the top changes.
 */
package com.fenlazo.phonecontrol.impl.appmonitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.fenlazo.util.android.AppEntry;

import java.util.List;

/**
 * Tells which activity is in the foreground, read from the top of the running tasks. An activity
 * just started by the app can be forced, so it counts as the foreground one until the tasks show
 * the change.
 */
public class ForegroundMonitor {
    private static ForegroundMonitor instance;

    private ActivityManager activityManager;
    private ComponentName forcedActivity;
    private ComponentName forcedOver;

    public static synchronized ForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new ForegroundMonitor(AppEntry.getAppContext());
        }
        return instance;
    }

    private ForegroundMonitor(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * @return the foreground activity, or null when it can't be told
     */
    public synchronized ComponentName getForegroundActivity() {
        ComponentName top = getTopActivity();
        if (forcedActivity != null) {
            // Example: launcher on top, then forceActivity(lock screen) stores the launcher as
            // forcedOver. While the top still reads launcher, the lock screen is returned; once it
            // reads anything else, the force is dropped and the real top is returned.
            if (top == null || top.equals(forcedOver)) {
                return forcedActivity;
            }
            forcedActivity = null;
        }
        return top;
    }

    /**
     * @param activity the activity now starting, or null to drop a forced one
     */
    public synchronized void forceActivity(ComponentName activity) {
        forcedActivity = activity;
        forcedOver = getTopActivity();
    }

    @SuppressWarnings("deprecation")
    private ComponentName getTopActivity() {
        // getRunningTasks is deprecated, and on newer Android versions it reports only the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity;
    }
}
