/*
 * Supplies System.currentTimeMillis through one shared instance, which Clock uses as its source.
 */
package com.fenlazo.util.android.clock;

public class SystemTimeSource implements TimeSource {

    private static SystemTimeSource instance = new SystemTimeSource();
    
    public static SystemTimeSource getInstance() {
        return instance;
    }

    private SystemTimeSource() {
    }

	@Override
	public long getTime() {
		return System.currentTimeMillis();
	}
}
