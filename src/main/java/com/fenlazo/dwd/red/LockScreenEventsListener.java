/*
 * Turns lock-screen broadcasts into event notifications sent through ServiceLauncher. onReceive
 * compares the intent action with four fixed action strings, sends the matching EventType, and
 * ignores any other action. Only the whitelisted-app launch carries data: handleLaunchedWhiteApp
 * reads the launched component from the extras and sends its label, package and class name as a
 * JSON string.
 */
package com.fenlazo.dwd.red;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.util.debug.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenEventsListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The comparisons are called on the string literals, so an intent with a null action
		// matches no branch and does not throw.
		if ("com.fenlazo.phonecontrol.lock.CALLED_WHITE_CONTACT"
				.equals(intent.getAction())) {
			ServiceLauncher.sendEventNotification(context, EventType.WHITELIST_CONTACT_CALL);
		} else if ("com.fenlazo.phonecontrol.lock.LAUNCHED_WHITE_APP"
				.equals(intent.getAction())) {
			handleLaunchedWhiteApp(context, intent);
		} else if ("com.fenlazo.phonecontrol.lock.CALLED_911"
				.equals(intent.getAction())) {
			ServiceLauncher.sendEventNotification(context, EventType.CALLED_911);
		} else if ("com.fenlazo.phonecontrol.call.BLOCKED_CALL_WHILE_LOCK"
				.equals(intent.getAction())) {
			ServiceLauncher.sendEventNotification(context, EventType.BLOCK_CALL);
		}
	}

	private void handleLaunchedWhiteApp(Context context, Intent intent) {
		ComponentName whiteApp = (ComponentName) intent.getExtras()
				.get("_INTENT_EXTRA_APP");
		Bundle data = new Bundle();
		JSONObject json = new JSONObject();
		// If a JSONException happens partway through, the fields already put stay in the object,
		// and the notification is still sent with that partial JSON under the "json_data" key.
		try {
			json.put("applicationName",
					DeviceUtils.getAppLabel(context, whiteApp));
			json.put("packageName", whiteApp.getPackageName());
			json.put("activityName", whiteApp.getClassName());
		} catch (JSONException e) {
			Log.e(
					"error while making JSON data for add_white_app notification : ",
					e);
		}
		data.putString("json_data", json.toString());
		ServiceLauncher.sendEventNotification(context, EventType.WHITELIST_APP_USE, data);
	}
}
