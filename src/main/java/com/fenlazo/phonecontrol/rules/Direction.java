package com.fenlazo.phonecontrol.rules;

/**
 * Direction of a call. CallRule keeps a set of these.
 */
public enum Direction {
    INCOMING, OUTGOING,
}
