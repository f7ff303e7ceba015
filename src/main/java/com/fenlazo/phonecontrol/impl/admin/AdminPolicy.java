/*
 * Two static wrappers over DevicePolicyManager. One deactivates an admin component; the other
 * starts the system activation screen, whose answer comes back to the caller under
 * REQUEST_ACTIVATION.
 */
package com.fenlazo.phonecontrol.impl.admin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the app's device admin on and off.
 */
public class AdminPolicy {

	/**
	 * Request code of the activation screen. The caller's onActivityResult gets the result.
	 */
	public static final int REQUEST_ACTIVATION = 1;

	/**
	 * Deactivates the given admin receiver; nothing happens if it is not active.
	 */
	public static void removeAdmin(Context context, Class<?> receiver) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The component is built from this context's package and the given class, so it names an
		// admin receiver of this app.
		dpm.removeActiveAdmin(new ComponentName(context, receiver));
	}

	/**
	 * Opens the system screen asking the user to activate the admin. The context must be the
	 * Activity that waits for the result.
	 */
	public static void requestActivation(Context context, String explanation, ComponentName admin) {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
		// Extra text that the system activation screen shows to the user.
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
		((Activity) context).startActivityForResult(intent, REQUEST_ACTIVATION);
	}
}
