package com.fenlazo.phonecontrol.drivedetect;

import android.location.Location;

import com.fenlazo.util.android.clock.Clock;

/**
 * Data for a specific cell that has been seen in the area.
 */
public class CellId {
	public String cellString; // Preferred description of the cell
	public long time; // ms since epoch
	public int accuracy;
	public int latitudeE6;
	public int longitudeE6;

	public CellId() {
		accuracy = 0;
		latitudeE6 = 0;
		longitudeE6 = 0;
	}
	
	public CellId(Location gpsLocation) {
		// Degrees are scaled by 1e6 and truncated toward zero. Example: 37.7749 becomes 37774900.
		latitudeE6 = (int)(gpsLocation.getLatitude() * 1000000);
		longitudeE6 = (int)(gpsLocation.getLongitude() * 1000000);
		accuracy = (int)gpsLocation.getAccuracy();
		time = gpsLocation.getTime();
	}
	
	public CellId(String uniqId) {
		cellString = uniqId;
		time = Clock.currentTime();
	}
	
	@Override
	public int hashCode() {
		// A null cellString contributes 17. The coordinates and accuracy are XORed in.
		return ((cellString != null) ? cellString.hashCode() : 17) ^ (latitudeE6 ^ longitudeE6 ^ accuracy);	
	}
	
	@Override
	public boolean equals(Object arg) {
		boolean result = true;
		if (!(arg instanceof CellId)) {
			result = false;
		} else {
			CellId cellArg = (CellId)arg;
			
			// All four fields must match; a null cellString matches only a null one.
			if (cellString == null) {
				if (cellArg.cellString != null || latitudeE6 != cellArg.latitudeE6 ||
						longitudeE6 != cellArg.longitudeE6 || accuracy != cellArg.accuracy) {
					result = false;
				}
			} else if ((latitudeE6 != cellArg.latitudeE6) ||
					(longitudeE6 != cellArg.longitudeE6) ||
					(accuracy != cellArg.accuracy) ||
					(cellString.equals(cellArg.cellString) == false)) {
				result = false;
			}
		}
		return result;
	}
	
	public long getTime() {
		return time;
	}
	
}
