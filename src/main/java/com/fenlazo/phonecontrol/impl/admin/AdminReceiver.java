/*
 * Receives device admin state changes from the system. Enabling calls a hook that subclasses fill
 * in, and a disable request returns the text the system shows before the user confirms.
 */
package com.fenlazo.phonecontrol.impl.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlazo.phonecontrol.R;

/**
 * Device admin receiver. Once the admin is enabled the admin screen is brought back; turning it
 * off shows a warning.
 */
public class AdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		super.onEnabled(context, intent);
		setAdminScreenVisible(context, true);
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		return context.getString(R.string.admin_disable_warning);
	}

	/**
	 * Subclasses show their own screen here.
	 */
	protected void setAdminScreenVisible(Context context, boolean status) {
	}
}
