/*
 * Tracks one drive between lock and unlock broadcasts, sends lock events and sends a trip summary
 * paired with the unlock type. A lock broadcast sends a single lock event until the next summary
 * resets lockStartSent. A distance update records mileage and either sends the summary at once or
 * keeps the trip pending. An unlock broadcast stores the unlock type and either sends the pending
 * trip or sets a flag so that the next distance update sends it. The pairing state lives in static
 * fields, so it lasts only as long as the process.
 */
package com.fenlazo.dwd.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.model.Trip;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.thirdparty.SDFUAnalytics;
import com.fenlazo.dwd.utils.MileageUpdater;
import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.android.PackageUtils;

/**
 * This broadcast receiver listens to drive summary events and sends them to the server.
 */
public class DriveDataListener extends BroadcastReceiver {

	/**
	 * A trip that arrived before its unlock broadcast and waits for it.
	 */
	private static Trip pendingTrip = null;
    /**
     * Set by each lock broadcast: true for ON_CREATE and false for ACTION_LOCK_STARTED. When it is
     * false, a distance update sends its summary without waiting for an unlock.
     */
    private static boolean keepTripPending = true;
    /**
     * Set by the first lock broadcast of a drive and cleared only by sendTripSummary, so later
     * lock broadcasts before that send no extra lock events.
     */
    private static boolean lockStartSent = false;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.fenlazo.v3client.action.DRIVE_DISTANCE_UPDATE".equals(intent.getAction())) {
			if (intent.hasExtra("_INTENT_EXTRA_DISTANCE_TRAVELLED")) {
				long distanceTravelled = intent.getLongExtra("_INTENT_EXTRA_DISTANCE_TRAVELLED", 0);
				long startTime = intent.getLongExtra("_INTENT_EXTRA_TRIP_START_TIME", 0);
				long endTime = intent.getLongExtra("_INTENT_EXTRA_TRIP_END_TIME", 0);
				Trip newDrive = new Trip();
				newDrive.distance = distanceTravelled;
				newDrive.startTime = startTime;
				newDrive.endTime = endTime;
				// Only positive distances are added to the stored total and reported as mileage;
				// zero-distance trips still go through the summary logic below.
				if (distanceTravelled > 0) {
					PreferenceStore.getInstance(context).addDistanceCovered(distanceTravelled); 
					ServiceLauncher.updateMileage(context, newDrive);
					IntentLauncher.sendBroadcast(context, new Intent(
							"com.fenlazo.dwd.action.UPDATE_DRIVE_MILES"));
                    MileageUpdater.updateMileage(context);
				}
				/*
				 * If the unlocking event has occurred, send the trip's data now;
				 * otherwise keep the trip pending until the unlock arrives.
				 */
				if (PreferenceStore.getInstance(context).isUnlockingEvent() || !keepTripPending) {
					sendTripSummary(context, newDrive);
					pendingTrip = null;
				} else {
					pendingTrip = newDrive;
				}
				// The unlock flag is used up by this update whether the trip was sent or kept
				// pending.
				PreferenceStore.getInstance(context).setUnlockingEvent(false);

				/*
				 * IncomingSMSListener is only enabled while the lock is active.
				 */
				PackageUtils.disableComponentAsync(context, IncomingSMSListener.class);
			}
		} else if (intent.getAction().equals("com.fenlazo.phonecontrol.lock.ON_CREATE") ||
				intent.getAction().equals("com.fenlazo.phonecontrol.lock.ACTION_LOCK_STARTED")) {

			keepTripPending = intent.getAction().equals("com.fenlazo.phonecontrol.lock.ON_CREATE");
			// Avoid sending duplicate lock start events
			if (!lockStartSent) {
				lockStartSent = true;
				EventType lockType;
				if (PreferenceStore.getInstance(context).isManuallyLockingEvent()) {
					lockType = EventType.LOCK_MANUAL;
				} else {
					lockType = EventType.LOCK_AUTO;
				}
				ServiceLauncher.sendEventNotification(context, lockType, null);
				PreferenceStore.getInstance(context).setManuallyLockingEvent(false);
				// Reset gotSMS variable for new drive session.
				PreferenceStore.getInstance(context).setSmsGotDuringLockingEvent(false);
				// A new lock drops any trip still pending from before.
				pendingTrip = null;

				SDFUAnalytics.logEvent(context, SDFUAnalytics.AnalyticsEvent.DRIVE_LOCK);
				/*
				 * IncomingSMSListener is only enabled while the lock is active.
				 */
				PackageUtils.enableComponentAsync(context, IncomingSMSListener.class);
			}
		} else if (intent.getAction().equals("com.fenlazo.phonecontrol.lock.ON_DESTROY")) { 
			EventType unlockType;
			// A missing extra counts as an automatic unlock.
			if (intent.getBooleanExtra("IS_MANUALLY_UNLOCKED", false)) {
				unlockType = EventType.UNLOCK_MANUAL; 
			} else {
				unlockType = EventType.UNLOCK_AUTO; 
			}
			// Stored so that sendTripSummary can report this unlock type even if the trip arrives
			// later.
			PreferenceStore.getInstance(context).setCurrentUnlockType(unlockType);

			if (pendingTrip == null) {
                /*
				 * No pending trip yet, expect trip details to arrive.
                 */
				PreferenceStore.getInstance(context).setUnlockingEvent(true);
			} else {
				/*
				 * Send the pending drive details immediately.
				 */
				sendTripSummary(context, pendingTrip);
				pendingTrip = null;
				PreferenceStore.getInstance(context).setUnlockingEvent(false);
			}

			PreferenceStore.getInstance(context).setSmsGotDuringLockingEvent(true);
		}
	}

	/**
	 * Sends the trip under the stored unlock type, then resets that type to UNLOCK_AUTO and allows
	 * the next lock event.
	 */
	private void sendTripSummary(Context context, Trip trip) {
		PreferenceStore store = PreferenceStore.getInstance(context);
		Bundle data = new Bundle();
		data.putLong("meters_driven", trip.distance);
		data.putLong("started_at_millis", trip.startTime);

		// A trip with no distance reports an end time of 0, but its duration still uses the real
		// times; for example, start 1000 and end 61000 give a duration of 60000.
		if (trip.distance > 0) {
			data.putLong("ended_at_millis", trip.endTime);
		} else {
			data.putLong("ended_at_millis", 0);
		}
		data.putLong("duration", trip.endTime - trip.startTime);
		ServiceLauncher.sendEventNotification(context, store.getCurrentUnlockType(), data);
		store.setCurrentUnlockType(EventType.UNLOCK_AUTO);
		lockStartSent = false;
	}
}
