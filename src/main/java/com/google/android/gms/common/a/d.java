/*
 * Holds a time span in milliseconds, a size limit and a String-to-Long map; the default
 * constructor uses 60000 ms and 10, presizing the map to 10.
 */
package com.google.android.gms.common.a;

import android.support.v4.util.SimpleArrayMap;

public class d {

    private final long timeMillis;
    private final int maxSize;
    private final SimpleArrayMap<String, Long> entries;

    public d() {
        timeMillis = 60000;
        maxSize = 10;
        entries = new SimpleArrayMap(maxSize);
    }

    public d(int maxSize, long timeMillis) {
        this.timeMillis = timeMillis;
        this.maxSize = maxSize;
        entries = new SimpleArrayMap();
    }
}
