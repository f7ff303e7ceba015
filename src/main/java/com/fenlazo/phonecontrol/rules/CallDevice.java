/*
 * Device kinds that a CallRule's devices set can name.
 */
package com.fenlazo.phonecontrol.rules;

public enum CallDevice {
    HANDSET, BLUETOOTH, WIRED,
}
