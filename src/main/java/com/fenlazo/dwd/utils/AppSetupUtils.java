/*
 * Static setup steps the main screen calls: filling in setting defaults, refreshing the app map,
 * and scheduling the lock rules after the terms are accepted.
 */
package com.fenlazo.dwd.utils;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.fenlazo.dwd.DwdApplication;
import com.fenlazo.dwd.LockService;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

/**
 * Setup steps run by the main screen.
 */
public class AppSetupUtils {

    /**
     * Stores the settings' default values that are not yet set.
     */
    public static void initialize(Activity activity) {
        // With readAgain false the defaults are applied only the first time, so later calls leave
        // changed settings alone.
        PreferenceManager.setDefaultValues(activity, R.xml.preference_settings_screen, false);
    }

    /**
     * Adds newly installed launcher apps to the app map.
     */
    public static void refresh(Activity activity) {
        ((DwdApplication) activity.getApplication()).loadAppMap();
    }

    /**
     * Once the terms are accepted, does what DwdApplication does at start with accepted terms:
     * re-applies the lock rules shortly after.
     */
    public static void completeSetup(Activity activity) {
        // Delay is 10000 ms, ten seconds.
        LockService.scheduleReenable(10000);
    }
}
