package com.fenlazo.phonecontrol.rules;

import java.io.Serializable;

/**
 * Base class for the conditions of a rule.
 */
public class Condition implements Serializable {
}
