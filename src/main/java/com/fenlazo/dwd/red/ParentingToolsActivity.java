/*
 * Settings screen for a parent mode built on device admin, a PIN and drive detection, switched by
 * a toggle in the action bar. The parent-mode state and the toggle decide which fragment fills the
 * content area: a static off screen or a preference list whose items open dialogs through
 * ParentModeSetupHandler. Enabling runs a chain of dialogs driven by onDialogConfirmed and
 * onDialogCancelled: turn on drive detection if needed, choose and confirm a PIN, ask for a parent
 * number, then request device admin. The result of the admin request comes back through
 * onActivityResult. List choices are kept in static pending fields and applied only when their
 * dialog is confirmed.
 */
package com.fenlazo.dwd.red;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.fenlazo.dwd.LockService;
import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.admin.DeviceAdminFeatureHandler;
import com.fenlazo.dwd.red.admin.ParentModeConstants.CustomizeDriveExperience;
import com.fenlazo.dwd.red.admin.ParentModeConstants.ExitWhileDriving;
import com.fenlazo.dwd.red.admin.ParentModeSetupHandler;
import com.fenlazo.dwd.red.admin.ParentModeSetupHandler.DialogListener;
import com.fenlazo.dwd.red.admin.ParentModeSetupHandler.DialogType;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.phonecontrol.impl.admin.AdminPolicy;
import com.fenlazo.util.debug.Log;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import java.security.NoSuchAlgorithmException;

@SuppressWarnings("deprecation")
public class ParentingToolsActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener, OnPreferenceClickListener, DialogListener {

	/**
	 * Shown while parent mode is off; it only inflates its layout.
	 */
	public static class ParentModeOffFragment extends Fragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.parenting_tool_off_layout, container, false);
		}
	}

	/**
	 * Sends its preference clicks to the hosting activity, so it must be hosted by
	 * ParentingToolsActivity or the casts in onResume fail.
	 */
	public static class ParentingPreferenceFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.parenting_tools_preferences);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Listeners are attached on each resume, so all four keys must exist in the
			// preferences XML.
			findPreference("change_pin")
					.setOnPreferenceClickListener((ParentingToolsActivity) getActivity());
			findPreference("parent_phone_number")
					.setOnPreferenceClickListener((ParentingToolsActivity) getActivity());
			findPreference("customize_drive_exp_pref")
					.setOnPreferenceClickListener((ParentingToolsActivity) getActivity());
			findPreference("exit_while_driving_pref")
					.setOnPreferenceClickListener((ParentingToolsActivity) getActivity());
			updateSummaries();
		}

		public void updateSummaries() {
			PreferenceStore appSettings = PreferenceStore
					.getInstance(getActivity());

			// Summaries index the string arrays by enum ordinal, so each array must list its
			// entries in the same order as its enum. For example, ordinal 1 selects the second
			// entry.
			findPreference("customize_drive_exp_pref")
					.setSummary(
							getActivity().getResources().getStringArray(
									R.array.customize_drive_exp_dia_list)[appSettings
									.getCustomizeDriveExperience().ordinal()]);
			findPreference("exit_while_driving_pref")
					.setSummary(
							getActivity().getResources().getStringArray(
									R.array.exit_while_drive_dia_list)[appSettings
									.getExitWhileDriving().ordinal()]);

			findPreference("parent_phone_number")
					.setSummary(appSettings.getParentPhoneNumber());
		}

	}

	private ParentModeSetupHandler setupHandler;
	private ToggleButton parentModeToggle;
	private ParentingPreferenceFragment preferenceFragment;
	private SharedPreferences preferences;
	private Context context;
	private PreferenceStore appSettings;
	/**
	 * Static, so it survives the activity being recreated. It is set when device admin is
	 * requested and cleared two seconds after an activity result, which keeps onResume from
	 * showing the change dialog right after the return from the admin request.
	 */
	private static boolean adminRequested = false;
	/**
	 * A choice is recorded when a list item is tapped and applied only when the dialog is
	 * confirmed; cancelling the dialog drops it.
	 */
	private static CustomizeDriveExperience pendingDriveExperience = null;
	/**
	 * Staged the same way as pendingDriveExperience, for the exit-while-driving list.
	 */
	private static ExitWhileDriving pendingExitPolicy = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (DeviceUtils.hasActionBar()) {
			ActionBar actionBar = getActionBar();
			actionBar.setTitle(R.string.parenting_tools);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		appSettings = PreferenceStore.getInstance(context);
		// This activity is both the context and the listener, so every dialog result comes back to
		// onDialogConfirmed or onDialogCancelled.
		setupHandler = new ParentModeSetupHandler(this, this);
	}

	private void showChangeDialogIfNeeded() {
		// The MAKE_CHANGE dialog is shown only once a PIN exists; cancelling it finishes the
		// activity.
		if (appSettings.isParentalControlPinSet()) {
			setupHandler.showDialog(DialogType.MAKE_CHANGE);
		}
	}

	/**
	 * Creates a new fragment on each call and registers for shared-preference changes. onPause
	 * unregisters, so changes are handled only while the activity is resumed.
	 */
	private void showPreferences() {
		preferenceFragment = new ParentingPreferenceFragment();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, preferenceFragment).commit();
	}

	/**
	 * When parent mode is enabled, the preferences are shown. Otherwise, before the menu exists
	 * the off screen is shown; once the menu exists, a checked toggle shows the preferences and an
	 * unchecked one leaves the current fragment in place.
	 */
	private void restoreParentModeState() {
		if (DeviceUtils.isParentModeEnabled(context)) {
			showPreferences();
		} else if (parentModeToggle == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new ParentModeOffFragment())
					.commit();
		} else if (parentModeToggle.isChecked()) {
			showPreferences();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_toggle_activity_layout,
				menu);

		// The toggle lives in the menu item's action view, so it stays null until this method
		// runs.
		parentModeToggle = (ToggleButton) menu.findItem(
				R.id.parent_tools_switch).getActionView()
				.findViewById(R.id.parent_tools_toggle_button);
		if (DeviceUtils.isParentModeEnabled(context)) {
			// The toggle is checked before the change listener is attached, so restoring the state
			// does not start the enable flow.
			parentModeToggle.setChecked(true);
		}

		// Only turning the mode off is logged here. The click listener sees the new state because
		// the button has already toggled when it runs.
		parentModeToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!parentModeToggle.isChecked()) {
					logEvent(EventType.PARENT_MODE_OFF);
				}
			}
		});
		parentModeToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean checked) {
						// Checking starts the enable flow and shows the preferences at once;
						// unchecking removes device admin and shows the off screen. Both paths
						// then call scheduleReenable.
						if (checked) {
							// go for Enable setup
							enableDriveDetection();
							showPreferences();

						} else {
							// go for disable
							AdminPolicy.removeAdmin(context,
									DeviceAdminFeatureHandler.class);
							getFragmentManager()
									.beginTransaction()
									.replace(android.R.id.content,
											new ParentModeOffFragment())
									.commit();
						}
						LockService.scheduleReenable(1000);
					}
				});

		// The menu is shown only when the device has an action bar.
		return DeviceUtils.hasActionBar();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Up returns RESULT_OK to the caller before closing.
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!adminRequested) {
			showChangeDialogIfNeeded();
			adminRequested = false;
		}
		restoreParentModeState();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// preferences stays null until showPreferences has run.
		if (null != preferences) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the lock_with_pin_code key is handled: turning it on starts the enable flow, and
		// turning it off removes device admin.
		if (key.equals("lock_with_pin_code")) {

			boolean isLockAtDrivingEnabled = sharedPreferences.getBoolean(key,
					false);
			if (isLockAtDrivingEnabled) {
				enableDriveDetection();
			} else {
				AdminPolicy.removeAdmin(context,
						DeviceAdminFeatureHandler.class);
			}
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The list dialogs' item listeners only stage the tapped index as an enum value through
		// values()[which]. Each list must therefore be no longer than its enum, and its items must
		// be in the enum's order.
		if (preference.getKey().equals("change_pin")) {
			setupHandler.showDialog(DialogType.CHANGE_PIN,
					getString(R.string.enter_pin_dialog_title_text), null);
		} else if (preference.getKey().equals(
				"customize_drive_exp_pref")) {
			setupHandler.showDialog(DialogType.CUSTOMIZE_DRIVE_EXP,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pendingDriveExperience = CustomizeDriveExperience
									.values()[which];
						}
					});
		} else if (preference.getKey().equals(
				"exit_while_driving_pref")) {
			setupHandler.showDialog(DialogType.EXIT_WHILE_DRIVING,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pendingExitPolicy = ExitWhileDriving.values()[which];
						}
					});
		} else if (preference.getKey().equals(
				"parent_phone_number")) {
			setupHandler.showDialog(DialogType.CHANGE_PARENT_NUMBER);
		}
		// Returning false leaves default click handling in place.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any returning activity. If parent mode is not enabled, the PIN is cleared and
		// the toggle is unchecked, which in turn removes admin. A screen recreated meanwhile has
		// no menu yet; its toggle starts unchecked and resume shows the off screen.
		if (DeviceUtils.isParentModeEnabled(context)) {
			logEvent(EventType.PARENT_MODE_ON);
		} else {
			appSettings.setParentalControlPin(null);
			if (parentModeToggle != null) {
				parentModeToggle.setChecked(false);
			}
		}
		// The flag is cleared two seconds later on a separate thread rather than here, so the
		// resume that follows still sees it set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					ParentingToolsActivity.adminRequested = false;
				} catch (InterruptedException e) {
					Log.e(e);
				}
			}
		}).start();
	}

	private void requestDeviceAdmin() {
		// Set before the admin screen is launched, so the resume after returning skips the change
		// dialog.
		adminRequested = true;
		AdminPolicy.requestActivation(context,
				getString(R.string.device_admin_description),
				new ComponentName(context, DeviceAdminFeatureHandler.class));
	}

	/**
	 * If auto drive detection is already on, the flow goes straight to the PIN or admin step.
	 * Otherwise it first asks to turn detection on, and both confirming and cancelling that dialog
	 * continue with enterPinOrAdmin.
	 */
	private void enableDriveDetection() {
		// check if Lock Auto-Drive detection is active
		if (appSettings.getAutoDriveDetectEnabled()) {
			// enter pin and request device admin
			enterPinOrAdmin();
		}
		// show turn on drive detection dialog
		else {
			setupHandler.showDialog(DialogType.TURN_ON_DRIVE_DETECTION);
		}
	}

	/**
	 * An existing PIN skips straight to the device admin request; without one, ENTER_PIN starts
	 * the PIN chain.
	 */
	private void enterPinOrAdmin() {
		if (appSettings.isParentalControlPinSet()) {
			requestDeviceAdmin();
		} else {
			setupHandler.showDialog(DialogType.ENTER_PIN, "Choose a PIN", null);
		}
	}

	@Override
	public void onDialogConfirmed(DialogType type, String value) {
		// CHANGE_PIN leads to CONFIRM_NEW_PIN, which saves the PIN. ENTER_PIN leads to
		// CONFIRM_PIN, which saves it and then asks for a parent number only if none is stored, or
		// otherwise requests admin.
		switch (type) {
		case TURN_ON_DRIVE_DETECTION:

			LockService.setLockRulesEnabled(context, true);
			enterPinOrAdmin();
			break;
		case CHANGE_PIN:
			// ask for confirm pin
			setupHandler.showDialog(DialogType.CONFIRM_NEW_PIN,
					getString(R.string.confirm_pin_dialog_title),
					getString(R.string.confirm_pin_dialog_error_text));
			break;
		case CONFIRM_NEW_PIN:
			savePin(value);
			break;
		case ENTER_PIN:
			// ask for confirm pin
			setupHandler.showDialog(DialogType.CONFIRM_PIN,
					getString(R.string.confirm_pin_dialog_title),
					getString(R.string.confirm_pin_dialog_error_text));
			break;
		case CONFIRM_PIN:
			savePin(value);
			// ask for phone number or start admin policy, commit pin
			if (appSettings.getParentPhoneNumber() == null) {
				setupHandler.showDialog(DialogType.ASK_PARENT_NUMBER);
			} else {
				requestDeviceAdmin();
			}
			break;
		case ASK_PARENT_NUMBER:
			// There is no break here: ASK_PARENT_NUMBER requests admin and then falls through to
			// save the entered number, as CHANGE_PARENT_NUMBER does.
			requestDeviceAdmin();
		case CHANGE_PARENT_NUMBER:
			// commit parent number
			saveParentNumber(value);
			break;
		case CUSTOMIZE_DRIVE_EXP:
			// A null pending value means no item was tapped, so the stored setting is kept. Either
			// way, the summaries refresh and the pending value is cleared.
			if (null != pendingDriveExperience) {
				appSettings.setCustomizeDriveExperience(pendingDriveExperience);
				logDriveExperience(pendingDriveExperience);
			}
			preferenceFragment.updateSummaries();
			pendingDriveExperience = null;
			break;
		case EXIT_WHILE_DRIVING:
			if (null != pendingExitPolicy) {
				appSettings.setExitWhileDriving(pendingExitPolicy);
				logExitPolicy(pendingExitPolicy);
			}
			preferenceFragment.updateSummaries();
			// Of the two list settings, only the exit policy change schedules a lock service
			// re-enable.
			LockService.scheduleReenable(1000);
			pendingExitPolicy = null;
			break;
		default:
			break;
		}
	}

	@Override
	public void onDialogCancelled(DialogType type, String value) {
		switch (type) {
		case TURN_ON_DRIVE_DETECTION:
			enterPinOrAdmin();
			break;
		case ENTER_PIN:
		case CONFIRM_PIN:
		case ASK_PARENT_NUMBER:
			// Abandoning a PIN or number step unchecks the toggle. Through the toggle's change
			// listener, this removes device admin and shows the off screen.
			parentModeToggle.setChecked(false);
			break;
		// Cancelling the change dialog shown on resume closes the screen.
		case MAKE_CHANGE:
			finish();
			break;
		case CUSTOMIZE_DRIVE_EXP:
			pendingDriveExperience = null;
			break;
		case EXIT_WHILE_DRIVING:
			pendingExitPolicy = null;
			break;
		default:
			break;
		}
	}

	/**
	 * Only the output of DeviceUtils.hashString is stored. If the hash algorithm is unavailable,
	 * the error is logged and the previous PIN stays.
	 */
	private void savePin(String value) {
		try {
			appSettings.setParentalControlPin(DeviceUtils.hashString(value));
		} catch (NoSuchAlgorithmException e) {
			Log.e("Error while saving PIN : ", e);
		}
	}

	/**
	 * The summaries refresh right away, so the list shows the new number.
	 */
	private void saveParentNumber(String value) {
		appSettings.setParentPhoneNumber(value);
		preferenceFragment.updateSummaries();
	}

	private void logEvent(EventType event) {
		ServiceLauncher.sendEventNotification(this, event);
	}

	/**
	 * Only PERMISSIVE and STRICT produce an event; any other value is not reported.
	 */
	private void logDriveExperience(CustomizeDriveExperience drvExp) {
		switch (drvExp) {
		case PERMISSIVE:
			logEvent(EventType.CHILD_SETTINGS_PERMISSIVE);
			break;
		case STRICT:
			logEvent(EventType.CHILD_SETTINGS_STRICT);
			break;
		default:
			break;
		}
	}

	/**
	 * Each of the three policies maps to its own event; any other value logs nothing.
	 */
	private void logExitPolicy(ExitWhileDriving policy) {
		switch (policy) {
		case HONOR:
			logEvent(EventType.CHILD_OVERRIDE_ALLOWED);
			break;
		case TRUST_BUT_VERIFY:
			logEvent(EventType.CHILD_OVERRIDE_ALLOWEDWITHTEXT);
			break;
		case STRICT:
			logEvent(EventType.CHILD_OVERRIDE_NOTALLOWED);
			break;
		default:
			break;
		}
	}

}
