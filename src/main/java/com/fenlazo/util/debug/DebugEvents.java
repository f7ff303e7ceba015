/*
 * Keeps recent debug event numbers, each prefixed with the clock time, in one shared buffer
 * created with capacity 100. Nothing is recorded while debugging is off.
 */
package com.fenlazo.util.debug;

import com.fenlazo.util.android.clock.Clock;
import com.fenlazo.util.java.CircularBuffer;

/**
 * Numbered debug events (e.g. from the drive detector), kept with their time while
 * DebugFlags.enabled is set.
 */
public class DebugEvents {

    private static final CircularBuffer<String> events = new CircularBuffer<String>(100);

    public static void record(int event) {
        if (!DebugFlags.enabled) {
            return;
        }
        synchronized (events) {
            // With Clock.currentTime() at 5000 and event 3 the entry is "5000:3"; the lock
            // serializes callers on different threads.
            events.add(Clock.currentTime() + ":" + event);
        }
    }
}
