/*
 * Rings and/or vibrates for an incoming call that the system will not ring, using the default
 * ringtone. A Handler posts a delayed stop after the maximum ring time, and stopRinging removes
 * that post and cancels vibration.
 */
package com.fenlazo.phonecontrol.impl.call;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;

import com.fenlazo.util.debug.Log;

public class RingtonePlayer
{	
	private Handler handler = new Handler();
	private Ringtone ringtone;
	private Runnable stopRunnable;

	public void startRinging(Context context, long max_ms)
	{		
		// A ringtone that is still playing is reused; otherwise a fresh one is looked up, and if
		// none exists the method returns without vibrating either.
		if(ringtone==null || !ringtone.isPlaying()) {
			ringtone=RingtoneManager.getRingtone(context, Settings.System.DEFAULT_RINGTONE_URI);

			if (ringtone == null) {
				Log.e("Could not find any ringtone. Not ringing.");
				return;
			}
		}
		
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		ContentResolver contentResolver = context.getContentResolver();

		// Note, it is possible that audio is silenced but vibration on
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || shouldVibrate(context)) {
			// Waits 2 s, vibrates 2 s, and repeats from index 0 until cancelled.
			long[] pattern = {2000, 2000};
			vibrator.vibrate(pattern, 0);
		}
		// Audio plays only in normal ringer mode; vibrate or silent mode leaves it off.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			ringtone.play();
		}
		stopRunnable = new Runnable() {
			@Override
			public void run() {
				// stop ringing once the maximum ring time has passed
				stopRinging(context);
			}};
		// Ringing and vibration stop on their own after max_ms.
		handler.postDelayed(stopRunnable, max_ms);
	}

	public void stopRinging(Context context)
	{
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE); 
		if (ringtone != null) {
			ringtone.stop();
			// The pending stop is removed only when a ringtone exists; vibration is cancelled in
			// every case.
			handler.removeCallbacks(stopRunnable);
		}
		vibrator.cancel();
	}

	// Checks that getVibrateSetting exists before calling it
	private boolean shouldVibrate(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		try
		{
			// getVibrateSetting takes an int; if reflection cannot find it or is refused, the
			// answer is no vibration.
			AudioManager.class.getMethod("getVibrateSetting", Integer.TYPE);
		}
		catch (SecurityException e) {
			return false;
		}
		catch (NoSuchMethodException e) {
			return false;
		}
		return (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON);
	}
}
