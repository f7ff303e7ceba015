/*
 * Abstracts the time reading that Clock delegates to through getTime.
 */
package com.fenlazo.util.android.clock;

public interface TimeSource {
    long getTime();
}
