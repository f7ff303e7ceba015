/*
 * A single LogHandler that copies each line as tag, space and message into a buffer created with
 * capacity 200, and only while debugging is on. The level argument is not kept.
 */
package com.fenlazo.util.debug;

import com.fenlazo.util.java.CircularBuffer;

public class DebugLogHandler implements LogHandler {

    /**
     * Created once, eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static final DebugLogHandler instance = new DebugLogHandler();

    /**
     * The most recent lines, kept only while DebugFlags.enabled is set.
     */
    private final CircularBuffer<String> lines = new CircularBuffer<String>(200);

	public static DebugLogHandler getInstance() {
		return instance;
	}

    private DebugLogHandler() {
    }

	@Override
	public void println(int level, String logTag, String msg) {
		if (!DebugFlags.enabled) {
			return;
		}
		// Log lines can come from any thread, so additions to the shared buffer are serialized.
		synchronized (lines) {
			lines.add(logTag + " " + msg);
		}
	}
}
