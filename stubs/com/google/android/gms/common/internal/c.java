// Stand-in for Play services' Preconditions (in com.google.android.gms.common.internal), under the name c that
// the project's copy of FirebaseAnalytics (com.google.firebase.analytics.FirebaseAnalytics) calls it by.
package com.google.android.gms.common.internal;

public final class c {

    /** checkNotNull */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
