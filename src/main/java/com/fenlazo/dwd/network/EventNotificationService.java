/*
 * Handles SEND_EVENT_NOTIFICATION intents only once an account id is stored. It looks up the event
 * type by name and, unless that type was stamped within the configured interval, stores the
 * current time for it in preferences.
 */
package com.fenlazo.dwd.network;

import android.app.IntentService;
import android.content.Intent;

import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.util.java.Conf;

/**
 * Records the time an event of each type was sent, skipping events of a type
 * that was sent within the minimum reporting interval.
 */
public class EventNotificationService extends IntentService {

	public EventNotificationService() {
		super("SdfApiService");
	}

	public EventNotificationService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        PreferenceStore preferences = PreferenceStore.getInstance(this);

		final String action = intent.getAction();
		// Events arriving before an account id is stored are dropped, not kept for later.
		if ("com.fenlazo.dwd.action.SEND_EVENT_NOTIFICATION".equals(action) && preferences.hasAccountId()) {
			// The extra holds the name from EventType.getName, set in
			// ServiceLauncher.sendEventNotification.
			final EventType eventType = EventType.getEventTypeByName(intent.getStringExtra("_INTENT_EXTRA_EVENT_TYPE"));

			// If the event was sent recently, don't bother performing any operation.
			if (this.wasRecentlySent(eventType)) {
				return;
			}

            // This stamp is what wasRecentlySent compares against for the next event of the same
            // type.
            preferences.setEventSentTimestamp(eventType, System.currentTimeMillis());
		}
	}

	/**
	 * Determines if the event was sent recently. This is determined by comparing the current
	 * time versus the last record time, plus the minimum reporting interval.
	 *
	 * @param eventType the event type to compare
	 * @return True, if event was sent recently
	 */
	private boolean wasRecentlySent(EventType eventType) {
		long currentTime = System.currentTimeMillis();
        long lastRecordedTime = PreferenceStore.getInstance(this).getEventSentTimestamp(eventType);

        // With a last time of 1000, an interval of 5000 and now 5999, 6000 > 5999 gives true; at
        // 6000 it gives false.
        return ((lastRecordedTime + Conf.getLong("MIN_TRIP_REPORTING_INTERVAL_MILLIS")) > currentTime);
	}

}
