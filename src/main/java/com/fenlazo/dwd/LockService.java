/*
 * Builds the driving lock policy from PreferenceStore settings and hands it to RuleEngine. The
 * service handles two intent actions. A manual lock applies a locked rule with an indefinite
 * override and starts DrivingDetector. A timed re-enable applies the regular rules when auto drive
 * detection is on. buildRules makes one Rule whose items run from the allowed quick-access apps
 * through denial of other apps and calls; buildRegularRules gives that rule an override time, a
 * position and an AlwaysCondition. Every change goes into RuleEngine through applyRules, which is
 * synchronized on the class.
 */
package com.fenlazo.dwd;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.fenlazo.dwd.model.PhoneApp;
import com.fenlazo.dwd.red.IncomingSMSListener;
import com.fenlazo.dwd.red.OverrideControlListener;
import com.fenlazo.dwd.red.admin.ParentModeConstants;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.lock.LockTextProvider;
import com.fenlazo.dwd.thirdparty.SDFUAnalytics;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.phonecontrol.ui.utils.ParcelableMap;
import com.fenlazo.phonecontrol.drivedetect.DrivingDetector;
import com.fenlazo.phonecontrol.engine.OverrideManager;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.rules.AlwaysCondition;
import com.fenlazo.phonecontrol.rules.AppInfo;
import com.fenlazo.phonecontrol.rules.ApplicationRule;
import com.fenlazo.phonecontrol.rules.AutoreplySettings;
import com.fenlazo.phonecontrol.rules.CallDevice;
import com.fenlazo.phonecontrol.rules.CallRule;
import com.fenlazo.phonecontrol.rules.Disposition;
import com.fenlazo.phonecontrol.rules.LockRule;
import com.fenlazo.phonecontrol.rules.RangeCondition;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.android.PackageUtils;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.Conf;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Class to initated the locking use case.
 *
 * handles the events related to the locking use case.
 *
 */
public class LockService extends IntentService {

    public LockService() {
        super("LockService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.fenlazo.dwd.action.DO_LOCK_NOW".equals(intent.getAction())) {
            lockNow(this);
        } else if (intent.getAction().equals("com.fenlazo.dwd.action.REENABLE_LOCK_RULES")) {
            // While auto drive detection is off in preferences, a re-enable alarm leaves the
            // engine's rules unchanged.
            if (PreferenceStore.getInstance(this).getAutoDriveDetectEnabled()) {
                applyLockRules(this, true);
            }
        }
    }

    /**
     * Sends the lock action to this service, so lockNow runs on the service's worker thread
     * instead of the caller's.
     */
    public static void requestLockNow(Context context) {
        Intent intent = new Intent("com.fenlazo.dwd.action.DO_LOCK_NOW");
        intent.setClass(context, LockService.class);
        IntentLauncher.startService(context, intent);
    }

    /**
     * Records the manual lock, builds a locked rule and adds a RangeCondition from 1 to
     * Integer.MAX_VALUE to it. It then applies the rule with reason 1, so OverrideManager starts
     * an indefinite override before evaluation, and enables the SMS listener component
     * asynchronously.
     */
    private static void lockNow(Context context) {
        SDFUAnalytics.logEvent(context, SDFUAnalytics.AnalyticsEvent.MANUAL_LOCK);
        PreferenceStore.getInstance(context).setManuallyLockingEvent(true);

        List<Rule> rules = buildRules(context, true);
        RangeCondition timeCondition = new RangeCondition();
        timeCondition.startValue = 1;
        timeCondition.endValue = Integer.MAX_VALUE;
        // buildRules returns a list with one rule, so index 0 is the lock rule.
        Rule lockRule = rules.get(0);
        lockRule.conditions.add(timeCondition);
        applyRules(rules, Integer.valueOf(1));
        DrivingDetector.start(context);
        PackageUtils.enableComponentAsync(context, IncomingSMSListener.class);
    }

    /**
     * The setting is stored before the rules change, so a later re-enable alarm sees the new
     * value.
     */
    public static void setLockRulesEnabled(Context context, boolean enabled) {
        PreferenceStore.getInstance(context).setAutoDriveDetectEnabled(enabled);
        applyLockRules(context, enabled);
    }

    /**
     * Disabling passes a null rule set to RuleEngine instead of applying unlocked rules.
     */
    private static void applyLockRules(Context context, boolean enabled) {
        if (enabled) {
            applyRules(buildRegularRules(context), null);
        } else {
            applyRules(null, null);
        }
    }

    private static List<Rule> buildRegularRules(Context context) {
        PreferenceStore pstore = PreferenceStore.getInstance(context);

        // The isLocked argument is false only in parent mode with STRICT exit-while-driving; for
        // example, parent mode with TRUST_BUT_VERIFY still builds a locked rule.
        boolean enableLastAccessRule = !DeviceUtils.isParentModeEnabled(context) ||
            pstore.getExitWhileDriving() != ParentModeConstants.ExitWhileDriving.STRICT;

        List<Rule> rules = buildRules(context, enableLastAccessRule);
        Rule originalLockRule = rules.get(0);
        // flags takes the configured regular override time in place of the Integer.MAX_VALUE set
        // in buildRules.
        originalLockRule.flags = Conf.getInt("DWD_REGULAR_OVERRIDE_TIME_SEC");
        originalLockRule.position = 11;
        AlwaysCondition condition = new AlwaysCondition();
        originalLockRule.conditions.add(condition);
        // The list now holds the same Rule object at index 0 and index 1; applyRules copies it
        // into a LinkedHashSet, which stores one object only once.
        rules.add(originalLockRule);
        return rules;
    }

    /**
     * The LinkedHashSet keeps the rules' order and drops repeats. The listener and any indefinite
     * override are set before evaluate, so the first evaluation already has them. Being
     * synchronized on the class keeps a manual lock and a re-enable from interleaving their engine
     * calls.
     */
    private synchronized static void applyRules(List<Rule> rules, Integer reason) {
        if (rules != null) {
            LinkedHashSet<Rule> ruleSet = new LinkedHashSet<Rule>();
            ruleSet.addAll(rules);
            RuleEngine.getInstance().applyRules(ruleSet);
            RuleEngine.getInstance().setListener(new OverrideControlListener());
            if (reason != null) {
                OverrideManager.getInstance().overrideIndefinitely(reason);
            }
            RuleEngine.getInstance().evaluate();
        } else {
            RuleEngine.getInstance().applyRules((LinkedHashSet<Rule>) null);
        }
    }

    /**
     * Builds the lock rules from the settings in the PreferenceStore.
     */
    public static List<Rule> buildRules(Context context, boolean isLocked) {
        PreferenceStore pstore = PreferenceStore.getInstance(context);
        List<String> emergencyContacts = pstore.getEmergencyContacts();
        boolean allowBluetooth = pstore.getBluetoothEnabled();

        // Capacity 1, because only the single rule built below is added.
        List<Rule> rules = new ArrayList<Rule>(1);

        Rule rule = new Rule();
        // flags and unlockTime start at Integer.MAX_VALUE; buildRegularRules later replaces flags
        // with the configured override time.
        rule.flags = Integer.MAX_VALUE;
        rule.id = 1;

        LockRule lockRule = new LockRule();
        lockRule.locked = isLocked;
        lockRule.unlockTime = Integer.MAX_VALUE;
        lockRule.whitelist = emergencyContacts;
        lockRule.visible = false;
        lockRule.emergencyEnabled = false;

        // The lock rule gets a LockTextProvider as its resources only in parent mode with
        // TRUST_BUT_VERIFY.
        if (DeviceUtils.isParentModeEnabled(context) &&
            pstore.getExitWhileDriving() == ParentModeConstants.ExitWhileDriving.TRUST_BUT_VERIFY) {
            lockRule.resources = new LockTextProvider(context);
        }


        /*
         * Quick access apps are allowed and listed in the lock rule.
         */
        ApplicationRule appRule = new ApplicationRule();
        appRule.disposition = Disposition.ALLOW;

        List<ComponentName> quickAccessApps = pstore.getQuickAccessApps();
        // The label comes from the application's app map when it has the component, and from the
        // package manager otherwise. A component the package manager cannot find is logged and
        // left out of both the lock rule and the allow rule. loadAppMap runs again on every pass,
        // rescanning launcher activities each time once the map exists.
        for (ComponentName component : quickAccessApps) {
            String packageName = null;
            try {
                ParcelableMap<ComponentName, PhoneApp> mapApps =
                    ((DwdApplication) context.getApplicationContext()).loadAppMap();
                packageName = component.getPackageName();
                String appLabel = null;
                if (mapApps != null && mapApps.get(component) != null) {
                    appLabel = mapApps.get(component).appName;
                } else {
                    appLabel = context.getPackageManager().getActivityInfo(component, 0).
                        loadLabel(context.getPackageManager()).toString();
                }
                AppInfo app = new AppInfo(packageName, appLabel, component.getClassName());
                lockRule.apps.add(app);
                appRule.packageNames.add(packageName);

            } catch (PackageManager.NameNotFoundException ex) {
                Log.w("Activity " + packageName + "/" + component.getClassName() + " not found. Ignoring.", ex);
            }
        }


        // The items are added in this order: the allowed quick-access packages, the lock rule,
        // then deny-all for every other app.
        rule.items.add(appRule);
        rule.items.add(lockRule);
        appRule = new ApplicationRule();
        appRule.disposition = Disposition.DENY_ALL;
        rule.items.add(appRule);

        // An auto-reply item with the stored text is added only when auto response is enabled.
        if (pstore.isAutoResponseEnabled()) {
            AutoreplySettings replySettings = new AutoreplySettings();
            replySettings.message = pstore.getAutoResponseText();
            replySettings.enabled = true;
            rule.items.add(replySettings);
        }

        CallRule callRule = new CallRule();
        callRule.disposition = Disposition.ALLOW;
        // The emergency contacts are both the lock rule's whitelist and the numbers this call rule
        // allows; a null list adds no numbers.
        if (emergencyContacts != null) {
            for (String number : emergencyContacts) {
                callRule.addNumber(number);
            }
        }
        rule.items.add(callRule);

        // When Bluetooth is allowed, calls through Bluetooth or wired devices are allowed whatever
        // the number.
        if (allowBluetooth) {
            callRule = new CallRule();
            callRule.disposition = Disposition.ALLOW_ALL;
            callRule.devices = EnumSet.of(CallDevice.BLUETOOTH, CallDevice.WIRED);
            rule.items.add(callRule);
        }

        // The last call item denies all remaining calls; whether it vibrates and how long it waits
        // come from config.
        callRule = new CallRule();
        callRule.disposition = Disposition.DENY_ALL;
        callRule.enabled = true;
        callRule.notify = Conf.getBoolean("END_ACTIVE_CALL_VIBRATE");
        callRule.delay = Conf.getLong("END_ACTIVE_CALL_DELAY_MILLIS");
        rule.items.add(callRule);

        rules.add(rule);

        return rules;
    }

    /**
     * Sets a one-shot alarm that sends the re-enable action to this service after delay ms of
     * elapsed realtime. ELAPSED_REALTIME does not wake the device, so the alarm fires at the next
     * wake after that time. It uses the application context from AppEntry, so callers need no
     * Context.
     */
    public static void scheduleReenable(long delay) {
        Context context = AppEntry.getAppContext();
        Intent intent = new Intent("com.fenlazo.dwd.action.REENABLE_LOCK_RULES");
        intent.setClass(context, LockService.class);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pending);
    }
}
