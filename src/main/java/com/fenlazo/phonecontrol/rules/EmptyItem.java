package com.fenlazo.phonecontrol.rules;

import java.io.Serializable;

/**
 * An item that does nothing and has no state.
 */
public class EmptyItem extends RuleItem implements Serializable, Cloneable {
}
