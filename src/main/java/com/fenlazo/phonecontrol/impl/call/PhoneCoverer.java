/*
 * Blank full-screen activity that covers the screen during a blocked incoming call. A STOP action
 * dismisses it, either at creation or when delivered to the running single-top instance through
 * onNewIntent.
 */
package com.fenlazo.phonecontrol.impl.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class PhoneCoverer extends Activity 
{
	private boolean stopRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ("com.fenlazo.phonecontrol.STOP".equals(getIntent().getAction())) {
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);   
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(new LinearLayout(this));
		}

	} 
	
	@Override
	public void onPause() {
		super.onPause();
		// stopRequested is set only in onNewIntent, so a pause that follows a STOP also finishes
		// the activity.
		if (stopRequested) finish();
	}

	@Override
	public void onNewIntent(Intent intent) {
		if ("com.fenlazo.phonecontrol.STOP".equals(intent.getAction())) {
			stopRequested = true;
			finish(); // shown on top, it is not paused again before the user leaves it
		}
	}
	
}
