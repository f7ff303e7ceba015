/*
 * Entry screen that shows a terms-of-service dialog before the app can be used, then sends the
 * user to either the first-run tutorial or the home page. On every resume, onResume checks the
 * stored acceptance flag. Without it, onResume shows the first-run layout and the dialog; the
 * dialog's OK button registers the device, completes setup, stores acceptance and runs
 * startAppFlow. With it, startAppFlow runs directly, the odometer is refreshed and the location
 * prompt is checked. The odometer receiver is registered only between onResume and onPause, so
 * drive-mile broadcasts update the view only while the activity is in the foreground.
 */
package com.fenlazo.dwd.red;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenlazo.dwd.LockService;
import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.thirdparty.SDFUAnalytics;
import com.fenlazo.dwd.tutorial.TutorialFragmentActivity;
import com.fenlazo.dwd.ui.OdometerView;
import com.fenlazo.dwd.ui.LocationPrompt;
import com.fenlazo.dwd.utils.AppSetupUtils;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.util.android.PackageUtils;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class MainActivity extends Activity implements OnClickListener {

	/**
	 * Set each time showHomePage builds the home layout.
	 */
	protected com.fenlazo.phonecontrol.engine.RuleEngine phoneControlEngine;
	/**
	 * Replaced by a new instance in onCreate and onNewIntent. onActivityResult copies the settings
	 * screen's dialog-shown flag into it.
	 */
	LocationPrompt popupManager = null;
	/**
	 * Kept so that showTosDialog can skip building a second dialog while one is still showing.
	 */
	Dialog tosDialog = null;

	/**
	 * Refreshes the odometer on each drive-miles broadcast.
	 */
	private BroadcastReceiver odometerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateOdometer();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		popupManager = new LocationPrompt();

		AppSetupUtils.initialize(this);
		
		handleIntent(getIntent());
		// APP_OPEN is reported only once the terms are accepted, so a first launch sends no open
		// event from here.
		if (PreferenceStore.getInstance(this).isTosAccepted()) {
			ServiceLauncher.sendEventNotification(this, EventType.APP_OPEN);
		}
		PackageUtils.disableComponentAsync(this, IncomingSMSListener.class);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		popupManager = new LocationPrompt();
		handleIntent(intent);
	}

	/**
	 * When the UPDATE_DRIVE_MILES extra is true, the notification with id 101 is cancelled.
	 * Intents without the extra default to false and do nothing.
	 */
	public void handleIntent(Intent intent) {
		boolean updateOdometer = intent.getBooleanExtra(
				"com.fenlazo.dwd.action.UPDATE_DRIVE_MILES", false);
		if (updateOdometer) {
			NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			nm.cancel(101);
		}
	}

	/**
	 * consumeFirstTimeSplashScreen picks the branch. When it returns true, the tutorial starts,
	 * lock rules are enabled and this activity finishes. Otherwise an analytics open event is
	 * logged and the home page is built. onResume calls this on every resume once the terms are
	 * accepted, so the home layout is set again each time.
	 */
	private void startAppFlow() {
		PreferenceStore appSettings = PreferenceStore.getInstance(this);
		if (appSettings.consumeFirstTimeSplashScreen()) {
			runFirstRun();
			finish();
		} else {
			SDFUAnalytics.logEvent(this,
					SDFUAnalytics.AnalyticsEvent.APP_OPENED);
			showHomePage();
		}
	}

	private void showTosDialog() {
		if (tosDialog == null || !tosDialog.isShowing()) {

			tosDialog = new Dialog(this, R.style.overlaytheme);
			tosDialog.setContentView(R.layout.popup_window);

			// Calculate window width to be 4.5/5 x screen width.
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			display.getMetrics(displaymetrics);
			// On a screen 1080 pixels wide, this gives (int)(1080 * 4.5 / 5) = 972 pixels.
			int width = (int) ((displaymetrics.widthPixels) * 4.5 / 5);

			tosDialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

			// With cancelable off, touching outside the dialog does nothing. The back key is
			// handled by the key listener below.
			tosDialog.setCancelable(false);

			final TextView msgText = (TextView) tosDialog
					.findViewById(R.id.message);
			// getText is cast to String, so the layout's message must be plain, unstyled text.
			String tosMsg = (String) msgText.getText();
			String tosLinkName = getString(R.string.tos_dialog_link_text);
			String tos = tosMsg + " " + tosLinkName + ".";
			SpannableString linkedTos = new SpannableString(tos);

			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// Open a new web view
					startActivity(new Intent(MainActivity.this,
							WebViewActivity.class).putExtra(
							"WebViewActivity.EXTRA_SCREEN_ID",
							101));
					tosDialog.dismiss();
				}
			};

			// The span ends one character before the end, so the trailing period is not linked,
			// and it starts tosLinkName.length() earlier, so it covers only the link text. For
			// example, with the message "Accept" and the link "Terms", tos is "Accept Terms." (13
			// characters) and the span covers positions 7 to 12, which is "Terms".
			linkedTos.setSpan(clickableSpan, linkedTos.length() - 1
					- tosLinkName.length(), linkedTos.length() - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Without LinkMovementMethod, the clickable span would not receive taps.
			msgText.setMovementMethod(LinkMovementMethod.getInstance());
			msgText.setText(linkedTos);

			View ok;
			ok = tosDialog.findViewById(R.id.button1);
			ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Registration and setup run before acceptance is stored. Then the dialog
					// closes and startAppFlow runs. The first-launch date is written last, after
					// startAppFlow may already have finished the activity.
					ServiceLauncher.startRegistration(MainActivity.this);
					AppSetupUtils.refresh(MainActivity.this);
					AppSetupUtils.completeSetup(MainActivity.this);
					DeviceUtils.initDeviceInfo(MainActivity.this);

					PreferenceStore.getInstance(MainActivity.this)
							.setTosAccepted(true);
					tosDialog.dismiss();
					startAppFlow();
					PreferenceStore.getInstance(MainActivity.this)
							.setFirstLaunchDate(System.currentTimeMillis());
				}
			});

			tosDialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back dismisses the dialog and closes the activity, leaving the terms
					// unaccepted. Returning true for every key keeps all other keys from reaching
					// the activity.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						MainActivity.this.finish();
					}
					// Block other events from going around
					return true;
				}
			});
			tosDialog.show();
		}
	}

	private void showHomePage() {
		PreferenceStore appSettings = PreferenceStore
				.getInstance(MainActivity.this);
		setContentView(R.layout.home_page);

		// Exactly one of the two controls is visible: the preview control when auto drive
		// detection is on, and the manual driving-now control when it is off.
		if (appSettings.getAutoDriveDetectEnabled()) {
			findViewById(R.id.driving_now).setVisibility(View.GONE);
			findViewById(R.id.preview_driving_mode)
					.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.driving_now).setVisibility(View.VISIBLE);
			findViewById(R.id.preview_driving_mode).setVisibility(View.GONE);
		}

		findViewById(R.id.flBubble).setVisibility(View.GONE);

		Button settings = (Button) findViewById(R.id.settingsBtn);
		settings.setOnClickListener(this);

		phoneControlEngine = com.fenlazo.phonecontrol.engine.RuleEngine
				.getInstance();
	}

	public void onClickLockNow(View v) {
		lockNow();
	}

	private void runFirstRun() {
		startTutorial();
		startLockService();
	}

	/**
	 * Part of first run: enables the lock rules and turns on the Bluetooth preference.
	 */
	private void startLockService() {
		LockService.setLockRulesEnabled(this, true);
		PreferenceStore.getInstance(this).setBluetoothEnabled(true);
	}

	private void startTutorial() {
		final Intent firstRunTutorialIntent = new Intent();
		firstRunTutorialIntent.setClass(this, TutorialFragmentActivity.class);
		final String caller = TutorialFragmentActivity.TutorialCaller.FIRST_RUN
				.name();
		firstRunTutorialIntent.putExtra(TutorialFragmentActivity.callerExtra,
				caller);
		startActivity(firstRunTutorialIntent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and unregistered in onPause, which keeps the two calls paired.
		registerReceiver(
				odometerReceiver,
				new IntentFilter(
						"com.fenlazo.dwd.action.UPDATE_DRIVE_MILES"));
		if (PreferenceStore.getInstance(this).isTosAccepted()) {
			startAppFlow();
			updateOdometer();
			AppSetupUtils.refresh(this);

			// startAppFlow may have called finish during first run; in that case the location
			// check is skipped.
			if (!this.isFinishing()) {
				popupManager.checkLocationEnabled(this);
			}
		} else {
			setContentView(R.layout.first_run_fragment);
			showTosDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(odometerReceiver);
	}

	private void updateOdometer() {
		PreferenceStore appSettings = PreferenceStore
				.getInstance(MainActivity.this);
		// findViewById returns null unless the home layout is current, for example while the
		// first-run layout is shown, and then the odometer is left alone.
		OdometerView odometer = (OdometerView) findViewById(R.id.odometer_reading);
		if (odometer != null) {
			odometer.setValue(appSettings.getTotalDistanceCoveredMiles());
		}
	}

	/**
	 * Manages single click events raised in the Main Activity.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.settingsBtn:
			openSettings();
			break;
		}

	}

	private void openSettings() {
		startActivityForResult(
				new Intent(this, SettingsPreferenceActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 matches openSettings. The flag is copied only while the prompt reports
		// its dialog as not shown, so a true value is never reset to false here.
		if (requestCode == 1) {
			if (data != null && !popupManager.getDialogShown()) {
				popupManager.setDialogShown(data.getBooleanExtra(
						"IS_DIALOG_ALREADY_SHOWN", false));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void lockNow() {
		LockService.requestLockNow(this);
		// Replaces the default transition with a fade-in and a zoom-out after the lock request.
		overridePendingTransition(android.R.anim.fade_in, R.anim.zoom_out_2);
	}

}
