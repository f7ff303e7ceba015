package com.fenlazo.phonecontrol.impl.lock;

/* maps a dbm reading in the -100 to -55 range onto a bar level from 0 to maxLevel - 1;
 a negative maxLevel means 5 */
public class SignalBars {
	public static int toBarLevel(int dbm, int maxLevel) {
		if (maxLevel < 0) maxLevel = 5;
		// For example with maxLevel 5 the step is 45 / 4 = 11, so -78 dBm gives 22 / 11 = 2.
		return (dbm <= -100) ? 0 :
			(dbm >= -55) ? maxLevel - 1 :
				(dbm + 100) / (45 / (maxLevel - 1));
	}
}
