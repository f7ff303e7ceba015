/*
 * Properties subclass that adds a lenient boolean getter, which falls back to a default.
 */
package com.fenlazo.util.java;

import java.util.Locale;
import java.util.Properties;

public class FlexibleProperties extends Properties {
	
	public boolean getBoolean(String key, boolean def) {
		String val = super.getProperty(key);
		boolean ret = def;
		if (val != null) {
			String lc = val.toLowerCase(Locale.US);
			// Only the first letter counts: "Tuesday" reads as true, while "yes" or an empty value
			// keeps def.
			if (lc.startsWith("t"))
				ret = true;
			else if (lc.startsWith("f"))
				ret = false;
		}
		return ret;
		
	}
	
	
}
