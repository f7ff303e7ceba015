package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.av;

public final class a {

    public static class c {

    }

    public static class b {

    }

    public static class a_2 {

    }


    private final av a;

    public a(av measurement) {
        // The measurement is checked by c.a before it is kept.
        com.google.android.gms.common.internal.c.a(measurement);
        a = measurement;
    }

    public static a a(Context context) {
        return av.a(context).n();
    }

    /**
     * Event logging and the flag below both go through the object returned by m().
     */
    public void a(String str, Bundle bundle) {
        a.m().a(str, bundle);
    }

    public void a(boolean z) {
        a.m().a(z);
    }
}
