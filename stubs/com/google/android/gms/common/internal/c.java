// Stand-in for Play services' com.google.android.gms.common.internal.Preconditions (obfuscated as c),
// used by the project's copy of FirebaseAnalytics (com.google.firebase.analytics.FirebaseAnalytics).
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
