/*
 * Static access point to the current time, read from a TimeSource that is set to the system wall
 * clock.
 */
package com.fenlazo.util.android.clock;

import android.os.SystemClock;

public class Clock {

    private static Clock instance = new Clock();

    private TimeSource source;

    public static long currentTime() {
        return getInstance().now();
    }
    
    public static long toElapsedRealtime(long time) {
        return getInstance().elapsedRealtimeOf(time);
    }
    
    public static Clock getInstance() {
        return instance;
    }
    
    private Clock() {
        source = SystemTimeSource.getInstance();
    }

    public long now() {
        return source.getTime();
    }
    
    /**
     * Converts a time of this clock to the matching SystemClock.elapsedRealtime() value.
     */
    public long elapsedRealtimeOf(long time) {
        // Subtracts the gap between now and elapsed realtime: with now 1,000,000 and elapsed
        // 5,000, the time 1,002,000 becomes 7,000.
        return time - (now() - SystemClock.elapsedRealtime());
    }
}
