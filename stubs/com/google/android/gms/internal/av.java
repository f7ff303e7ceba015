// Stand-in for Play services' measurement internals (com.google.android.gms.internal.av) behind the project's
// copy of FirebaseAnalytics (com.google.firebase.analytics.FirebaseAnalytics): nothing is sent; logged events and
// the collection flag are kept in memory.
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class av {

    private static av instance;

    /** Each logged event: its name and parameters, oldest first. */
    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    public boolean collectionEnabled = true;
    private FirebaseAnalytics analytics;

    public static synchronized av a(Context context) {
        if (instance == null) {
            instance = new av();
        }
        return instance;
    }

    /** The FirebaseAnalytics instance. */
    public synchronized FirebaseAnalytics n() {
        if (analytics == null) {
            analytics = new FirebaseAnalytics(this);
        }
        return analytics;
    }

    /** The measurement object events go to: this one. */
    public av m() {
        return this;
    }

    /** logEvent */
    public synchronized void a(String name, Bundle params) {
        // Events are recorded even while collectionEnabled is false, unlike Firebase Analytics,
        // which collects nothing while collection is disabled.
        events.add(Pair.create(name, params));
    }

    /** setAnalyticsCollectionEnabled */
    public synchronized void a(boolean enabled) {
        collectionEnabled = enabled;
    }
}
