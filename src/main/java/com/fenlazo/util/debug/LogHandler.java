/*
 * Receives each log line with its level and tag; each implementation decides what to keep.
 */
package com.fenlazo.util.debug;

/**
 * An output for Log. Each line has already been filtered and split into chunks.
 */
public interface LogHandler {

	void println(int level, String logTag, String msg);
}
