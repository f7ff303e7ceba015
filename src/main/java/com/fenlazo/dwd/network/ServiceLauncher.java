/*
 * Static entry points that build intents for the network services. Registration and login both
 * send a fresh Subscriber to AccountService and differ only in action; updateMileage starts
 * MileageService only once an account id is stored; sendEventNotification starts
 * EventNotificationService with the event's name. Account and mileage services start through
 * IntentLauncher, while events call context.startService directly.
 */
package com.fenlazo.dwd.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.model.Trip;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.util.android.IntentLauncher;

/**
 * Network/firebase calls are managed using this class.
 */
public class ServiceLauncher {

	/**
	 * Start Registration process
	 *
	 * @param context Context to use.
	 */
	public static void startRegistration(Context context) {
        Intent intent = new Intent("com.fenlazo.dwd.action.REGISTER");
        intent.setClass(context, AccountService.class);
        // AccountService overwrites the subscriber's createdAt and updatedAt when it handles this
        // intent.
        intent.putExtra("_INTENT_EXTRA_NOTIFICATION_OBJECT", DeviceUtils.createSubscriber(context));

		IntentLauncher.startService(context, intent);
    }

	/**
	 * Start Login process
	 *
	 * @param context Context to use.
	 */
	public static void startLogin(Context context) {
        Intent intent = new Intent("com.fenlazo.dwd.action.LOGIN");
        intent.setClass(context, AccountService.class);
        // Same extra as registration; only the action decides whether the device ID is validated
        // first.
        intent.putExtra("_INTENT_EXTRA_NOTIFICATION_OBJECT", DeviceUtils.createSubscriber(context));

		IntentLauncher.startService(context, intent);
    }

    public static void updateMileage(final Context context, final Trip trip) {
        // Abort trip data reporting if it's not registered.
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        // Without an account id the trip is dropped, not kept for later.
        if (!preferences.hasAccountId()) {
            return;
        }

        MileageService.start(context, trip);
    }

    /**
     * Send an Event Notification.
     *
     * @param context Context to use.
     * @param eventType Type of event.
     */
    public static void sendEventNotification(Context context, EventType eventType) {
        // Passing null means no extras are added to the intent.
        sendEventNotification(context, eventType, null);
    }

    /**
     * Send an Event Notification.
     *
     * @param context Context to use.
     * @param eventType Type of event.
     * @param extras Extra param bundle
     */
	public static void sendEventNotification(Context context, EventType eventType, Bundle extras) {
		// If an event was sent recently, this is skipped.
		Intent intent = new Intent(context, EventNotificationService.class);
		intent.setAction("com.fenlazo.dwd.action.SEND_EVENT_NOTIFICATION");
		intent.putExtra("_INTENT_EXTRA_EVENT_TYPE", eventType.getName());

		if (extras != null) {
			// putExtras merges the bundle into the intent, so a key named
			// "_INTENT_EXTRA_EVENT_TYPE" in extras would replace the event name.
			intent.putExtras(extras);
		}

		context.startService(intent);
	}
}
