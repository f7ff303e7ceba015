/*
 * Thin wrapper around a measurement object: the constructor passes it to c.a and keeps it,
 * getInstance gets an instance through av.a(context).n(), and both public calls forward their
 * arguments unchanged to the object that m() returns.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.av;

public final class FirebaseAnalytics {

    public static class c {

    }

    public static class b {

    }

    public static class a_2 {

    }


    private final av measurement;

    public FirebaseAnalytics(av measurement) {
        // The measurement is checked by c.a before it is kept.
        com.google.android.gms.common.internal.c.a(measurement);
        this.measurement = measurement;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return av.a(context).n();
    }

    /**
     * Event logging and the flag below both go through the object returned by m().
     */
    public void logEvent(String name, Bundle params) {
        measurement.m().a(name, params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        measurement.m().a(enabled);
    }
}
