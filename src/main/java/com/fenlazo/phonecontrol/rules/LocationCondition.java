package com.fenlazo.phonecontrol.rules;

import java.io.Serializable;

/**
 * A location condition; it carries no state.
 */
public class LocationCondition extends Condition implements Serializable, Cloneable {
}
