package com.fenlazo.phonecontrol.rules;

import java.io.Serializable;

/**
 * A condition without state.
 */
public class AlwaysCondition extends Condition implements Serializable, Cloneable {
}
