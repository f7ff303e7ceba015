/*
 * Polls the foreground activity on a background thread and, when the configured application rules
 * do not allow it, brings up the in-call screen during a call or else launches a substitute home
 * activity. updateRules swaps in new rules, reloads the whitelist and rebuilds that home intent,
 * then either starts the single monitor or tears it down when no rules remain. The monitor is also
 * a broadcast receiver for screen on/off and a poke action, which wake or park the polling thread.
 * The static whitelist, rules and homeIntent are shared between the rule-updating caller and the
 * polling thread, which reads them on every poll.
 */
package com.fenlazo.phonecontrol.impl.appmonitor;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.fenlazo.phonecontrol.impl.call.CallManager;
import com.fenlazo.phonecontrol.impl.call.PhoneCoverer;
import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.phonecontrol.impl.lock.LockScreen;
import com.fenlazo.phonecontrol.rules.ApplicationRule;
import com.fenlazo.phonecontrol.rules.Disposition;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.phonecontrol.ui.LockCountDownActivity;
import com.fenlazo.phonecontrol.ui.MoreFavoriteAppsActivity;
import com.fenlazo.phonecontrol.ui.MoreFavoriteContactsActivity;
import com.fenlazo.phonecontrol.ui.SelectFavoriteAppsActivity;
import com.fenlazo.phonecontrol.ui.SelectFavoriteContactsActivity;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.Conf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppMonitor extends BroadcastReceiver implements Runnable {
    /**
     * Entries are either a bare package name or "package:class"; isExempt checks both forms.
     */
    private static HashSet<String> whitelist = new HashSet<String>();
    /**
     * Iteration order matters: resolveDisposition returns on the first rule that decides, so
     * earlier entries take precedence.
     */
    private static LinkedHashMap<ApplicationRule, Rule> rules = new LinkedHashMap<ApplicationRule, Rule>();
    /**
     * Rebuilt on each updateRules because its target depends on the lock state and on the current
     * rules.
     */
    private static Intent homeIntent = buildHomeIntent();

    /**
     * At most one monitor exists; creation and removal are guarded by the AppMonitor class lock.
     */
    private static AppMonitor instance;

    private ActivityManager activityManager;
    /**
     * Used both for the timed wait between polls and for the screen-off wait; stop, poke and
     * SCREEN_ON notify it to wake the thread early.
     */
    private Object pollLock;
    private Context context;
    /**
     * Wait between polls in milliseconds; written by the polling thread and also by poke from the
     * receiver thread.
     */
    private long pollDelay;
    private boolean screenOff;
    private boolean running;

    /**
     * The whitelist and rules must be assigned before buildHomeIntent, because choosing a launcher
     * calls dispositionOf, which reads both. A running monitor is not restarted; it simply sees
     * the new static values on its next poll.
     */
    public static void updateRules(LinkedHashMap<ApplicationRule, Rule> newRules) {
        whitelist = loadWhitelist();
        rules = newRules;
        homeIntent = buildHomeIntent();

        if (rules.size() == 0) {
            stopMonitoring();
        } else {
            startMonitoring();
        }
    }

    private static void startMonitoring() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("com.fenlazo.phonecontrol.POKE");

        Context context = AppEntry.getAppContext();
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Check-and-create under the class lock so concurrent calls produce one instance;
        // screenOff is seeded from the current power state because no SCREEN_OFF broadcast arrives
        // if the screen is already off.
        synchronized (AppMonitor.class) {
            if (instance != null) {
                return;
            }

            instance = new AppMonitor(context);
            instance.running = true;
            instance.screenOff = !manager.isScreenOn();
            context.registerReceiver(instance, filter);
        }
        
        // The thread runs until stop clears running.
        new Thread(instance).start();
    }

    private static void stopMonitoring() {
        AppMonitor monitor;

        // Clearing instance under the lock lets a later startMonitoring create a fresh monitor,
        // while unregistering and stopping happen outside the lock.
        synchronized (AppMonitor.class) {
            if (instance == null) {
                return;
            }

            monitor = instance;
            instance = null;
        }

        try {
            monitor.context.unregisterReceiver(monitor);
            monitor.stop();
            
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    /**
     * Reads numbered keys from 1 upward and stops at the first missing one: with keys 1 and 2 set
     * and 3 absent it returns two trimmed entries, and a gap at 2 ends the scan even if 4 exists.
     */
    private static HashSet<String> loadWhitelist() {
        HashSet<String> allow = new HashSet<String>();
        int i = 1;
        String entry;

        while ((entry = Conf.getString("APP_MANAGER_WHITELIST_ALLOW_PACKAGE_" + i)) != null) {
            allow.add(entry.trim());
            i++;
        }

        return allow;
    }

    private static Intent buildHomeIntent() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Context context = AppEntry.getAppContext();

        // While a lock rule is active, the lock screen is the target regardless of installed
        // launchers.
        if (LockController.currentRule != null) {
            intent.setClass(context, LockScreen.class);
        } else {
            PackageManager packageManager = context.getPackageManager();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> homeActivities = packageManager.queryIntentActivities(mainIntent, 0);
            if (homeActivities != null && homeActivities.size() > 0) {
                ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>(20);
                ArrayList<ComponentName> components = new ArrayList<ComponentName>(20);
                // Fills two parallel lists, filters and their components, which the loop below
                // walks in step.
                packageManager.getPreferredActivities(filters, components, null);
                Iterator<ComponentName> componentIter = components.iterator();
                ComponentName preferedHomeActivity = null;

                // Keeps the last component whose filter is exactly MAIN with HOME and DEFAULT and
                // no data; any other filter leaves the previous choice in place. For filters
                // [view→A, home→B, other→C] the result is B.
                for (IntentFilter filter : filters) {
                    if (!componentIter.hasNext()) {
                        break;
                    }

                    ComponentName component = componentIter.next();

                    if (filter.countCategories() != 2 || !filter.hasCategory(Intent.CATEGORY_HOME)
                            || !filter.hasCategory(Intent.CATEGORY_DEFAULT)
                            || filter.countActions() != 1 || !filter.hasAction(Intent.ACTION_MAIN)
                            || filter.countDataAuthorities() != 0 || filter.countDataTypes() != 0
                            || filter.countDataPaths() != 0 || filter.countDataSchemes() != 0) {
                        component = preferedHomeActivity;
                    }

                    preferedHomeActivity = component;
                }

                // With no preferred launcher, an empty name matches no activity, so the loop below
                // ends with the last allowed launcher.
                if (preferedHomeActivity == null) {
                    preferedHomeActivity = new ComponentName("", "");
                }

                ActivityInfo homeActivity = null;

                // homeActivity holds the latest allowed launcher seen; the loop stops at the
                // preferred launcher once any allowed one has been seen at or before it. For [X
                // allowed, P preferred but denied, Y allowed] the result is X; for [P denied, Y
                // allowed] it is Y.
                for (ResolveInfo info : homeActivities) {
                    if (info.activityInfo == null) {
                        continue;
                    }

                    Disposition disposition = dispositionOf(info.activityInfo.packageName,
                            info.activityInfo.name);

                    if (disposition == Disposition.ALLOW) {
                        homeActivity = info.activityInfo;
                    }

                    if (!info.activityInfo.packageName.equals(preferedHomeActivity.getPackageName())
                            || !info.activityInfo.name.equals(preferedHomeActivity.getClassName())
                            || homeActivity == null) {
                        continue;
                    }

                    break;
                }

                if (homeActivity != null) {
                    intent.setComponent(new ComponentName(homeActivity.packageName,
                            homeActivity.name));
                    return intent;
                }
            }

            // Reached when no launcher is found or none is allowed.
            intent.setClass(context, PhoneCoverer.class);
        }

        return intent;
    }

    /**
     * Checked before any rule, so these activities stay reachable even under DENY_ALL or
     * BLOCK_ALL.
     */
    private static boolean isExempt(String packageName, String className) {
        boolean allow = false;

        if ("com.android.voicedialer".equals(packageName)) {
            allow = true;

        } else if (isPhoneApp(packageName)) {
            // A phone app is exempt only while CallManager.callAllowed is set, or for the
            // emergency dialer class.
            if (CallManager.callAllowed
                    || "com.android.phone.EmergencyDialer".equals(className)) {
                allow = true;
            }

        } else if ("com.android.internal.app.ResolverActivity".equals(className)
                && "android".equals(packageName)) {
            allow = true;
        } else if (AppEntry.getAppContext().getPackageName().equals(packageName)) {
            // Only these activities of this app are exempt; its other activities go through the
            // rules.
            if (LockScreen.class.getName().equals(className)
                    || PhoneCoverer.class.getName().equals(className)
                    || SelectFavoriteAppsActivity.class.getName().equals(className)
                    || MoreFavoriteAppsActivity.class.getName().equals(className)
                    || SelectFavoriteContactsActivity.class.getName().equals(className)
                    || MoreFavoriteContactsActivity.class.getName().equals(className)
                    || LockCountDownActivity.class.getName().equals(className)) {
                allow = true;
            }

        } else if (whitelist.contains(packageName + ":" + className)
                || whitelist.contains(packageName)) {
            allow = true;
        }

        return allow;
    }

    private static Disposition dispositionOf(String packageName, String className) {
        return resolveDisposition(packageName, className);
    }

    private static Disposition resolveDisposition(String packageName, String className) {
        if (isExempt(packageName, className)) {
            return Disposition.ALLOW;
        }

        // The first rule with an ALL disposition decides for every package, so rules after it are
        // never consulted. A package match returns that rule's own disposition, and no match at
        // all means ALLOW.
        for (Map.Entry<ApplicationRule, Rule> ruleEntry : rules.entrySet()) {
            ApplicationRule rule = ruleEntry.getKey();

            if (rule.disposition == Disposition.ALLOW_ALL) {
                return Disposition.ALLOW;
            } else if (rule.disposition == Disposition.DENY_ALL) {
                return Disposition.DENY;
            } else if (rule.disposition == Disposition.BLOCK_ALL) {
                return Disposition.BLOCK;
            }

            if (rule.packageNames.contains(packageName)) {
                return rule.disposition;
            }
        }

        return Disposition.ALLOW;
    }

    private AppMonitor(Context context) {
        this.context = context;
        pollLock = new Object();
        activityManager = (ActivityManager) this.context
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void run() {
        // Defaults apply when a key is unset: start polling every 200 ms, growing by a factor of
        // 1.1 up to 1000 ms.
        int initialDelay = Conf.getInt("APP_MANAGER_INITIAL_POLL_DELAY_MILLIS", 200);
        int maxDelay = Conf.getInt("APP_MANAGER_MAX_POLLING_DELAY_MILLIS", 1000);
        float delayDecay = Conf.getFloat("APP_MANAGER_POLLING_DECAY", 1.1f);
        int allowedPhoneScreens = Conf.getInt("APP_MANAGER_ALLOW_PHONE_COUNT", 2);

        pollDelay = initialDelay;

        int phoneScreenCount = 0;

        while (running) {
            ForegroundMonitor fgMonitor = ForegroundMonitor.getInstance();
            ComponentName foregroundActivity = fgMonitor.getForegroundActivity();

            if (foregroundActivity != null) {
                String packageName = foregroundActivity.getPackageName();
                String className = foregroundActivity.getClassName();
                Disposition disp = dispositionOf(packageName, className);

                // Grants a grace period to phone apps: the count is compared before it is
                // incremented, so with the default of 2 the first three consecutive phone polls
                // are allowed and the fourth uses the real disposition. Any non-phone foreground
                // activity resets the count.
                if (isPhoneApp(packageName)) {
                    pollDelay = initialDelay;

                    if (phoneScreenCount <= allowedPhoneScreens) {
                        disp = Disposition.ALLOW;
                    }

                    phoneScreenCount++;

                } else {
                    phoneScreenCount = 0;
                }
                if (disp != Disposition.ALLOW) {
                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    int callState = telephonyManager.getCallState();
                    boolean callScreenShowing = false;

                    // The call screen is tried only while a call is ringing or off-hook; otherwise
                    // the home intent is launched.
                    if (callState == TelephonyManager.CALL_STATE_OFFHOOK
                            || callState == TelephonyManager.CALL_STATE_RINGING) {
                        callScreenShowing = showCallScreen(telephonyManager);
                    }

                    /* Didn't show call screen, go home */
                    if (!callScreenShowing) {
                        IntentLauncher.startActivity(context, homeIntent);
                    }
                    // Reset poller
                    pollDelay = initialDelay;
                } else {
                    // Grows the delay geometrically while allowed apps stay in front: 200, 220,
                    // 242, 266 and so on, truncated to whole milliseconds and capped at maxDelay.
                    // The lower clamp also holds it at initialDelay when the decay is below 1 or
                    // when a poked value is smaller.
                    pollDelay = (int) (pollDelay * delayDecay);

                    if (pollDelay > maxDelay) {
                        pollDelay = maxDelay;
                    }

                    if (pollDelay < initialDelay) {
                        pollDelay = initialDelay;
                    }
                }
            }

            try {
                // The wait can end early when poke, stop or SCREEN_ON notifies pollLock.
                synchronized (pollLock) {
                    pollLock.wait(pollDelay);
                }

            } catch (InterruptedException e) {
                
            }

            /*
             * Don't bother monitoring if screen is off
             */
            synchronized (pollLock) {
                // While the screen is off the thread blocks without a timeout until SCREEN_ON or
                // stop notifies; the loop re-checks after any wakeup.
                while (screenOff && running) {
                    try {
                        pollLock.wait();

                    } catch (InterruptedException e) {
                       
                    }
                }
            }
        }
    }

    /**
     * Clears running before notifying, so whichever wait the thread is in returns and the loop
     * exits.
     */
    public void stop() {
        running = false;

        synchronized (pollLock) {
            pollLock.notify();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOff = true;
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenOff = false;

            synchronized (pollLock) {
                pollLock.notify();
            }
        } else if ("com.fenlazo.phonecontrol.POKE".equals(action)) {
            poke();
        }
    }

    public void poke() {
        // Wakes the thread for an immediate poll. The stored value is used as the next wait only
        // if that poll finds no foreground activity; otherwise the loop recomputes it and clamps
        // it up to the initial delay.
        pollDelay = Conf.getInt("APP_MANAGER_POKED_POLLING_DELAY_MILLIS", 100);

        synchronized (pollLock) {
            pollLock.notify();
        }
    }

    /*
     * Use reflection on hidden telephony APIs to show the call screen.
     */
    private static boolean showCallScreen(TelephonyManager telManager) {
        // Tries the telecom route first and falls back to the legacy one; any exception from
        // either counts as failure, and false makes the caller launch the home intent.
        try {
            return showCallScreenTelecom(telManager);
        } catch (Exception ex) {
            
        }
        
        try {
            return showCallScreenLegacy(telManager);
        } catch (Exception ex) {
            
        }
        
        Log.w("unable to show call screen");
        return false;
    }
    
    private static boolean showCallScreenTelecom(TelephonyManager telManager) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Looks up a hidden method on the runtime TelephonyManager class by reflection and makes
        // it accessible.
        Method getTelecomService = Class.forName(telManager.getClass().getName()).getDeclaredMethod("getTelecomService");
        getTelecomService.setAccessible(true);

        Object telecomManager = getTelecomService.invoke(telManager);
        Method showInCallScreen = Class.forName(telecomManager.getClass().getName())
                .getDeclaredMethod("showInCallScreen", Boolean.TYPE);
        showInCallScreen.setAccessible(true);
        showInCallScreen.invoke(telecomManager, false);
        
        // Reports success whenever the call completes without throwing.
        return true; // assume success
    }
    
    private static boolean showCallScreenLegacy(TelephonyManager telManager) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method getITelephony = Class.forName(telManager.getClass().getName()).getDeclaredMethod(
                "getITelephony");
        getITelephony.setAccessible(true);

        Object iTelephony = getITelephony.invoke(telManager);
        Method showCallScreen = Class.forName(iTelephony.getClass().getName())
                .getDeclaredMethod("showCallScreen");
        showCallScreen.setAccessible(true);
        Object result = showCallScreen.invoke(iTelephony);

        // Only a returned Boolean true counts as shown; false or any other result makes the caller
        // fall back to the home intent.
        return Boolean.TRUE.equals(result);
    }

    /**
     * The same package set drives both the exemption rules and the grace counting in run.
     */
    private static boolean isPhoneApp(String packageName) {
        return "com.android.phone".equals(packageName)
        		|| "com.google.android.dialer".equals(packageName)
        		|| "com.android.incallui".equals(packageName);
    }
}
