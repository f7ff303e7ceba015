package com.fenlazo.util.android;

/**
 * Takes an error tag, optionally with the Throwable that caused it.
 */
public interface ErrorReporter {
    
    void report(String tag);

    void report(Throwable nonfatal, String tag);
}
