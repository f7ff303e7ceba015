/*
 * Holds the start-up work; run has an empty body, so calling it does nothing.
 */
package com.fenlazo.util.android;

/**
 * Work run by AppEntry at the end of onCreate, after properties are loaded and onReady has run.
 */
class StartupTasks {

    static void run() {
        // No start-up tasks are registered.
    }
}
