/*
 * Forwards each log line unchanged to Android's logcat through one shared instance, which Log
 * registers by default.
 */
package com.fenlazo.util.debug;

public class LogcatHandler implements LogHandler {
	
    private static final LogcatHandler instance = new LogcatHandler();
	
	public static LogcatHandler getInstance() {
		return instance;
	}

    private LogcatHandler() {
    }
	
	@Override
	public void println(int level, String logTag, String msg) {
    	android.util.Log.println(level, logTag, msg);
	}
}
