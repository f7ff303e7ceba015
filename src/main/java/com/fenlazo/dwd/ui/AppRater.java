/*
 * Decides when to show a rate-the-app dialog and keeps its state in the private "apprater"
 * SharedPreferences. There are two triggers: on app exit once daysUnit days have passed since the
 * stored date, and otherwise once the stored exit count exceeds three, a count that
 * shouldShowPrompt raises when called with doIncrement set. After showing, both paths reset the
 * stored date, and the count path also zeroes the count. The rate and no-thanks buttons set the
 * dontshowagain flag, which makes maybeShowPrompt return at once on later calls, while
 * remind-later only zeroes the count.
 */
package com.fenlazo.dwd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.util.java.Conf;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class AppRater {

	/**
	 * Number of days, read from Conf, that must pass after the stored date before the on-exit
	 * dialog may show; as a float it allows fractions of a day.
	 */
	private final static float daysUnit = Conf.getFloat("days_unit_prompt");

	public void maybeShowPrompt(final Activity context,
			boolean showDialogOnAppExit) {
		Editor editor;
		SharedPreferences prefs;
		Long firstLaunchDate;
		prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// If user already rated and press on NO THANKS button then make sure
		// dialog won't appear again.
		boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);
		if (dontShowAgain) {
			return;
		}
		editor = prefs.edit();
		// A stored 0 means no date has been saved yet, so the current time becomes the start of
		// the waiting period.
		firstLaunchDate = prefs.getLong("date_firstlaunch", 0);
		if (firstLaunchDate == 0) {
			firstLaunchDate = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunchDate);
		}
		boolean isDialogShown = false;
		if (showDialogOnAppExit) {
			// Days are turned into milliseconds: for example daysUnit 3 gives 3 * 86,400,000 =
			// 259,200,000 ms after the stored date.
			if (System.currentTimeMillis() >= (firstLaunchDate + (daysUnit
					* 24 * 60 * 60 * 1000))) {
				isDialogShown = true;
				showRateDialog(context, editor, false);
				editor.putLong("date_firstlaunch",
						System.currentTimeMillis());
			}
		}
		// Passing false reads the exit count without raising it, and isDialogShown keeps a single
		// call from opening two dialogs.
		if (!isDialogShown && shouldShowPrompt(context, false)) {
			showRateDialog(context, editor, true);
			editor.putLong("APP_EXIT_LIMIT", 0);
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
		}
		// This single commit saves the date and count changes made above; the dialog buttons later
		// commit their own changes through the same editor.
		editor.commit();
	}

	/**
	 * With doIncrement the stored count rises by one before the check, and the count is written
	 * back either way. Returns true once the count reaches four and dontshowagain is unset: a
	 * stored 3 with doIncrement becomes 4 and returns true.
	 */
	public boolean shouldShowPrompt(Context context, boolean doIncrement) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		long appExitLimit = prefs.getLong("APP_EXIT_LIMIT", 0);
		if (doIncrement) {
			appExitLimit++;
		}
		boolean show = appExitLimit > 3
				&& !prefs.getBoolean("dontshowagain", false);
		editor.putLong("APP_EXIT_LIMIT", appExitLimit);
		editor.commit();
		return show;
	}

	private void showRateDialog(final Activity activity, final Editor editor,
			boolean onExitDialog) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView;
		AlertDialog.Builder builder;
		// Devices where DeviceUtils.hasActionBar is true get the holo layout and theme, others the
		// plain layout. Both layouts must contain the three button ids looked up below.
		if (DeviceUtils.hasActionBar()) {
			dialogView = inflater.inflate(R.layout.google_play_view_dialog_holo, null);
			builder = new AlertDialog.Builder(activity,
					R.style.google_play_view_theme).setView(dialogView);
		} else {
			dialogView = inflater.inflate(R.layout.google_play_view_dialog, null);
			builder = new AlertDialog.Builder(activity).setView(dialogView);
		}

		final AlertDialog dialog = builder.create();
		dialog.setTitle(activity
				.getString(R.string.google_play_dialog_heading_text));
		dialog.setMessage(activity
				.getString(R.string.google_play_dialog_desc));

		/**
		 * Rate this app button on click handling
		 */
		Button rateAppButton = (Button) dialogView
				.findViewById(R.id.btn_rate_app);
		rateAppButton.setText(activity
				.getString(R.string.google_play_dialog_btn_rate_app));
		rateAppButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();

				// The market scheme opens the store listing for this package; startActivity throws
				// ActivityNotFoundException if no installed app handles that scheme.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ activity.getPackageName()));
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});

		/**
		 * Remind me later button on click handling
		 */
		Button remindLaterButton = (Button) dialogView
				.findViewById(R.id.btn_remind_later);
		remindLaterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zeroing the count means shouldShowPrompt needs four more increments before the
				// count path shows the dialog again.
				editor.putLong("APP_EXIT_LIMIT", 0);
				editor.commit();
				dialog.dismiss();
			}
		});

		Button noThanks = (Button) dialogView.findViewById(R.id.btn_no_thanks);
		noThanks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
