package com.fenlazo.phonecontrol.rules;

import java.io.Serializable;

/**
 * A condition that is restricted to a certain integer range.
 */
public class RangeCondition extends Condition implements Serializable, Cloneable {
    /**
     * Nothing here keeps startValue at or below endValue.
     */
    public int startValue;
    public int endValue;
}
