package com.fenlazo.phonecontrol.drivedetect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.debug.SpeechQueue;

/** Add a delay between checking when deciding to stop
 */
public class DriveDetectHysteresis extends BroadcastReceiver {
    // How many seconds of consecutive "not driving" reports to wait before switching to
    // "the phone has stopped" state
    private int hysteresisSeconds = 60;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();

        // A stop starts a one-shot alarm. A go before the alarm fires cancels it; otherwise
        // DRIVECHECK sends STOPPED.
        if(action.equals("com.fenlazo.v3client.action.IS_NOT_DRIVING")) {
            // Stop event found

            // Don't launch another check intent if it is in progress
            SpeechQueue.speakIfEnabled("Stop.");
            // FLAG_NO_CREATE returns null when no check is pending. A non-null result means the
            // countdown is already running and is not restarted.
            PendingIntent driveCheckIntent = createDriveCheckIntent(ctx, PendingIntent.FLAG_NO_CREATE);
            if(driveCheckIntent != null) {
                Log.w("Dupe not driving");
            } else {
                Log.i("stopped driving");
                // Create the intent we'll launch to confirm that the car is stopped after X seconds
                driveCheckIntent = createDriveCheckIntent(ctx, 0);
                AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                alarm.cancel(driveCheckIntent);
                // With the default of 60, STOPPED goes out 60000 ms after the first stop report.
                alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + hysteresisSeconds * 1000L, driveCheckIntent);
            }
        } else if(action.equals("com.fenlazo.v3client.action.IS_DRIVING_NOW")) {
            // Go/driving event found

            // If not pending, just let it go through
            SpeechQueue.speakIfEnabled("Go.");
            PendingIntent driveCheckIntent = createDriveCheckIntent(ctx, PendingIntent.FLAG_NO_CREATE);
            if(driveCheckIntent == null) {
                Log.i("saying that driving started");
                sendAction(ctx, "com.fenlazo.v3client.action.DRIVING");
            } else {
                // otherwise cancel it, the car started driving again before we noticed the stop
                Log.i("restarted driving");
                AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                alarm.cancel(driveCheckIntent);
                // Cancelling the PendingIntent too makes the next FLAG_NO_CREATE lookup return
                // null.
                driveCheckIntent.cancel();
            }
        } else if(action.equals("com.fenlazo.v3client.action.DRIVECHECK")) {
            // send a stop event if the intent has not been cancelled
            Log.i("saying driving stopped");
            sendAction(ctx, "com.fenlazo.v3client.action.STOPPED");
        }
    }

    private static PendingIntent createDriveCheckIntent(Context ctx, int flags) {
        Intent driveCheckIntent = new Intent("com.fenlazo.v3client.action.DRIVECHECK");
        driveCheckIntent.setClass(ctx, DriveDetectHysteresis.class);
        // FLAG_ONE_SHOT cancels the PendingIntent once the alarm has sent it, so after DRIVECHECK
        // fires no check is found pending.
        return PendingIntent.getBroadcast(ctx, 0, driveCheckIntent,
                PendingIntent.FLAG_ONE_SHOT | flags);
    }

    private void sendAction(Context ctx, String action) {
        IntentLauncher.sendBroadcast(ctx, new Intent(action));
    }
}
