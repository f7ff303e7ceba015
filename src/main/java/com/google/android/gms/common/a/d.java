package com.google.android.gms.common.a;

import android.support.v4.util.SimpleArrayMap;

public class d {

    /**
     * Set by the caller in the second constructor; the defaults are 60000 ms and size 10.
     */
    private final long a;
    private final int b;
    private final SimpleArrayMap<String, Long> c;

    public d() {
        a = 60000;
        b = 10;
        c = new SimpleArrayMap(b);
    }

    public d(int maxSize, long timeMillis) {
        a = timeMillis;
        b = maxSize;
        c = new SimpleArrayMap();
    }
}
