/*
 * Holds one incoming SMS (sender, body and time in milliseconds) and moves it between components
 * as intent extras. toIntent writes the three fields under fixed keys and limits the intent to the
 * given context's package. fromIntent reads them back, leaving any missing field null. Being
 * Serializable, an entry can also travel as a single value.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class SmsIncomingEntry implements Serializable {
	String from;
	String body;
	Long timeMs;

	SmsIncomingEntry(String from, String body, Long timeMs) {
		super();
		this.from = from;
		this.body = body;
		this.timeMs = timeMs;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SMSIncomingEntry(from=");
		sb.append(from);
		sb.append(",body=");
		sb.append(body);
		sb.append(",timeMs=");
		sb.append(timeMs);
		sb.append(")");
		return sb.toString();
	}

	Intent toIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("com.fenlazo.v3client.extra.SMS_FROM", from);
		intent.putExtra("com.fenlazo.v3client.extra.SMS_BODY", body);
		// timeMs is unboxed here, so it must be non-null whenever toIntent is called.
		intent.putExtra("com.fenlazo.v3client.extra.SMS_TIME_MS", timeMs.longValue());
		intent.setPackage(context.getPackageName());
		return intent;
	}

	static SmsIncomingEntry fromIntent(Intent intent) {
		String from;
		String body;
		Long timeMs;

		if (intent.hasExtra("com.fenlazo.v3client.extra.SMS_FROM")) {
			from = intent.getStringExtra("com.fenlazo.v3client.extra.SMS_FROM");
		} else {
			from = null;
		}
		if (intent.hasExtra("com.fenlazo.v3client.extra.SMS_BODY")) {
			body = intent.getStringExtra("com.fenlazo.v3client.extra.SMS_BODY");
		} else {
			body = null;
		}
		if (intent.hasExtra("com.fenlazo.v3client.extra.SMS_TIME_MS")) {
			// hasExtra is checked first, so a missing time stays null instead of becoming the -1
			// default.
			timeMs = new Long(intent.getLongExtra("com.fenlazo.v3client.extra.SMS_TIME_MS", -1));
		} else {
			timeMs = null;
		}
		return new SmsIncomingEntry(from, body, timeMs);
	}
}
