package com.fenlazo.phonecontrol.impl.lock;

/**
 * when user selects contact actions via dialog, this enum communicates
 * selected action back to invoking LockScreen behavior.
 */
public enum SelectedContactType {CALL, MESSAGE}
