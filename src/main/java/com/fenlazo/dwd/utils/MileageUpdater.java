/*
 * Runs on the stored total miles and a stored milestone index. Each call moves the index past
 * every milestone the total has reached, and if it moved, it posts one notification naming the
 * highest of them. The rate/share prompt rides along on such calls, counted in preferences.
 */
package com.fenlazo.dwd.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenlazo.dwd.red.MainActivity;
import com.fenlazo.dwd.red.RateThisAppActivity;
import com.fenlazo.dwd.red.ShareThisAppActivity;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

/**
 * Posts the mileage achievement notification (101) when the total miles reach the next milestone,
 * and with it, at most twice, the rate/share notification (102).
 */
public class MileageUpdater {

    /**
     * Ascending thresholds in miles; the stored index counts how many have been notified, from 0
     * to 9.
     */
    private static final int[] MILESTONES_MILES = {10, 50, 100, 250, 500, 1000, 2500, 5000, 10000};

    public static void updateMileage(Context context) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        long miles = prefs.getTotalDistanceCoveredMiles();
        int reached = prefs.getNotificationAchievementIndex();
        int index = reached;
        // Skips every milestone already passed, so one long trip gives one notification.
        while (index < MILESTONES_MILES.length && miles >= MILESTONES_MILES[index]) {
            index++;
        }
        // No new milestone, so nothing is stored or posted. From 10000 miles on, the index stays
        // at 9 and every call returns here.
        if (index == reached) {
            return;
        }
        // Stored before posting, so a failure while notifying does not repeat this milestone.
        prefs.setNotificationAchievementIndex(index);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent milesIntent = new Intent(context, MainActivity.class);
        // Boolean extra under the drive-miles action name, for MainActivity to read.
        milesIntent.putExtra("com.fenlazo.dwd.action.UPDATE_DRIVE_MILES", true);
        nm.notify(101, new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.milestone_notification_title))
                .setContentText(context.getString(R.string.milestone_notification_text, MILESTONES_MILES[index - 1]))
                .setContentIntent(PendingIntent.getActivity(context, 101, milesIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());

        // RateThisAppActivity sets the count to 2 once the user has gone to rate.
        int rateCount = prefs.getRateAppNotificationCount();
        if (rateCount < 2) {
            prefs.setRateAppNotificationCount(rateCount + 1);
            nm.notify(102, new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.rate_notification_title))
                    .setContentText(context.getString(R.string.rate_notification_text))
                    .setContentIntent(PendingIntent.getActivity(context, 102,
                            new Intent(context, RateThisAppActivity.class), 0))
                    .addAction(0, context.getString(R.string.rate_notification_share),
                            PendingIntent.getActivity(context, 103, new Intent(context, ShareThisAppActivity.class), 0))
                    .setAutoCancel(true)
                    .build());
        }
    }
}
