/*
 * Turns a SignalStrength into a bar level from 0 to 4, matching the indexes of levelNames.
 * getSignalLevel first tries the platform's own getLevel through reflection. Only when that yields
 * 0 does it compute a level itself: from GSM ASU, or from the CDMA and EV-DO levels combined. The
 * CDMA and EV-DO methods each return the weaker of their two readings.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.telephony.SignalStrength;

import java.lang.reflect.Method;

/* maps gsm/cdma/evdo reception readings to the 0-4 bar icon scale */
public class SignalLevels {
	public static final String[] levelNames = {"none", "poor", "moderate", "good", "great"};


	/**
	 * Any system result of 0 is recomputed here. For CDMA, a zero EV-DO level yields the CDMA
	 * level, a zero CDMA level yields the EV-DO level, and otherwise the lower one wins: CDMA 3
	 * with EV-DO 2 gives 2.
	 */
	public static int getSignalLevel(SignalStrength signalStrength) {
		int level = getSystemLevel(signalStrength);
		if (level == 0) {
			if (signalStrength.isGsm()) {
				level = getGsmLevel(signalStrength);
			} else {
				level = getCdmaLevel(signalStrength);
				int evdoLevel = getEvdoLevel(signalStrength);
				if (evdoLevel == 0) {
					level = getCdmaLevel(signalStrength);
				} else if (level == 0) {
					level = getEvdoLevel(signalStrength);
				} else if (level >= evdoLevel) {
					level = evdoLevel;
				}
			}
		}
		return level;
	}

	public static int getGsmLevel(SignalStrength signalStrength) {
		int asu = signalStrength.getGsmSignalStrength();

		// ASU ranges from 0 to 31 - TS 27.007 Sec 8.5
		// asu = 0 (-113dB or less) is very weak
		// signal, its better to show 0 bars to the user in such cases.
		// asu = 99 is a special case, where the signal strength is unknown.
		int level;
		// Example: asu 10 passes the 8 threshold but not 12, giving level 3; asu 99 gives 0.
		if (asu <= 2 || asu == 99) level = 0;
		else if (asu >= 12) level = 4;
		else if (asu >= 8)  level = 3;
		else if (asu >= 5)  level = 2;
		else level = 1;
		return level;
	}


	public static int getEvdoLevel(SignalStrength signalStrength) {
		int evdoDbm = signalStrength.getEvdoDbm();
		int evdoSnr = signalStrength.getEvdoSnr();

		int levelEvdoDbm;
		int levelEvdoSnr;

		if (evdoDbm >= -65) levelEvdoDbm = 4;
		else if (evdoDbm >= -75) levelEvdoDbm = 3;
		else if (evdoDbm >= -90) levelEvdoDbm = 2;
		else if (evdoDbm >= -105) levelEvdoDbm = 1;
		else levelEvdoDbm = 0;

		if (evdoSnr >= 7) levelEvdoSnr = 4;
		else if (evdoSnr >= 5) levelEvdoSnr = 3;
		else if (evdoSnr >= 3) levelEvdoSnr = 2;
		else if (evdoSnr >= 1) levelEvdoSnr = 1;
		else levelEvdoSnr = 0;
		// The weaker reading wins: -80 dBm gives 2 and an SNR of 6 gives 3, so the result is 2.
		return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
	}

	public static int getCdmaLevel(SignalStrength signalStrength) {
		final int cdmaDbm = signalStrength.getCdmaDbm();
		final int cdmaEcio = signalStrength.getCdmaEcio();
		int levelDbm;
		int levelEcio;

		if (cdmaDbm >= -75) levelDbm = 4;
		else if (cdmaDbm >= -85) levelDbm = 3;
		else if (cdmaDbm >= -95) levelDbm = 2;
		else if (cdmaDbm >= -100) levelDbm = 1;
		else levelDbm = 0;

		// Ec/Io are in dB*10
		if (cdmaEcio >= -90) levelEcio = 4;
		else if (cdmaEcio >= -110) levelEcio = 3;
		else if (cdmaEcio >= -130) levelEcio = 2;
		else if (cdmaEcio >= -150) levelEcio = 1;
		else levelEcio = 0;

		// Example: -80 dBm gives 3 and an Ec/Io of -120 (-12 dB) gives 2, so 2 is returned.
		return (levelDbm < levelEcio) ? levelDbm : levelEcio;
	}

	public static int getSystemLevel(SignalStrength signalStrength) {
		// getMethods lists only public methods. Any getLevel call that throws, including one on an
		// overload needing arguments, is skipped, and 0 is returned when none answers.
		for (Method m : SignalStrength.class.getMethods()) {
			if (!m.getName().equals("getLevel")) continue;
			try {

				Integer level = (Integer)m.invoke(signalStrength);
				if (level != null) {
					return level;
				} else {
					continue;
				}
			} catch (Exception e) { continue; }
		}
		return 0;
	}
}
