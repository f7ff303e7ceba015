/*
 * Handles the auto-reply broadcast and, when it carries a caller number extra, sends the inherited
 * auto-reply to that number; every other intent is ignored.
 */
package com.fenlazo.phonecontrol.impl.call;

import android.content.Context;
import android.content.Intent;

import com.fenlazo.phonecontrol.impl.sms.SMSAutoreplyManager;

public class CallAutoReplyManager extends SMSAutoreplyManager {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.fenlazo.phonecontrol.impl.call.action.AUTO_REPLY")
                && intent.hasExtra("_INTENT_EXTRA_CALLER_NUMBER")) {
            sendAutoreply(context, intent.getStringExtra(
                    "_INTENT_EXTRA_CALLER_NUMBER"));
        }
    }

}
