/*
 * Handles the rule engine's override event by suspending drive-mode control for a configured
 * period. On OVERRIDE it clears the active rules and records a manual unlock. It may then open the
 * rating prompt and text the parent. Finally it stops driving detection, schedules the lock
 * service to re-enable, and disables the incoming SMS listener. Value reports and every other
 * event are ignored.
 */
package com.fenlazo.dwd.red;

import android.content.Context;
import android.content.Intent;

import com.fenlazo.dwd.LockService;
import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.red.admin.ParentModeConstants;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.ui.AppRater;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.phonecontrol.drivedetect.DrivingDetector;
import com.fenlazo.phonecontrol.engine.ControlListener;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.phonecontrol.rules.RuleItem;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.PackageUtils;
import com.fenlazo.util.java.Conf;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import java.util.LinkedHashSet;

public class OverrideControlListener implements ControlListener {

    @Override
    public void onRuleEvent(RuleItem ruleItem, Rule ruleContainer, Event event) {
        if (event == Event.OVERRIDE) {
            Context context = AppEntry.getAppContext();
            RuleEngine.getInstance().applyRules((LinkedHashSet) null); // no longer run the rules while override is in effect. 
            
            PreferenceStore prefStore = PreferenceStore.getInstance(context);
            prefStore.resetDistanceWithoutOverride();
            prefStore.setCurrentUnlockType(EventType.UNLOCK_MANUAL);         
            
            AppRater appRater = new AppRater();
            if(appRater.shouldShowPrompt(context, true) )
            {
                // The context comes from AppEntry, not from an activity, and starting an activity
                // from such a context needs the new-task flag set below.
                Intent intent = new Intent();
                intent.setClass(context, AppRaterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            
            // The parent is texted only when device admin is active and the exit setting is
            // TRUST_BUT_VERIFY. The last argument to sendSms is passed as null.
            if (DeviceUtils.isDeviceAdminActive(context) &&
                    prefStore.getExitWhileDriving() == ParentModeConstants.ExitWhileDriving.TRUST_BUT_VERIFY) {
                // send SMS to parent
                DeviceUtils.sendSms(context, prefStore.getParentPhoneNumber(), context.getString(R.string.trust_but_verify_sms_text), null);
            }
            // Detection stops here, and the scheduled re-enable below decides when control
            // resumes.
            DrivingDetector.stop(context);
            lockForOverrideTime();

            // disable the incoming SMS listener
            PackageUtils.disableComponentAsync(context, IncomingSMSListener.class);
        }        
    }
    
    
    @Override
    public void onValue(String message, long value) {
        
    }
    
    private void lockForOverrideTime() {
        // The configured value is in seconds and is turned into milliseconds, e.g. 900 seconds
        // becomes 900000.
        LockService.scheduleReenable(Conf.getInt("DWD_REGULAR_OVERRIDE_TIME_SEC") * 1000);
    }
}
