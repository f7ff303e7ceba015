/*
 * Holds the one global switch that DebugEvents and DebugLogHandler check before keeping anything.
 */
package com.fenlazo.util.debug;

public class DebugFlags {

    /**
     * Set by DebugReceiver from the QA flag "dbgton".
     */
    public static boolean enabled = false;
}
