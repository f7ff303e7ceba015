/*
 * Detects whether the phone is in a moving vehicle by combining cheap cell or network position
 * fixes with short bursts of GPS sampling. It runs as an IntentService: the static start, stop and
 * onPhoneOffhook helpers, the location provider and the AlarmManager all deliver intents back to
 * onHandleIntent, which runs them one at a time and dispatches on the action. A new cell sighting,
 * a scheduled check or an off-hook call opens a GPS sampling window. GPS fixes then drive the
 * switch between driving and not driving, scheduling the next check alarm. All detection data
 * lives in one static DetectionState shared by every instance, and changes in driving state are
 * broadcast as intents.
 */
package com.fenlazo.phonecontrol.drivedetect;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.android.clock.Clock;
import com.fenlazo.util.debug.DebugEvents;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.debug.SpeechQueue;
import com.fenlazo.util.java.Conf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DrivingDetector extends IntentService {
	public static final String ACTION_GPSFIX = "com.fenlazo.v3client.action.GPSFIX";
	public static final String ACTION_NETFIX = "com.fenlazo.v3client.action.NETFIX";
	// Not currently used:
	public static final String ACTION_PASSIVEFIX = "com.fenlazo.v3client.action.PASSIVEFIX";
	public static final String ACTION_BEGIN = "com.fenlazo.v3client.action.BEGIN";
	public static final String ACTION_END = "com.fenlazo.v3client.action.END";
	public static final String ACTION_CHECK_DRIVING = "com.fenlazo.v3client.action.CHECK_DRIVING";
	public static final String ACTION_TIMEOUT = "com.fenlazo.v3client.action.TIMEOUT";
	public static final String ACTION_END_GPS_POLL = "com.fenlazo.v3client.action.END_GPS_POLL";
	public static final String ACTION_PHONE_OFFHOOK ="com.fenlazo.v3client.action.PHONE_OFFHOOK";	
	
	/**
	 * Set by endDetection. While true, every intent but ACTION_BEGIN is dropped, including late
	 * alarms and location fixes. Only start() or ACTION_BEGIN clears it.
	 */
	private static volatile boolean detectionEnded = false;
	/**
	 * Static, so the sample counts, driving times and cell table outlast any one service instance
	 * for as long as the process lives.
	 */
	private static DetectionState state = new DetectionState();

	public static void start(Context context) {
		detectionEnded = false;
		Intent intent = new Intent(ACTION_BEGIN);
		intent.setClass(context, DrivingDetector.class);
		IntentLauncher.startService(context, intent);
	}

	public static void stop(Context context) {
		Intent intent = new Intent(ACTION_END);
		intent.setClass(context, DrivingDetector.class);
		IntentLauncher.startService(context, intent);
	}

	public static void onPhoneOffhook(Context context) {
		Intent intent = new Intent(ACTION_PHONE_OFFHOOK);
		intent.setClass(context, DrivingDetector.class);
		IntentLauncher.startService(context, intent);
	}

	public DrivingDetector() {
		super("DrivingDetector");
	}

	/**
	 * Both are captured once per intent. currentTime is wall-clock milliseconds and is compared
	 * with stopGpsAt and the drive times; elapsedRealtime is compared with CellSighting.lastSeen,
	 * which uses the same clock.
	 */
	private long elapsedRealtime;
	private long currentTime;
	
	private LocationManager locationManager;

	@Override
	public void onHandleIntent(Intent intent) {

		// Checked before any other work, so a stale alarm or fix arriving after endDetection
		// touches neither the state nor the location manager.
		if (detectionEnded && !ACTION_BEGIN.equals(intent.getAction())) return;
		
		currentTime = Clock.currentTime();
		elapsedRealtime = SystemClock.elapsedRealtime();
		
		if (locationManager == null) {
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		}
		
		String action = intent.getAction();
		if (action == null) {
			Log.w("DrivingDetector null action intent");
		} else if (action.equals(ACTION_BEGIN)) {
			beginDetection();
		} else if (action.equals(ACTION_END)) {
			endDetection();
		} else if (action.equals(ACTION_GPSFIX)) {
			handleGpsFix(intent);
		} else if (action.equals(ACTION_NETFIX)) {
			handleNetFix(intent);
		} else if (action.equals(ACTION_PASSIVEFIX)) {
			// Setup is for these, but we do not currently use them.
		} else if (action.equals(ACTION_CHECK_DRIVING)) {
			handleCheckDriving();
		} else if (action.equals(ACTION_TIMEOUT)) {
			handleTimeout();
		} else if (action.equals(ACTION_END_GPS_POLL)) {
			handleEndGpsPoll();
		} else if (action.equals(ACTION_PHONE_OFFHOOK)) {
			handlePhoneOffhook();
		} else {
			Log.e("Unknown " + intent);
		}
		// Every handled action ends with a check on the size of the seen-cell table, so it cannot
		// grow without bound between trips.
		if (action != null) {
			trimCellTable();
		}
	}

	private void beginDetection() {

		detectionEnded = false;
		Log.i("begin driving detection");
		DebugEvents.record(17);

		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false) {
			Log.w("Network not enabled");
		}
		
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
			Log.w("GPS not enabled");
		}
		
		// GPS is requested before polling starts, so detection opens with a GPS sampling window
		// even before any cell has been seen.
		requestGpsUpdates();
		startPolling();
	}

	private void endDetection() {
		detectionEnded = true;
		Log.i("end driving detection");
		stopDriving();
		stopGpsUpdates();
		stopNetworkPolling();
		// A PendingIntent is found again by its action and class, so each helper rebuilds an
		// equivalent one. Cancelling it stops later delivery, and for the alarm-backed ones the
		// alarm is removed from AlarmManager first.
		gpsFixIntent().cancel();
		netFixIntent().cancel();
		passiveFixIntent().cancel();
		final AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		PendingIntent old = timeoutIntent();
		am.cancel(old);
		old.cancel();
		old = checkDrivingIntent();
		am.cancel(old);
		old.cancel();
		old = endGpsPollIntent();
		am.cancel(old);
		old.cancel();
	}

	/**
	 * With a sampling window already open (stopGpsAt nonzero) the window is pushed further out;
	 * otherwise the timeout alarm is armed, so a GPS that never delivers an accurate fix is still
	 * shut down by handleTimeout.
	 */
	private void requestGpsUpdates() {
		if (state.stopGpsAt != 0) {
			extendGpsSampling();
		} else {
			startTimeoutAlarm();
		}
		
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
			Conf.getLong("DWD_GPS_MIN_UPDATE_INTERVAL_MILLIS"),
			Conf.getFloat("DWD_GPS_MIN_UPDATE_DISTANCE_METERS"),
			gpsFixIntent());
	}

	/**
	 * Cancelling before set leaves at most one pending timeout, DWD_GPS_TIMEOUT_MILLIS from now.
	 */
	public void startTimeoutAlarm() {
		long timeoutInterval = Conf.getLong("DWD_GPS_TIMEOUT_MILLIS");
		final AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		PendingIntent pintent = timeoutIntent();
		am.cancel(pintent);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
			timeoutInterval + SystemClock.elapsedRealtime(),
			pintent);
	}

	public void cancelTimeoutAlarm() {
		final AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		PendingIntent pintent = timeoutIntent();
		am.cancel(pintent);
		pintent.cancel();
	}

	/**
	 * Clearing stopGpsAt marks that no sampling window is open, so the next requestGpsUpdates arms
	 * the timeout alarm rather than extending a window.
	 */
	private void stopGpsUpdates() {
		locationManager.removeUpdates(gpsFixIntent());
		cancelTimeoutAlarm();
		state.fastSamples = 0;
		PendingIntent old = endGpsPollIntent();
		((AlarmManager)getSystemService(Context.ALARM_SERVICE)).cancel(old);
		state.stopGpsAt = 0;
	}

	/**
	 * Both branches deliver fixes through netFixIntent, so handleNetFix serves either source. Cell
	 * polling is used unless the configuration turns it off.
	 */
	private void startPolling() {
		if (Conf.getBoolean("DWD_USE_CELL_POLLING", true)) {
			Log.i("DWD: Using CELL");

			CellPoller.startCellPolling(this, Conf.getLong("DWD_CELL_POLLING_INTERVAL_MILLIS"), netFixIntent());
		} else {
			Log.i("DWD: Using NET");
			
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				Conf.getLong("DWD_NETWORK_MIN_UPDATE_INTERVAL_MILLIS"),
				Conf.getFloat("DWD_NETWORK_MIN_UPDATE_DISTANCE_METERS"),
				netFixIntent());
		}
	}

	private void stopNetworkPolling() {
		locationManager.removeUpdates(netFixIntent());
		CellPoller.stopCellPolling(this, netFixIntent());
	}

	/**
	 * Every PendingIntent here uses request code 0 and tells itself apart from the others only by
	 * its action.
	 */
	private PendingIntent gpsFixIntent() {
		Intent intent = new Intent(ACTION_GPSFIX);
		intent.setClass(this, DrivingDetector.class);
		return PendingIntent.getService(this, 0, intent, 0);
	}

	private PendingIntent timeoutIntent() {
		Intent intent = new Intent(ACTION_TIMEOUT);
		intent.setClass(this, DrivingDetector.class);
		return PendingIntent.getService(this, 0, intent, 0);
	}

	private Intent buildEndGpsPollIntent() {
		return new Intent(ACTION_END_GPS_POLL).setClass(this, DrivingDetector.class);
	}

	private PendingIntent endGpsPollIntent() {
		return PendingIntent.getService(this, 0, buildEndGpsPollIntent(), 0);
	}
	
	private PendingIntent netFixIntent() {
		Intent intent = new Intent(ACTION_NETFIX);
		intent.setClass(this, DrivingDetector.class);
		return PendingIntent.getService(this, 0, intent, 0);
	}

	private PendingIntent passiveFixIntent() {
		Intent intent = new Intent(ACTION_PASSIVEFIX);
		intent.setClass(this, DrivingDetector.class);
		return PendingIntent.getService(this, 0, intent, 0);
	}


	private void handleGpsFix(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		
		Location gpsLocation = (Location)extras.get(LocationManager.KEY_LOCATION_CHANGED);
		if (gpsLocation == null) {
			return;
		}

		// Keep this before we filter out bad-accuracy GPS fixes
		if (!state.isDriving() && Conf.getBoolean("DWD_USE_CELL_POLLING", true)) {
			CellPoller.pollCell(this, netFixIntent());
		}

		// A fix flagged "fake" does not open a sampling window and records no debug event when
		// inaccurate; otherwise it goes through the same logic as a real fix.
		boolean fake = intent.getBooleanExtra("fake", false);

		// Fixes whose accuracy radius is at or above the configured limit change no state; only
		// the window-expiry check at the end still runs for them.
		if (gpsLocation.getAccuracy() < Conf.getInt("DWD_GPS_MAX_ACCEPTABLE_UNCERTAINTY_METERS")) {
			// GPS fix is good enough

			if (gpsLocation.getExtras() != null) {
				int nSats = gpsLocation.getExtras().getInt("satellites", -1);
				// Not being used anywhere yet
			}

			// The first accurate real fix turns the timeout into a timed sampling window: the
			// end-poll alarm now ends GPS instead of the timeout alarm.
			if (!fake && state.stopGpsAt == 0) {
				extendGpsSampling();
				cancelTimeoutAlarm();
			}
			
			if (state.referenceLocation == null) {
				state.referenceLocation = gpsLocation;
			}
			
			float speedMetersSec = gpsLocation.getSpeed();
			float movedMeters = state.referenceLocation.distanceTo(gpsLocation);
			// While not driving, the reference point is held fixed, so movedMeters is the distance
			// from where the area's cells were first recorded.
			if (!state.isDriving()) {
				if (movedMeters > Conf.getInt("DWD_MIN_TRAVEL_DISTANCE_METERS")) {
					Log.i("moved too far, resetting seen table");
					state.seenCells.clear();
					state.referenceLocation = gpsLocation;
				} else if (movedMeters > Conf.getInt("DWD_MIN_TRIM_DISTANCE_METERS")) {
					trimCells(Conf.getLong("DWD_TRIM_CELLS_TIME_MSEC"));
				}
									
				if (speedMetersSec > Conf.getFloat("DWD_DRIVING_SPEED_METERS_SEC")) {
					state.fastSamples++;
					// The test is strictly greater, so with DWD_FAST_SAMPLES_REQUIRED at 2 the
					// third fast fix starts driving.
					if (state.fastSamples > Conf.getInt("DWD_FAST_SAMPLES_REQUIRED")) {
						DebugEvents.record(4);
						startDriving();
					} else {
						DebugEvents.record(2);
					}
				} else {
					// A slow fix after the sampling window has ended means the burst produced no
					// driving, so the next check is left to the back-off in scheduleFallbackCheck.
					if (currentTime > state.stopGpsAt) {
						// Overdue
						DebugEvents.record(12);
						scheduleFallbackCheck();
					} else {
						if (state.slowSamples > 0) {
							state.slowSamples--;
						}
						DebugEvents.record(12);
					}
				}
			} else {
				// While driving, the reference moves to each accurate fix, so this adds the
				// distance between consecutive accurate fixes to the trip total.
				state.distanceTravelled += movedMeters;
				if (speedMetersSec < Conf.getFloat("DWD_NOT_DRIVING_SPEED_METERS_SEC")) {
					// Maybe we are stopped!
					DebugEvents.record(30);
					// Driving stops on the first slow fix after DWD_STOP_SAMPLES_REQUIRED slow
					// fixes in a row; any fast fix resets the count to zero.
					if (state.slowSamples < Conf.getInt("DWD_STOP_SAMPLES_REQUIRED")) {
						state.slowSamples++;
						if (currentTime > state.stopGpsAt) {
							// Set aggressive alarm
							scheduleCheckAlarm(Conf.getLong("DWD_SLOW_RECHECK_INTERVAL_MILLIS"));
						}
					} else {
						stopDriving();
						// Carry prior sample credit, so we re-elect driving sooner if we start again 
						state.fastSamples = Conf.getInt("DWD_FAST_SAMPLE_CREDIT_REDRIVE");
					}
				} else {
					// Probably still driving, keep waiting right now.
					state.slowSamples = 0;
					DebugEvents.record(4);
					
					// We have a confirmation still, now delay until the next reference point
					
					float maxReferenceRatio = 1.5f;
					// The ratio is speed over 60 mph, capped at 1.5, so faster driving earns a
					// longer wait before the next GPS check. At 13.4112 m/s the ratio is 0.5.
					float speedRatio = speedMetersSec / 26.8224F; // meters per second at 60MPH
					
					if (speedRatio > maxReferenceRatio)
						speedRatio = maxReferenceRatio;
					
					// Conf in seconds:
					double fastReferenceIntervalMsec = Conf.getInt("DWD_REFERENCE_CHECK_INTERVAL_SEC") * 1000.0 * speedRatio;
					
					// Scale the delay by how long we have been driving, up to a configured maximum
					long msecSinceDriving = currentTime - state.startDriveTime; 
					long maxReferenceDrivingMsec = Conf.getInt("DWD_MAX_DRIVING_CONSIDERATION_SEC") * 1000L;
					if (msecSinceDriving > maxReferenceDrivingMsec) 
						msecSinceDriving = maxReferenceDrivingMsec;
					// Worked example: with a reference interval of 120 s, ratio 0.5 gives 60000
					// ms; driving for half the maximum consideration time gives 30000 ms, plus the
					// minimum delay, then capped at DWD_MAX_CHECK_DELAY_MILLIS.
					long extraInterval = (long)((float)msecSinceDriving * fastReferenceIntervalMsec / (float)maxReferenceDrivingMsec);
					extraInterval += Conf.getLong("DWD_MIN_CHECK_DELAY_MILLIS");
					
					long maxCheckInterval = Conf.getLong("DWD_MAX_CHECK_DELAY_MILLIS");
					if (extraInterval > maxCheckInterval) {
						extraInterval = maxCheckInterval;
					}
					// GPS is switched off for the whole wait; the check alarm brings it back
					// through handleCheckDriving.
					stopGpsUpdates();
					scheduleCheckAlarm(extraInterval);
				}
				// Done for slow and fast fixes alike, so the next fix measures only the distance
				// since this one.
				state.referenceLocation = gpsLocation;
			}
			state.lastGpsLocation = gpsLocation;
		} else {
			Log.i("GPS INACCURATE " + gpsLocation); 
			if (!fake) {
				DebugEvents.record(14);
			}
		}
		
		// Runs for accurate and inaccurate fixes, so GPS is stopped once the window is over even
		// if no fix was good enough.
		if (state.stopGpsAt != 0 && currentTime > state.stopGpsAt) {
			// The GPS sampling window is over
			stopGpsUpdates();
		}
	}

	/**
	 * During a call the fixed on-phone interval is used. Otherwise the wait is the time since
	 * driving last stopped, held between the minimum and maximum intervals.
	 */
	private void scheduleFallbackCheck() {
		TelephonyManager theTM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (theTM.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			scheduleCheckAlarm(Conf.getInt("DWD_ONPHONE_CHECK_INTERVAL_SEC") * 1000L);
		} else {		
			long minDeltaToNextCheck = Conf.getInt("DWD_MIN_CHECK_ANYWAY_INTERVAL_SEC") * 1000L;
			long maxDeltaToNextCheck = Conf.getInt("DWD_MAX_CHECK_ANYWAY_INTERVAL_SEC") * 1000L;
			long msSinceStop = currentTime - state.stopDriveTime;
			// Worked example: with a minimum of 60 s and a maximum of 600 s, 200 s after stopping
			// the check comes in 200 s, 30 s after it comes in 60 s, and beyond 1200 s no alarm is
			// set at all.
			if (msSinceStop > 2* maxDeltaToNextCheck) {
				// Back off here for a bit.
				return;
			}
			long delta;
			if (msSinceStop > maxDeltaToNextCheck) {
				delta = maxDeltaToNextCheck;
			} else if (msSinceStop < minDeltaToNextCheck) {
				delta = minDeltaToNextCheck; 
			} else {						
				delta = msSinceStop;
			}
			scheduleCheckAlarm(delta);
		}
	}

	/**
	 * The alarm shares one PendingIntent, so a new call replaces any check already pending rather
	 * than adding a second one.
	 */
	private void scheduleCheckAlarm(long deltaIntervalMsec) {
		SpeechQueue.speakIfEnabled("Check " + deltaIntervalMsec / 1000);
		final AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
			SystemClock.elapsedRealtime() + deltaIntervalMsec,
			checkDrivingIntent());
	}

	private PendingIntent checkDrivingIntent() {
		Intent scheduledIntent = new Intent(this, DrivingDetector.class);
		scheduledIntent.setAction(ACTION_CHECK_DRIVING);
		return PendingIntent.getService(this, 0, scheduledIntent, 0);	
	}

	
	/**
	 * Reached both from the GPS timeout alarm and from the end of a sampling window; in either
	 * case GPS is switched off and a later check is scheduled.
	 */
	private void handleTimeout() {
		if (state.isDriving()) {
			DebugEvents.record(29);
			stopDriving();
		} else {
			DebugEvents.record(46);
			scheduleFallbackCheck();
		}
		stopGpsUpdates();
		
		scheduleFallbackCheck();
	}

	private void handleEndGpsPoll() {
		handleTimeout(); // Same impact as a timeout
	}

	
	private void handleCheckDriving() {
		DebugEvents.record(11);
		requestGpsUpdates();
	}
	
	private void handlePhoneOffhook() {
		requestGpsUpdates();
	}
	

	/**
	 * A "com.fenlazo.extra.CELL_STRING" extra builds the cell from that string alone, without
	 * needing a location.
	 */
	private void handleNetFix(Intent intent) {
		Location loc = (Location)intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
		String fakeCellDesc = intent.getStringExtra("com.fenlazo.extra.CELL_STRING");
		CellId cell;

		if (fakeCellDesc != null) {
			cell = new CellId(fakeCellDesc);
		} else {
			if (loc == null) {
				return;
			}
			if (loc.getExtras() != null) {
				// TODO: Could intercept and split off sending this to GPS updates too, if so defined
			}
			cell = new CellId(loc);
		}
		
		// Cells are recorded only while not driving; during a drive handleNetFix changes nothing.
		if (!state.isDriving()) {
			state.lastCell = cell;
			CellSighting oldSighting = state.seenCells.get(cell);
			// A cell seen before but not for DWD_MAX_CELL_AGE_MSEC counts as new. It gets a fresh
			// sighting and a GPS burst, as an unseen cell does.
			if (oldSighting == null || (elapsedRealtime - oldSighting.lastSeen) >= Conf.getLong("DWD_MAX_CELL_AGE_MSEC")) {
				oldSighting = new CellSighting(null);
				state.seenCells.put(cell, oldSighting);
				DebugEvents.record(26);
				
				// New cell, so check with GPS.
				requestGpsUpdates();
			} else {
				oldSighting.lastSeen = elapsedRealtime;
				DebugEvents.record(9);
			}

			// When the cell's time is less than 5000 ms after the last GPS fix's time, that fix is
			// stored as the sighting's location.
			if (cell.getTime() - state.lastGpsLocation.getTime() < 5000) {
				// GPS and cell were probably simultaneous
				oldSighting.location = state.lastGpsLocation;
			}
		}
	}

	/**
	 * stopGpsAt is in wall-clock time, while the alarm uses elapsed realtime plus
	 * DWD_GPS_SAMPLE_STOP_SLOP_MSEC, so the end-poll alarm fires just after the window in which
	 * handleGpsFix itself would stop GPS.
	 */
	private void extendGpsSampling() {
		long gpsExtraMsecs = 1000L * Conf.getInt("DWD_GPS_SAMPLE_TIME_SEC");
		long oldGpsStop = state.stopGpsAt;
		long stopAlmSlop = Conf.getInt("DWD_GPS_SAMPLE_STOP_SLOP_MSEC");
		state.stopGpsAt = currentTime + gpsExtraMsecs;
		
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		PendingIntent old = endGpsPollIntent();
		am.cancel(old); 
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				gpsExtraMsecs + SystemClock.elapsedRealtime() + stopAlmSlop,
				old);
	}

	/**
	 * Opens a new sampling window so GPS keeps confirming the drive, and clears both sample
	 * counters for the slow-fix count that follows.
	 */
	private void startDriving() {
		extendGpsSampling();
		state.startDriveTime = currentTime;
		state.stopDriveTime = 0;
		state.slowSamples = 0;
		state.fastSamples = 0;
		broadcastDrivingState(this, true);
	}

	private void stopDriving() {
		state.stopDriveTime = currentTime;
		// This is sent before the other fields are reset, so it carries the trip's distance and
		// start time, and the end time just set.
		broadcastDistanceUpdate(this);
		
		state.startDriveTime = 0;
		state.distanceTravelled = 0;
		// GPS keeps sampling after a stop so a quick restart can be seen. The cell table is
		// cleared because cells from the trip do not describe the new place.
		extendGpsSampling();
		state.fastSamples = 0;
		state.seenCells.clear();
		broadcastDrivingState(this, false);
	}
	
	/**
	 * Package-private so other code in this package can send the same two state broadcasts.
	 */
	static void broadcastDrivingState(Context context, boolean isDriving) {
		Intent msgIntent;
		if (isDriving) {
			msgIntent = new Intent("com.fenlazo.v3client.action.IS_DRIVING_NOW");
		} else {
			msgIntent = new Intent("com.fenlazo.v3client.action.IS_NOT_DRIVING");
		}		
		IntentLauncher.sendBroadcast(context, msgIntent);
	}
	
	private static void broadcastDistanceUpdate(Context context) {
		if (state.startDriveTime > 0) {
		}

		Intent msgIntent = new Intent("com.fenlazo.v3client.action.DRIVE_DISTANCE_UPDATE");
		msgIntent.putExtra("_INTENT_EXTRA_DISTANCE_TRAVELLED", state.distanceTravelled);
		msgIntent.putExtra("_INTENT_EXTRA_TRIP_START_TIME", state.startDriveTime);
		msgIntent.putExtra("_INTENT_EXTRA_TRIP_END_TIME", state.stopDriveTime);
		IntentLauncher.sendBroadcast(context, msgIntent);
}
	/**
	 * Removes every sighting whose lastSeen is more than the given number of milliseconds in the
	 * past; the iterator is used so entries can be removed while looping.
	 */
	private void trimCells(long trimMoreThanThisLongAgoMsec) {
		Iterator<Map.Entry<CellId,CellSighting>> it = state.seenCells.entrySet().iterator();
		Map.Entry<CellId, CellSighting> thisPair;
		CellSighting thisSighting;
		while (it.hasNext()) {
			thisPair = it.next();
			thisSighting = thisPair.getValue();
			if (elapsedRealtime - thisSighting.lastSeen > trimMoreThanThisLongAgoMsec) {
				it.remove();
			}
		}		
	}
	
	/**
	 * Trims in steps, each with a configured age, stopping as soon as the table is under
	 * DWD_MAX_CELL_ENTRIES; if it is still full after the last step, the table is emptied.
	 */
	private void trimCellTable() {
		int tableLimit = Conf.getInt("DWD_MAX_CELL_ENTRIES");
		if (state.seenCells.size() < tableLimit) {
			return;
		}
		
		trimCells(Conf.getLong("DWD_MAX_CELL_AGE_MSEC"));
		
		if (state.seenCells.size() < tableLimit) {
			return;
		}
		
		trimCells(Conf.getLong("DWD_TRIM_CELLS_TIME_MSEC"));
		
		if (state.seenCells.size() < tableLimit) {
			return;
		}
		
		trimCells(Conf.getLong("DWD_OVERLIMIT_TRIM_CELLS_TIME_MSEC"));
		
		if (state.seenCells.size() < tableLimit) {
			return;
		}
		
		// Still too many entries, toss away everything now.
		state.seenCells.clear();
	}
	
	private static class DetectionState {
		private static final Location FAKE_LOCATION = new Location("fake");
		public int slowSamples = 0;
		public int fastSamples = 0;
		/**
		 * Starts nonzero and just ahead of now, so the first requestGpsUpdates extends a window
		 * instead of arming the timeout alarm.
		 */
		public long stopGpsAt = Clock.currentTime() + 20L;
		public long startDriveTime = 0L;
		public long stopDriveTime = 0L;
		public long distanceTravelled = 0L;
		public CellId lastCell = null;
		/**
		 * Both locations start as a placeholder rather than null, so their getTime and distanceTo
		 * calls never meet a null.
		 */
		public Location lastGpsLocation = FAKE_LOCATION;
		public Location referenceLocation = FAKE_LOCATION;
		public HashMap<CellId, CellSighting> seenCells = new HashMap<>();

		public DetectionState() {
			long minDeltaToNextCheck = Conf.getInt("DWD_MIN_CHECK_ANYWAY_INTERVAL_SEC") * 1000L;
			long maxDeltaToNextCheck = Conf.getInt("DWD_MAX_CHECK_ANYWAY_INTERVAL_SEC") * 1000L;
			// Puts the last stop halfway between the minimum and maximum check intervals in the
			// past, so the first fallback check waits that midpoint, for example 330 s with 60 s
			// and 600 s.
			stopDriveTime = Clock.currentTime() - (minDeltaToNextCheck / 2L + maxDeltaToNextCheck / 2L);
		}

		/**
		 * Driving is marked only by a nonzero start time, which startDriving sets and stopDriving
		 * clears.
		 */
		public boolean isDriving() {
			return startDriveTime != 0L;
		}

		@Override
		public String toString() {
			return "slowSamples:" + slowSamples + " fastSamp:" + fastSamples + " stopGPSAt:" + stopGpsAt + " startDrive@:" + startDriveTime + " stopDrive@:"
					+ stopDriveTime + " sCellSize:" + seenCells.size() + " lastGPS:" + lastGpsLocation + " refLoc:" + referenceLocation + " (&otherStuff)";
		}
	}
	
	/**
	 * lastSeen uses elapsed realtime, the clock the trim and cell-age checks compare against.
	 */
	private static class CellSighting {
		public long lastSeen;
		public Location location;

		public CellSighting(Location knownLocation) {
			lastSeen = SystemClock.elapsedRealtime();
			location = knownLocation;
		}
	}

}
