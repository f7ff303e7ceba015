/*
 * Sends app events to Firebase Analytics, with the enum constant's name stored under "item_name".
 * APP_OPENED is the one case that maps to another event name and also switches analytics
 * collection on. The two-argument overload passes a null intent to the three-argument one.
 */
package com.fenlazo.dwd.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SDFUAnalytics {

    public enum AnalyticsEvent {
        APP_OPENED,
        LOGIN,
        SIGNUP,
        REGISTRATION,
        MANUAL_LOCK,
        DRIVE_LOCK;
    }

    public static void logEvent(Context context, AnalyticsEvent event, Intent intent) {

        switch (event) {

            case APP_OPENED: {
                    // APP_OPENED is logged as the "app_open" event and also turns collection on
                    Bundle bundle = new Bundle();
                    // The bundle carries the enum name, so "app_open" events stay tagged as
                    // APP_OPENED.
                    bundle.putString("item_name", event.name());
                    FirebaseAnalytics.getInstance(context).logEvent("app_open", bundle);
                    FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
                }
                break;
            default:
                // Every other event is logged under its own enum name, for example MANUAL_LOCK
                // becomes the event "MANUAL_LOCK".
                Bundle bundle = new Bundle();
                bundle.putString("item_name", event.name());
                FirebaseAnalytics.getInstance(context).logEvent(event.name(), bundle);
                break;
        }
    }

    public static void logEvent(Context context, AnalyticsEvent event) {

        logEvent(context, event, null);
    }
}
