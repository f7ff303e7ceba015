package com.fenlazo.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the alert when show had no Activity to attach it to. It reads the extras that show stored.
 */
public class Popup extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String button = intent.getStringExtra("button");
		AppEntry.getDialogHelper().showAlert(title, message, button, this, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static void show(Object context, String title, String message) {
		show(context, title, message, null);
	}

	public static void show(String title, String message, String button) {
		// A null context always goes through the Popup activity.
		show(null, title, message, button);
	}
	
	public static void show(Object context, String title, String message, String button) {
		// A null button label falls back to "OK".
		if (button == null) {
			button = "OK";
		}
        if (context != null && context instanceof Activity) {
        	AppEntry.getDialogHelper().showAlert(title, message, button, (Activity) context, null);
        } else {
	        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
	        Context mainContext = AppEntry.getAppContext();
	        Intent popup = new Intent(mainContext, Popup.class);
	        popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        popup.putExtra("title", title);
	        popup.putExtra("message", message);
	        popup.putExtra("button", button);
	        IntentLauncher.startActivity(mainContext, popup);
        }
	}
}
