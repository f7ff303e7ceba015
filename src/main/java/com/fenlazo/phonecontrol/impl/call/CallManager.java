/*
 * Decides the fate of each outgoing and incoming call from an ordered rule table, then enforces
 * that decision for the whole call. The broadcast receiver drives one shared static record of the
 * current call. A new outgoing call is either cancelled or recorded. A ringing call is either
 * silenced and hung up, or allowed and, if the system ringer is silent, rung by the app's own
 * player. Going off-hook re-checks the rule, and idle clears cover alarms, ringing and state.
 * Allowed calls start a watchdog thread that hangs up if audio moves to a denied device, and
 * replacing the rules re-checks a call already in progress.
 */
package com.fenlazo.phonecontrol.impl.call;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlazo.phonecontrol.Resources2;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.impl.SoundQuencher;
import com.fenlazo.phonecontrol.rules.CallDevice;
import com.fenlazo.phonecontrol.rules.CallRule;
import com.fenlazo.phonecontrol.rules.Direction;
import com.fenlazo.phonecontrol.rules.Disposition;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.phonecontrol.ui.LockCountDownActivity;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.AppUtils;
import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.android.Toaster;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.Conf;
import com.fenlazo.util.java.PhoneNumbers;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Intercepts all outgoing and incoming calls.
 */
public class CallManager extends BroadcastReceiver implements Runnable {

	/**
	 * Cleared when a call is blocked and read at idle to decide whether the cover screen must be
	 * dismissed; set back to true at the end of each call.
	 */
	public static boolean callAllowed=true;
	/**
	 * Volatile because the watchdog thread reads it while receiver callbacks write it; it is true
	 * only between off-hook and idle.
	 */
	private static volatile boolean callActive = false;
	/**
	 * Iteration order is match priority: findMatchingRule returns the first entry that fits, so
	 * insertion order decides which of two overlapping rules wins.
	 */
	private static LinkedHashMap<CallRule, Rule> rules = new LinkedHashMap<CallRule, Rule>();

	private static RingtonePlayer ringer;
	
	/**
	 * Direction null means no call is tracked; startTime is elapsed-realtime milliseconds, used to
	 * measure emergency call duration.
	 */
	private static class CurrentCall {
		public Direction direction;
		public String number;
		public long startTime;
	}
	private static CurrentCall currentCall = null;

	/**
	 * Swapping rules while a call is tracked re-checks that call at once through
	 * handleInProgressCall, which may start a watchdog or schedule a hang-up.
	 */
	public static void setRules(LinkedHashMap<CallRule, Rule> rules) {
		CallManager.rules = rules;
		ensureCurrentCall();
		if (currentCall.direction != null) {
			handleInProgressCall(AppEntry.getAppContext());
		}
	}

	private static void ensureCurrentCall() {
		if (currentCall == null) {
			currentCall = new CurrentCall();
		}
	}

	/**
	 * Requires ensureCurrentCall first. startTime is stamped only when a number is given, so
	 * clearing with nulls leaves it alone; resetCurrentCall zeroes it itself.
	 */
	private static void setCurrentCall(String number, Direction direction) {
		if (number != null) {
			currentCall.startTime = SystemClock.elapsedRealtime();
		}
		currentCall.number = number;
		currentCall.direction = direction;
	}

	private static void resetCurrentCall() {
		currentCall.startTime = 0L;
		setCurrentCall(null, null);
	}

	public static boolean airplaneModeToggled = false;

	/**
	 * Handles incoming messages from the system.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			ensureCurrentCall();
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			// Emergency numbers skip every rule and switch the rule engine into emergency mode.
			if (AppUtils.isEmergency(phoneNumber)) {
				setCurrentCall(phoneNumber, Direction.OUTGOING);
				handleEmergencyCall(context);
			} else {
				CallDevice bondedDevice = HandsFree.getBondedDevice(context);
				if (getDisposition(Direction.OUTGOING, bondedDevice, phoneNumber) != Disposition.ALLOW) {
					// Nulling the number extra and the ordered broadcast's result data cancels the
					// dial; the record is reset because no call will follow.
					callAllowed = false;
					intent.putExtra(Intent.EXTRA_PHONE_NUMBER, (String) null);
					setResultData(null);
					resetCurrentCall();
				} else {
					setCurrentCall(phoneNumber, Direction.OUTGOING);
					// The bonded device was just approved, so the watchdog only guards the
					// remaining devices.
					watchOtherDevices(Direction.OUTGOING, bondedDevice, phoneNumber);
				}
			}

		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			ensureCurrentCall();
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String callerNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				callActive = false;
				//call ends
				PendingIntent coverPendingIntent = coverPendingIntent(context); 
				((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(coverPendingIntent);
				coverPendingIntent.cancel(); //to be sure

				getRinger().stopRinging(context); //Just in case, anyway

				SoundQuencher.disallowRinger("call");
				SoundQuencher.unsilence("call");

				if (currentCall.direction == Direction.INCOMING) {
					// A blocked incoming call may have raised the cover; STOP reaches a running
					// PhoneCoverer through onNewIntent or makes a new one finish in onCreate.
					if (!callAllowed) {
						//remove the cover if needed
						Intent stopIntent = new Intent(context, PhoneCoverer.class);
						stopIntent.setAction("com.fenlazo.phonecontrol.STOP");
						stopIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
								Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
								Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						IntentLauncher.startActivity(context, stopIntent);
					}
				} else if (currentCall.direction == Direction.OUTGOING && AppUtils.isEmergency(currentCall.number)) {
					// Reports an emergency call's length in milliseconds, e.g. started at 10 000
					// and idle at 70 000 gives 60 000.
					long duration = SystemClock.elapsedRealtime() - currentCall.startTime;
					RuleEngine.getInstance().notifyValue(currentCall.number, duration);
				}

				callAllowed=true;
				resetCurrentCall(); 
				schedulePoke(context);

			} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) { //incoming call
				setCurrentCall(callerNumber, Direction.INCOMING);
				CallDevice bondedDevice = HandsFree.getBondedDevice(context);
				if (getDisposition(Direction.INCOMING, bondedDevice, callerNumber) != Disposition.ALLOW) {
					callAllowed=false;
					// Silence comes before the hang-up so no ring is heard; the hang-up result is
					// ignored here.
					SoundQuencher.silence("call");
					endCall();
					sendBlockedCallBroadcast();
					
					if(CallAutoReplyManager.isEnabled()) sendAutoReply(context, callerNumber);

					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					// With the screen off, the cover activity is launched every 500 ms, first 500
					// ms from now, until the idle branch cancels the alarm.
					if (!pm.isScreenOn()) {
						// Retry every half second
						PendingIntent coverPendingIntent = coverPendingIntent(context);
						AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
						alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
								SystemClock.elapsedRealtime() + 500L, 500L, coverPendingIntent);

					} else {
						schedulePoke(context);
					}

				} else {
					callAllowed=true;
					// Allowed call: the receiver thread sleeps for a configured wait, 1000 ms by
					// default, before the ringer mode is read.
					long unmute_hack_waittime = Conf.getLong("RINGTONE_HACK_SLEEP_TIME",1000L);
					try 
					{
						Thread.sleep(unmute_hack_waittime);
					} catch (InterruptedException ie) {
						// No need to do anything.
					}

					// The system ringer is silent, so the call has to be rung by us.
					boolean muted = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()
							== AudioManager.RINGER_MODE_SILENT;
					SoundQuencher.allowRinger("call");
					if (muted)
					{
						// The app rings the call itself for at most this long, 60 000 ms by
						// default.
						long ring_max_time_millis = Conf.getLong("MAX_RING_TIME_MILLIS",(1L * 60L * 1000L));
						getRinger().startRinging(context, ring_max_time_millis);
					}

					watchOtherDevices(Direction.INCOMING, bondedDevice, callerNumber);
				}
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				callActive = true;
				getRinger().stopRinging(context); //stop incoming call ring

				CallDevice bondedDevice = HandsFree.getBondedDevice(context);
				// Catches an incoming call answered despite a deny decision; outgoing calls were
				// checked at dial time and are not re-checked here.
				if (currentCall.direction == Direction.INCOMING && getDisposition(Direction.INCOMING, bondedDevice, currentCall.number) != Disposition.ALLOW) {
					Log.i("User managed to answer non-whitelisted call, drop.");
					endCall();
					sendBlockedCallBroadcast();
				}

			}
		} else if ("com.fenlazo.phonecontrol.AIRPLANE_MODE_DIP".equals(action)) {
			// Fired by the alarm that dipAirplaneMode sets, turning airplane mode back off.
			setAirplaneMode(context, false);
		}
	}
	
	private void sendAutoReply(Context context, String callerNumber)
	{
		Intent intent = new Intent("com.fenlazo.phonecontrol.impl.call.action.AUTO_REPLY");
		intent.putExtra("_INTENT_EXTRA_CALLER_NUMBER", callerNumber);
		IntentLauncher.sendBroadcast(context, intent);
	}

	private static void sendBlockedCallBroadcast() {
		Context context = AppEntry.getAppContext();
		Intent intent = new Intent("com.fenlazo.phonecontrol.call.BLOCKED_CALL_WHILE_LOCK");
		IntentLauncher.sendBroadcast(context, intent);
	}

	/**
	 * Hangs up through reflection on the internal telephony interface fetched from the service
	 * manager; returns true only when endCall reports true, and any exception is logged and gives
	 * false.
	 */
	private static boolean endCall() {
		boolean result = false;
		try {
			android.os.Binder asinterface = new android.os.Binder();
			asinterface.attachInterface(null, "sparkle");
			Class<?> _classServiceManagerNative;
			_classServiceManagerNative = Class.forName("android.os.ServiceManagerNative");
			Method _method_asInterface = _classServiceManagerNative.getMethod("asInterface",
					new Class[] {IBinder.class});
			Object serviceManagerNative = _method_asInterface.invoke(null, new Object[] { asinterface });
			Method _method_getService = Class.forName("android.os.ServiceManager").getMethod("getService",
					new Class[] {String.class});
			IBinder retbinder = (IBinder) _method_getService.invoke(serviceManagerNative, 
					new Object[] {Context.TELEPHONY_SERVICE});

			Class<?> iTelephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
			Class<?>[] clz = iTelephonyClass.getClasses();
			Method asIntMethod = clz[0].getMethod("asInterface", new Class[] { IBinder.class });
			Object ITelephonyStub = asIntMethod.invoke(null, new Object[] { retbinder });

			Method endCallMethod = iTelephonyClass.getMethod("endCall");
			Object isOff = endCallMethod.invoke(ITelephonyStub);

			result = Boolean.TRUE.equals(isOff);
		} catch (Exception e) {
			Log.e("Endcall Fail: " + e);
			result = false;
		}
		return result;
	}

	/**
	 * Request code 0 and no flags make every call return a PendingIntent equal to the earlier one,
	 * which is what lets the idle branch cancel it.
	 */
	private PendingIntent coverPendingIntent(Context context) {
		Intent coverIntent = new Intent(context, PhoneCoverer.class);
		coverIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		return PendingIntent.getActivity(context, 0, coverIntent, 0);
	}

	/**
	 * Get the disposition for a particular direction, call device, and number based on the
	 * current set of rules.
	 *
	 * @return call disposition: ALLOW by default
	 */
	public static Disposition getDisposition(Direction direction, CallDevice device, String phoneNumber) {
		// With no matching rule or no disposition the call is allowed; otherwise the result of
		// collapse() is what callers compare against ALLOW. Disabled rules count here, since
		// enabledOnly is false.
		CallRule rule = findMatchingRule(direction, device, phoneNumber, false);
		return rule == null || rule.disposition == null ? Disposition.ALLOW : rule.disposition.collapse();
	}

	/**
	 * Returns the first rule in map order that passes the enabled, direction and device filters
	 * and either has an ALL disposition or lists the normalized number. Null directions or devices
	 * act as wildcards, and emergency numbers always yield null. Example: with rules A {devices
	 * HANDSET, DENY_ALL} then B {ALLOW_ALL}, a BLUETOOTH call skips A and returns B.
	 */
	public static CallRule findMatchingRule(Direction direction, CallDevice device, String phoneNumber,
			boolean enabledOnly) {
		phoneNumber = PhoneNumbers.normalize(phoneNumber);
		if (AppUtils.isEmergency(phoneNumber)) {
			Log.i("E!!");
			return null;
		}

		for (Map.Entry<CallRule, Rule> entry : rules.entrySet()) {
			CallRule rule = entry.getKey();

			//check the match for directions and devices:
			//ignore the rule if not enabled and we care, or it has directions and they don't match
			// or it has devices and they don't match.
			if ((enabledOnly && !rule.enabled) ||
					(rule.directions != null && !rule.directions.contains(direction)) ||
					(rule.devices != null && !rule.devices.contains(device))) {
				continue;
			}

			//once we are here, this rule at least matches the direction and device restrictions
			if (rule.disposition == Disposition.ALLOW_ALL
					|| rule.disposition == Disposition.DENY_ALL
					|| rule.disposition == Disposition.BLOCK_ALL) {
				return rule;
			}
			// Exact string comparison against the normalized number, so stored numbers must
			// already be in that form; numbers must be non-null for rules without an ALL
			// disposition.
			for (String number : rule.numbers) {
				if (number.equals(phoneNumber)) {
					return rule;
				}
			}
		}
		return null;
	}


	private static PendingIntent airplaneDipIntent(Context context) {
		Intent intent = new Intent(context, CallManager.class);
		intent.setAction("com.fenlazo.phonecontrol.AIRPLANE_MODE_DIP");
		// FLAG_ONE_SHOT lets the pending broadcast be used only once.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * The switch back comes after getAirplaneModeDelay, 3000 ms by default; an ELAPSED_REALTIME
	 * alarm does not wake the device, so it may fire later if the device sleeps.
	 */
	private static void dipAirplaneMode(Context context) {
		//turn airplane mode on; an alarm turns it off again after the delay
		setAirplaneMode(context, true);
		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + getAirplaneModeDelay(), airplaneDipIntent(context));
	}
	
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static void setAirplaneMode(Context context, boolean state)
	{
		// Writes and broadcasts only on a real change; if the broadcast is refused the setting
		// stays written and a warning is logged.
		if(state!=isAirplaneModeOn(context)) {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, state ? 1 : 0);

			// Announce the airplane mode change.
			try {
				Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				intent.putExtra("state", state);
				context.sendBroadcast(intent);
			} catch (SecurityException s) {
				Log.w("Unable to broadcast airplane mode changed intent");
			}
		}
	}


	private void handleEmergencyCall(Context context) {
		Log.i("Emergency Call Detected!");
		RuleEngine.getInstance().activateEmergency();
	}

	/**
	 * Tests every device except the given one and hands those that would not be ALLOW to the
	 * watchdog; nothing starts when all are allowed. Example: bonded BLUETOOTH with HANDSET denied
	 * gives {HANDSET}.
	 */
	public static void watchOtherDevices(Direction direction, CallDevice cantBeActiveDevice, String number){ 
		EnumSet<CallDevice> possibleDevices = EnumSet.complementOf(EnumSet.of(cantBeActiveDevice));
		EnumSet<CallDevice> notAllowedDevices = EnumSet.noneOf(CallDevice.class);
		for(CallDevice device:possibleDevices){
			if(getDisposition(direction, device, number)!=Disposition.ALLOW)
				notAllowedDevices.add(device);
		}

		if(notAllowedDevices.size()!=0)
			startWatchdog(notAllowedDevices);
	}


	private static HeadsetWatchdog watchdog = null;

	public static void startWatchdog(EnumSet<CallDevice> devices) {
		// Only one watchdog runs at a time; a call made while one is running keeps the old device
		// set.
		if (watchdog == null) {
			watchdog = new HeadsetWatchdog();
			watchdog.devices = devices;
			watchdog.start();
		}
	}

	/**
	 * Polls until the tracked call ends (direction null), then clears the static reference so the
	 * next call can start a new one.
	 */
	private static class HeadsetWatchdog extends Thread {

		public EnumSet<CallDevice> devices;
		private boolean running = false;
		Context context = AppEntry.getAppContext();

		@Override
		public void run() {
			running = true;
			boolean lastCallError = false;
			while(running) {
				int poll_time = Conf.getInt("CALL_MANAGER_HEADSET_WATCHDOG_POLL_TIME_MILLIS", 1000);
				if (currentCall.direction == null) {
					running = false;
				} else if (callActive) {
					if (devices.contains(HandsFree.getActiveDevice(context))) {
						Log.i("maybe an unsafe call -- waiting a bit to see if it really isn't safe");

						//Give it time to either shake off or decide
						long recheck_time = Conf.getInt("CALL_MANAGER_HEADSET_WATCHDOG_RECHECK_UNSAFE_CALL_TIME_MILLIS", 1000);
						try { Thread.sleep(recheck_time); } catch (InterruptedException e) {}

						// A denied device must be active on two checks one recheck interval apart.
						// The first hit hangs up and polls sooner, 800 ms by default. If the next
						// round still finds a denied device, airplane mode is dipped and the wait
						// grows, e.g. 1000 + 3000 = 4000 ms.
						if (devices.contains(HandsFree.getActiveDevice(context))) {
							Log.i("unsafe call -- currently active device is " + HandsFree.getActiveDevice(context));

							if (!lastCallError) {
								CallManager.endCall();
								sendBlockedCallBroadcast();
								poll_time = Conf.getInt("CALL_MANAGER_HEADSET_WATCHDOG_CALL_END_TIME_MILLIS", 800); // sleep shorter in case more of these
								lastCallError = true;
							} else {
								dipAirplaneMode(context);
								poll_time += getAirplaneModeDelay(); // Be sure to wait a little bit longer for the call to drop and be terminated
							}

						}
					} else {
						// Leaving the denied devices resets escalation, so the next hit starts
						// with a plain hang-up again.
						lastCallError = false;
					}
				}
				if (running) { try { Thread.sleep(poll_time); } catch (InterruptedException e) {} }
			}
			watchdog = null;
		} 
	}



	private static int getAirplaneModeDelay() {
		return Conf.getInt("CALL_MANAGER_AIRPLANE_MODE_DELAY_MILLIS", 3000);
	}

	/**
	 * Lazily creates a single player; its Handler binds to the looper of the thread making the
	 * first call, which is onReceive here.
	 */
	private static RingtonePlayer getRinger() {
		if (ringer != null)
			return ringer;
		synchronized(CallManager.class){
			ringer = new RingtonePlayer();
			return ringer;
		}
	}

	/**
	 * Sends the poke broadcast now and again 500 ms later through a wake-up alarm.
	 */
	private static void schedulePoke (Context context) {
		Intent poke = new Intent("com.fenlazo.phonecontrol.POKE");
		PendingIntent pokePI = PendingIntent.getBroadcast(context, 0, poke, 0);
		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 500, pokePI);
		IntentLauncher.sendBroadcast(context, poke);
	}

	/**
	 * Uses the active audio device and enabled rules only; with no match nothing happens. A match
	 * with a null or ALLOW disposition starts a watchdog; otherwise the phone may vibrate, a
	 * countdown shows if off-hook, and the call is hung up on a separate thread.
	 */
	private static void handleInProgressCall(Context context) {
		CallDevice activeDevice = HandsFree.getActiveDevice(context);
		CallRule rule = findMatchingRule(currentCall.direction, activeDevice, currentCall.number, true /*enabledOnly*/);
		if (rule != null) {
			if (rule.disposition == null || rule.disposition.collapse() == Disposition.ALLOW) {
				Log.i("in-progress watchdog");
				watchOtherDevices(currentCall.direction, activeDevice, currentCall.number);
			} else {
				Log.i("in-progress end");
				if (rule.notify) {
					Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrator pattern: wait 100 ms, vibrate 200, pause 100, vibrate 200; -1 means
					// no repeat.
					long[] pattern = {100, 200, 100, 200};
					vibrator.vibrate(pattern, -1);
				}

				CallManager mgr = new CallManager();
				Disposition disposition = getDisposition(currentCall.direction, activeDevice, currentCall.number);
				int callState = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
				if (callState == TelephonyManager.CALL_STATE_OFFHOOK && disposition.collapse() != Disposition.ALLOW) {
					//show the countdown if the call is active and not allowed
					LockCountDownActivity.start(context,
							Conf.getLong("END_ACTIVE_CALL_DELAY_MILLIS"));
				}

				//expedite the end. if it's ringing, kill it right away.
				if (callState == TelephonyManager.CALL_STATE_RINGING) {
					Toaster.show(context,
							TextUtils.isEmpty(rule.label) ?
									context.getResources().getString(Resources2.Strings.end_ringing_call_toast_text)
									: rule.label,
							Toast.LENGTH_LONG);
					mgr.hangUpDelayMillis = 0;
				} else {
					mgr.hangUpDelayMillis = rule.delay;
				}
				new Thread(mgr).start();
			}
		}
	}

	/**
	 * Set before the thread starts; run sleeps this long, then hangs up and announces the block.
	 */
	private long hangUpDelayMillis;
	@Override
	public void run() {
		try { Thread.sleep(hangUpDelayMillis); } catch (InterruptedException e) { }
		CallManager.endCall();
		sendBlockedCallBroadcast();
	}
}
