/*
 * Simulates a short drive by broadcasting DRIVING and then STOPPED intents on a timer, and offers
 * a dialog that stores a dogfooding name. start saves the context and posts two runnables on a
 * Handler bound to the looper of the thread that built the timer. That thread must have a Looper,
 * and both broadcasts run on it.
 */
package com.fenlazo.dwd.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.util.android.IntentLauncher;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class FakeDriveTimer {
    private Context context;

    private final Handler handler = new Handler();
    private static final int DRIVING_DELAY_MSEC = 3000;
    /**
     * STOPPED fires this long after DRIVING, so with the 3000 ms delay it arrives 53000 ms after
     * start.
     */
    private static final int DRIVING_TO_STOPPED_MSEC = 50000;

    private int startDelay = 1;
    private int started = 0;

    private DrivingRunnable drivingRunnable = new DrivingRunnable();
    private StoppedRunnable stoppedRunnable = new StoppedRunnable();

    private class DrivingRunnable implements Runnable {
        public void run()
        {
            final Intent intent = new Intent("com.fenlazo.v3client.action.DRIVING");
            intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
            IntentLauncher.sendBroadcast(context, intent);
        }
    }

    private class StoppedRunnable implements Runnable {
        @SuppressWarnings("deprecation")
        @Override
        public void run(){
            // Vibration patterns alternate wait and buzz times in milliseconds, and -1 plays the
            // pattern once; the short buzz comes before the STOPPED broadcast and the double buzz
            // after it.
            final Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            long pattern[] = {100, 200};
            vib.vibrate(pattern, -1);

            final Intent intent = new Intent("com.fenlazo.v3client.action.STOPPED");
            IntentLauncher.sendBroadcast(context, intent);

            pattern = new long[] {100, 200, 100, 200};
            vib.vibrate(pattern, -1);
        }
    }

    public void start(final Context context) {
        this.context = context;
        started = 1;
        scheduleCallbacks(DRIVING_DELAY_MSEC, DRIVING_TO_STOPPED_MSEC);
    }

    private void scheduleCallbacks(final int delay, final int intervalMsec) {
        // Removing pending runnables first means a second start on the same instance reschedules
        // both broadcasts instead of queueing duplicates.
        handler.removeCallbacks(drivingRunnable);
        handler.removeCallbacks(stoppedRunnable);
        handler.postDelayed(drivingRunnable, delay);
        handler.postDelayed(stoppedRunnable, delay + intervalMsec);
    }

    public static void showDogfoodingNameDialog(final Context context, final boolean cancelable, final Handler.Callback callback) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.custom_dialog));
        builder.setTitle("Please enter your dogfooding name to compete for a prize!");

        final EditText editText = new EditText(new ContextThemeWrapper(context, R.style.custom_theme));
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        editText.setImeOptions(8198);
        editText.setSingleLine();
        final PreferenceStore store = PreferenceStore.getInstance(context);
        // A name already in PreferenceStore is prefilled so the user can confirm or edit it.
        if (store.getName() != null) {
            editText.setText(store.getName());
        }

        builder.setView(editText);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String name = editText.getText().toString();

                // Input that trims to empty, such as three spaces, is not saved and the dialog is
                // shown again with the same arguments; the untrimmed text is what gets stored.
                if (name != null && name.trim().length() > 0) {
                    final PreferenceStore store = PreferenceStore.getInstance(context);
                    store.setName(name);
                    if (callback != null) {
                        // The callback gets an empty Message, and its return value is ignored.
                        callback.handleMessage(new Message());
                    }
                } else {
                    // reshow dialog because there was no name entered
                    showDogfoodingNameDialog(context, cancelable, callback);
                }
            }
        });
        final Dialog dialog = builder.create();
        // When cancelable is false, back presses and outside taps cannot close the dialog, so only
        // a non-blank name ends the re-show loop.
        dialog.setCancelable(cancelable);
        dialog.show();
    }


}
