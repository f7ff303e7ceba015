/*
 * Asks the user to turn on location when either the GPS or the network provider is off.
 * dialogShown is set when a dialog opens and cleared by checkLocationEnabled only once both
 * providers are on again, so while it stays set further checks show nothing. Which message appears
 * depends on PreferenceStore: with auto drive detection on, the prompt shows whenever a check
 * finds a provider off and no dialog is pending; with it off, the settings message shows only
 * while the stored location-dialog flag is unset, and showing it sets that flag.
 */
package com.fenlazo.dwd.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class LocationPrompt {

	public boolean dialogShown = false;

	public LocationPrompt() {

	}

	/**
	 * Returns true only when a dialog was opened by this call. For example, GPS on, network off
	 * and dialogShown false reaches showLocationDialog; with both providers on, or with
	 * dialogShown set, the result is false.
	 */
	public boolean checkLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (!dialogShown) {
			if ((!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER))
					|| (!locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
				return showLocationDialog(context);

			}
		} else {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				// Clearing the flag here re-arms the check, so a later call that finds a provider
				// off may show the dialog again.
				dialogShown = false;

			}
		}
		return false;
	}

	public void setDialogShown(boolean dialogShown) {
		this.dialogShown = dialogShown;
	}

	public boolean getDialogShown() {
		return dialogShown;
	}

	private boolean showLocationDialog(final Context context) {
		boolean showDialog = false;
		String message = null;
		if (PreferenceStore.getInstance(context).getAutoDriveDetectEnabled()) {
			message = getLocationPromptMessage(context);
			showDialog = true;
		} else {
			if (!PreferenceStore.getInstance(context).isLocationDialogShown()) {
				message = getLocationSettingsMessage(context);
				showDialog = true;
				// Setting this flag stops later calls from showing the settings message while auto
				// drive detection stays off.
				PreferenceStore.getInstance(context).setLocationDialogShown(
						true);
			}
		}
		if (showDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(context,
							android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setTitle(R.string.location_settings_dia_title);
			// The dialog cannot be dismissed by back or outside touches, only by one of its two
			// buttons.
			builder.setCancelable(false);
			builder.setNegativeButton(
					R.string.location_settings_dia_neg_text,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});
			builder.setPositiveButton(
					R.string.location_settings_dia_pos_text,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// A context that is not an Activity can only start an activity with
							// FLAG_ACTIVITY_NEW_TASK, and this method accepts any Context.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
			builder.setMessage(message);
			final AlertDialog alertDialog = builder.create();
			// Marking the dialog as shown makes checkLocationEnabled skip the prompt until both
			// providers report enabled.
			dialogShown = true;
			alertDialog.show();
		}
		return showDialog;
	}

	private static String getLocationPromptMessage(Context context) {
		return context.getString(R.string.location_settings_dia1_msg);
	}

	private static String getLocationSettingsMessage(Context context) {
		return context.getString(R.string.location_settings_dia2_msg);
	}

}
