package com.fenlazo.phonecontrol.impl.lock;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fenlazo.phonecontrol.engine.handlers.LockRuleHandler;
import com.fenlazo.phonecontrol.impl.SoundQuencher;
import com.fenlazo.phonecontrol.impl.appmonitor.ForegroundMonitor;
import com.fenlazo.phonecontrol.rules.AppInfo;
import com.fenlazo.phonecontrol.rules.LockRule;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.IntentLauncher;

/**
 * Static holder for the lock state; applyLockState brings the keyguard, lock screen, broadcasts
 * and sound silencing in line with currentRule.
 */
public class LockController {

    private static KeyguardManager.KeyguardLock keyguardLock;
    private static KeyguardManager keyguardManager;
    private static String soundTag = "lock";
    public static LockRuleHandler lockRuleHandler;
    public static Integer lastRuleId = null;
    public static LockRule currentRule = null;
    public static long lastChangeSeconds = 0;


    public static void applyLockState() {
        boolean isOverridable = false;
        Context context = AppEntry.getAppContext();

        // The keyguard manager and lock are fetched once and reused, so reenableKeyguard goes to
        // the same KeyguardLock that disabled it.
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager)context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock(LockController.class
                    + "");
        }

        if (currentRule != null) {
            isOverridable = currentRule.overridable;
            if (currentRule.showTimer) {
                keyguardLock.disableKeyguard();
            }

            // The lock screen launch and the started broadcast happen only when the rule id
            // differs from the last one applied, so repeated calls for the same rule don't
            // relaunch the screen.
            if (lastRuleId == null || lastRuleId != currentRule.id) {
                if (canShowLock()) {
                    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    int state = telephonyManager.getCallState();
                    // NOTE this only happens when the lock is added, afterwards it is in the hands of the user
                    if (state == TelephonyManager.CALL_STATE_IDLE) {
                        Intent lockIntent = new Intent(context, LockScreen.class);
                        lockIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        lockIntent.setAction("com.fenlazo.phonecontrol.lock.NEW_LOCK");
                        context.startActivity(lockIntent);
                    }
                }
                IntentLauncher.sendBroadcast(context,
                        new Intent("com.fenlazo.phonecontrol.lock.ACTION_LOCK_STARTED"));
                // Remembering the id makes later calls for this rule skip the launch.
                lastRuleId = currentRule.id;
            }
        } else {
            // With no rule, the keyguard is given back, listeners are told the lock ended, and
            // lastRuleId is cleared so the next rule counts as new.
            keyguardLock.reenableKeyguard();
            IntentLauncher.sendBroadcast(context,
                    new Intent("com.fenlazo.phonecontrol.lock.EXIT"));
            lastRuleId = null;
        }

        // Silencing follows the overridable flag; with no rule isOverridable stays false, so sound
        // is restored.
        if (isOverridable) {
            SoundQuencher.silence(soundTag);
        } else {
            SoundQuencher.unsilence(soundTag);
        }
    }

    public static void refresh() {
        lockRuleHandler.clearOverrides();
    }

    /**
     * Returns false only when a rule lists override apps and one of them, matched by package name,
     * is in the foreground; every other case allows the lock screen.
     */
    public static boolean canShowLock() {
        boolean canShowLock = false;
        ComponentName foregroundActivity = ForegroundMonitor.getInstance().getForegroundActivity();

        LockRule rule = currentRule;
        if (rule == null) {
            /* if there is no rule
             * then we are in the lock off state
             * so allow lockscreen on to turn on */
            canShowLock = true;
        } else if (rule.apps == null) {
            /* if the rule has no override apps set
             * then it doesn't allow overrides */
            canShowLock = true;
        } else if (foregroundActivity != null) {
            // Null entries and apps without a package name are skipped rather than matched.
            for (AppInfo app: rule.apps) {
                if (app == null) {
                    continue;
                }
                // check if this is the same app as what is in the foreground
                ComponentName appComponent = app.toComponentName();
                if (appComponent == null || appComponent.getPackageName() == null) {
                    continue;
                }
                if (appComponent.getPackageName().equals(foregroundActivity.getPackageName())) {
                    /* if the current app can override and is in the allowed apps list */
                    return false;
                }
            }
            /* if the current app is not in the allowed apps list */
            canShowLock = true;
        } else {
            canShowLock = true;
        }
        return canShowLock;
    }
}
