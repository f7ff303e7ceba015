/*
 * Turns the engine's scheduled check broadcast back into a call to RuleEngine.evaluate, so an
 * alarm set by scheduleAlarm leads to a fresh evaluation of all rules.
 */
package com.fenlazo.phonecontrol.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * a receiver to handle rule check broadcasts scheduled by the engine
 * 
 */
public class CheckReceiver extends BroadcastReceiver {

	/**
	 * RuleEngine instance
	 */
	private RuleEngine engine;

	/**
	 * Initializes a new instance of the <code>CheckReceiver</code> class.
	 * 
	 * @param engine
	 *            the engine
	 */
	public CheckReceiver(RuleEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// Null intents and any other action are ignored, so only the exact check action string
			// starts an evaluation.
			if ("com.fenlazo.phonecontrol.CHECK".equals(action)) {
				engine.evaluate();
			}
		}
	}

}
