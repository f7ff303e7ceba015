/*
 * Acts as the device admin receiver for parent mode. When someone asks to deactivate device admin,
 * it returns no warning if no parental PIN is stored and otherwise defers to the superclass. Each
 * request to show the admin screen brings ParentingToolsActivity to the front.
 */
package com.fenlazo.dwd.red.admin;

import android.content.Context;
import android.content.Intent;

import com.fenlazo.dwd.red.ParentingToolsActivity;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.phonecontrol.impl.admin.AdminReceiver;

public class DeviceAdminFeatureHandler extends AdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        final PreferenceStore prefs = PreferenceStore.getInstance(context);

        // Returning null means the system's disable confirmation shows no extra warning text. With
        // a PIN stored, the superclass supplies the result instead.
        if (!prefs.hasParentalControlPin()) {
            return null;
        } else {
            return super.onDisableRequested(context, intent);
        }
    }

    @Override
    protected void setAdminScreenVisible(Context context, boolean status) {
        Intent intent = new Intent(context, ParentingToolsActivity.class);
        // NEW_TASK is needed because the receiver's context is not an Activity. CLEAR_TOP together
        // with SINGLE_TOP reuses an existing ParentingToolsActivity instead of stacking a new
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
