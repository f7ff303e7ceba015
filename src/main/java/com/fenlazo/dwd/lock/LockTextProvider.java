/*
 * Supplies lock override dialog texts: the yes, no and message keys come from this app's string
 * resources, and every other key falls back to AppLockResources.
 */
package com.fenlazo.dwd.lock;

import android.content.Context;

import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.phonecontrol.impl.lock.AppLockResources;
import com.fenlazo.phonecontrol.rules.LockResources;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class LockTextProvider extends AppLockResources {
    Context context;

    public LockTextProvider(final Context context) {
        this.context = context;
    }

    @Override
    public String getText(final LockResources.Text text) {
        final String result;
        switch (text) {
            case OVERRIDE_YES :
                result = context.getString(R.string.send);
                break;
            case OVERRIDE_NO :
                result = context.getString(R.string.cancel);
                break;
            case OVERRIDE_MESSAGE :
                // The message is a format string filled with the parent phone number read from
                // PreferenceStore on each call, so a changed number appears without recreating the
                // provider.
                result = context.getString(R.string.override_dialog_msg_trust_but_verify,
                                           PreferenceStore.getInstance(context).getParentPhoneNumber());
                break;
            default :
                result = super.getText(text);
                break;
        }
        return result;
    }
}
