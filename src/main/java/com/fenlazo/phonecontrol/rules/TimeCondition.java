package com.fenlazo.phonecontrol.rules;

import java.io.Serializable;

/**
 * A condition on a time range.
 */
public class TimeCondition extends Condition implements Serializable, Cloneable {
    // A time range in seconds, with a start time and end time.  A time is valid for
    // this condition if it is >= start time and < end time.
    public long startSeconds;
    public long endSeconds;
    
    /** Returns true if the given time in milliseconds is within the range. */
    public boolean isInRange(long time) {
        // Integer division truncates. 59999 ms is second 59, so an endSeconds of 60 still includes
        // it.
        return time / 1000 >= startSeconds & time / 1000 < endSeconds;
    }
}
