/*
 * Receives two broadcast actions and marks the rule engine's DrivingState as driving or not
 * driving, speaking a message when speech is enabled.
 */
package com.fenlazo.phonecontrol.drivedetect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.engine.conditions.DrivingState;
import com.fenlazo.util.debug.SpeechQueue;

public class TempDriveHandler extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		DrivingState drivingState = RuleEngine.getInstance().getManager(DrivingState.class);
		// With no DrivingState manager registered, each broadcast is ignored; any other action
		// also changes nothing.
		if (drivingState != null) {
			if (action.equals("com.fenlazo.v3client.action.DRIVING")) {
				SpeechQueue.speakIfEnabled("You are officially driving until further notice.");
				drivingState.markDriving();
			} else if (action.equals("com.fenlazo.v3client.action.STOPPED")) {
				SpeechQueue.speakIfEnabled("You are officially not driving now");
				drivingState.markNotDriving();
			}
		}
	}
}
