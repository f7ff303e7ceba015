package com.google.android.gms.common.a;

import android.support.v4.d.g;

public class d {

    /**
     * Set by the caller in the second constructor; the defaults are 60000 ms and size 10.
     */
    private final long a;
    private final int b;
    private final g<String, Long> c;

    public d() {
        a = 60000;
        b = 10;
        c = new g(b);
    }

    public d(int maxSize, long timeMillis) {
        a = timeMillis;
        b = maxSize;
        c = new g();
    }
}
