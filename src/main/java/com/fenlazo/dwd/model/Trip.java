/*
 * Holds one trip's start and end times and its distance in meters, the unit toString labels; the
 * no-argument constructor leaves all three at zero.
 */
package com.fenlazo.dwd.model;

import java.io.Serializable;

public class Trip implements Serializable {

	private static final long serialVersionUID = 1L;
	public long startTime;
    public long endTime;
    public long distance;

    public Trip(final long startTime, final long endTime, final long distance) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.distance = distance;
    }
    
    public Trip(){
    	super();
    }

    @Override
    public String toString() {
        return "startTime: " + startTime + " , endTime:" + endTime + ", distance(in meters):" + distance;
    }
}
