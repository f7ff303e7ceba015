/*
 * Process-wide configuration store built from two static Properties layers: overrides merged first
 * and builtins added after. Each setter replaces its input and calls rebuild, which merges into a
 * new Properties object and then swaps it in. Keys of the form base@@name are stored under base
 * only when name is one of the priority keys, and the higher-ranked variant wins. Typed getters
 * parse the merged value and fall back to the builtin value when parsing fails; the forms taking a
 * default return it instead of throwing.
 */
package com.fenlazo.util.java;

import com.fenlazo.util.debug.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class Conf {

	private static Properties builtinProperties = new Properties();
	private static Properties overrideProperties = new Properties();
	private static Properties mergedProperties = new Properties();
	/**
	 * Maps each priority name to its 1-based position in the list given to setPriorityKeys; keys
	 * without @@ count as priority 0.
	 */
	private static HashMap<String, Integer> priorities = new HashMap<String, Integer>();
	/**
	 * Records the priority stored for each base key during one rebuild; it is null at all other
	 * times.
	 */
	private static HashMap<String, Integer> buildPriorities = null;
	
	public static void setBuiltinProperties(Properties props) {
		// Copied so that later changes to the caller's object do not reach the store.
		Properties copy = new Properties();
		copy.putAll(props);
		builtinProperties = copy;
		rebuild();
	}
	
	public static void setPriorityKeys(Collection<String> priorityKeys) {
		HashMap<String, Integer> newPriorities = new HashMap<String, Integer>(priorityKeys.size());
		// Positions start at 1 so that any listed name outranks a plain key. For ["qa","dev"], qa
		// is 1 and dev is 2, so a dev variant beats a qa variant.
		int pcount = 1;
		for (String p : priorityKeys) {
			newPriorities.put(p, pcount);
			pcount++;
		}
		priorities = newPriorities;
		// Rebuilding re-evaluates @@ keys against the new ranks, because variants with unknown
		// names were dropped in earlier merges.
		rebuild();
	}
	
	private static synchronized void rebuild() {
		Properties newMergedProperties = new Properties();
		
		buildPriorities = new HashMap<String, Integer>();		

		for (Map.Entry<Object, Object> prop: overrideProperties.entrySet()) 
			putWithPriority(newMergedProperties, "" + prop.getKey(), "" + prop.getValue());
		
		// The null check uses the raw key. A plain builtin key is therefore skipped when the
		// overrides set it, but a builtin base@@name key still competes by priority with whatever
		// the overrides stored under base.
		for (Map.Entry<Object, Object> prop: builtinProperties.entrySet()) {
			String key = "" + prop.getKey();
			String value = "" + prop.getValue();
			if (newMergedProperties.getProperty(key) == null) 
				putWithPriority(newMergedProperties, key, value);
		}

		buildPriorities = null;
		// Swapped in with one assignment, so getString sees either the old or the new merge, never
		// a partial one.
		mergedProperties = newMergedProperties;
	}
	
	
	private static void putWithPriority(Properties props, String key, String value) {
		// Any merged key with this prefix switches on per-component log levels; nothing here
		// switches it off.
		if (key.startsWith("log.level."))
			Log.supportComponentLevels = true;
			
			
		// Split priorities to ...key@@prio
		//          key, 0
		int separatorIndex = key.indexOf("@@");
		int keyPriority = 0;
		// separatorIndex > 0 keeps a key that starts with @@ whole, at priority 0. Example: "url@@qa" with
		// qa=2 is stored under "url" at priority 2.
		if (separatorIndex > 0) {
			int separatorLength = 2;
			String baseKey = key.substring(0, separatorIndex);
			String priorityName  = key.substring(separatorIndex + separatorLength);
			key = baseKey;
			Integer priority = priorities.get(priorityName);
			if (priority == null) {
				// A variant whose name is not a priority key is dropped entirely, so it cannot
				// fill even an absent base key.
				return; // ignore unknown priority keys
			}
			keyPriority = priority;
		}
		Integer prevPriority = null;
		if (buildPriorities == null)
			prevPriority = null;
		else prevPriority = buildPriorities.get(key);
		
		if (prevPriority != null) {
			// Equal priority replaces, so on a tie the entry met later in the Properties'
			// iteration order wins.
			if (keyPriority >= prevPriority) {
				props.put(key, value);
				buildPriorities.put(key, keyPriority);
			}
		}
		else {
			props.put(key, value);
			if (buildPriorities != null) buildPriorities.put(key, keyPriority);
		}
	}
	
	
	public static String getString(String key) {
		return mergedProperties.getProperty(key);
	}
	
	
	public static String getRequiredString(String key) {
		String ret = getString(key);
		// A missing key is logged, but null is still returned.
		if (ret == null)
			Log.e("Conf.needStr(" + key + "): value for key not found");
		
		return ret;
	}

	public static String getString(String key, String def) {
		String ret = mergedProperties.getProperty(key);
		return ret != null ? ret : def;
	}
	
	private static String getBuiltin(String key) {
		return builtinProperties.getProperty(key);
	}
	
	
	///////////
	// INT
	///////////
	
	public static int getInt(String key) {
		try {
			return parseIntValue(key);
		}catch(NumberFormatException e) {
			Log.e(e);
			throw e;
		}
	}
	
	/**
	 * An absent or unparsable value returns def without logging, whereas getInt(key) logs and
	 * rethrows.
	 */
	public static int getInt(String key, int def) {
		try {
			return parseIntValue(key);
		}catch(NumberFormatException e) {
			if (getString(key) != null) {
			}
		}
		return def;
	}
	
	
	/**
	 * A merged value that is present but unparsable falls back to the builtin value of the same
	 * key. For example, merged "abc" with builtin "5" returns 5. If the builtin is absent or also
	 * invalid, NumberFormatException propagates.
	 */
	private static int parseIntValue(String key) {
		String strValue = getString(key);
		if (strValue == null)
			throw new NumberFormatException("Absent int key:" + key);
			
		int ret = 0;
		try{
			ret = Integer.parseInt(strValue.trim());
		}
		catch (NumberFormatException e) {
			// use built-in
			strValue = getBuiltin(key);
			if (strValue == null)
				throw new NumberFormatException("Absent builtin int key: " + key);
			try{
				ret = Integer.parseInt(strValue.trim());
			}
			catch (NumberFormatException f) {
				throw f;
			}
		}
		return ret;			
	}
	
	
	///////////
	// LONG
	///////////
	
	public static long getLong(String key) {
		try {
			return parseLongValue(key);
		}catch(NumberFormatException e) {
			Log.e(e);
			throw e;
		}
	}
	
	
	public static long getLong(String key, long def) {
		try {
			return parseLongValue(key);
		}catch(NumberFormatException e) {
			if (getString(key) != null) {
			}
		}
		return def;
	}
	
	
	private static long parseLongValue(String key) {
		String strValue = getString(key);
		if (strValue == null)
			throw new NumberFormatException("Absent long key:" + key);
			
		long ret = 0;
		try{
			ret = Long.parseLong(strValue.trim());
		}
		catch (NumberFormatException e) {
			// use built-in
			strValue = getBuiltin(key);
			if (strValue == null)
				throw new NumberFormatException("Absent builtin long key: " + key);
			try{
				ret = Long.parseLong(strValue.trim());
			}
			catch (NumberFormatException f) {
				throw f;
			}
		}
		return ret;			

	}
	
	
	
	///////////
	// Float
	///////////
	
	public static float getFloat(String key) {
		try {
			return parseFloatValue(key);
		}catch(NumberFormatException e) {
			Log.e(e);
			throw e;
		}
	}
	
	
	public static float getFloat(String key, float def) {
		try {
			return parseFloatValue(key);
		}catch(NumberFormatException e) {
			if (getString(key) != null) {
			}
		}
		return def;
	}
	
	
	private static float parseFloatValue(String key) {
		String strValue = getString(key);
		if (strValue == null)
			throw new NumberFormatException("Absent float key:" + key);
			
		float ret = 0;
		try{
			ret = Float.parseFloat(strValue.trim());
		}
		catch (NumberFormatException e) {
			// use built-in
			strValue = getBuiltin(key);
			if (strValue == null)
				throw new NumberFormatException("Absent builtin float key: " + key);
			try{
				ret = Float.parseFloat(strValue.trim());
			}
			catch (NumberFormatException f) {
				throw f;
			}
		}
		return ret;			

	}
	
	
	///////////
	// BOOL
	///////////
	
	public static boolean getBoolean(String key) {
		// Unlike the other typed getters that take no default, failures here are not logged.
		try {
			return parseBooleanValue(key);
		}catch(NumberFormatException e) {
			throw e;
		}
	}
	
	
	public static boolean getBoolean(String key, boolean def) {
		try {
			return parseBooleanValue(key);
		}catch(NumberFormatException e) {
			if (getString(key) != null) {
			}
		}
		return def;
	}
	
	
	private static boolean parseBooleanValue(String key) {
		String strValue = getString(key);
		if (strValue == null)
			throw new NumberFormatException("Absent bool key:" + key);
			
		boolean ret = false;
		try{
			ret = parseBool(strValue.trim());
		}
		catch (NumberFormatException e) {
			// use built-in
			strValue = getBuiltin(key);
			if (strValue == null)
				throw new NumberFormatException("Absent builtin bool key: " + key);
			try{
				ret = parseBool(strValue.trim());
			}
			catch (NumberFormatException f) {
				throw f;
			}
		}
		return ret;			

	}
	
	
	/**
	 * Accepts only true, t, false or f, in any case. Anything else, including null or "yes",
	 * throws NumberFormatException so that callers can fall back.
	 */
	public static boolean parseBool(String value) {
		boolean ret = false;
		if (value != null)  
			if ("true".equalsIgnoreCase(value) || "t".equalsIgnoreCase(value)) 
				ret = true;
			else if ("false".equalsIgnoreCase(value) || "f".equalsIgnoreCase(value)) 
				ret = false;
			else throw new NumberFormatException(String.format(Locale.US, "Invalid bool: %s", value));
		else throw new NumberFormatException(String.format(Locale.US, "Invalid bool: %s", value));
		return ret;
	}
	

	/**
	 * Parses the given text itself, not the value stored under a configuration key.
	 */
	public static boolean getBooleanQuietly(String value, boolean def) {
		try {
			return parseBool(value);
		}catch(NumberFormatException e) {
		}
		return def;
	}
	

	public static String dump() {
		String ret = "!!";
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// store writes a date comment line before the entries, so two dumps of the same data
			// can differ.
			mergedProperties.store(bos, null);
			ret = new String(bos.toByteArray());
		}catch (IOException e) {
		}
		return ret;
	}
	
}
