package com.fenlazo.util.java;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Some utils for dealing with phone numbers.
 * 
 */
public final class PhoneNumbers {

	/**
	 * Optional prefix 1, +1 or +, then exactly 10 or 12 digits; group 1 holds the digits. The
	 * whole string must match, so punctuated numbers are left as they are. Example: "15551234567"
	 * becomes "5551234567".
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("(?:1|\\+1|\\+)?(\\d{10}|\\d{12})");

	public static String pad(String str, int size) {
		return pad(str, size, ' ');
	}

	/**
	 * A negative size pads on the left, as in pad("7", -3, '0') giving "007". Longer strings are
	 * never truncated.
	 */
	public static String pad(String str, int size, char padChar) {
		String pad = str;
		int strLen = str.length();
		boolean pre = false;
		if (size < 0) {
			size = -size;
			pre = true;
		}
		if (strLen < size) {
			char padding[] = new char[size - strLen];
			for (int i = 0; i < size - strLen; i++) {
				padding[i] = padChar;
			}
			String padStr = new String(padding);
			if (pre) {
				pad = padStr + str;
			} else {
				pad = str + padStr;
			}
		}
		return pad;
	}

	/**
	 * Remove characters that are not in the supplied character set. 
	 * 
	 * @param str
	 * @param charsToRetain
	 * @return
	 */
	public static String retainChars(String str, String charsToRetain) {
		if (str == null) {
			return null;
		} else if (charsToRetain == null) {
			return "";
		}

		StringBuffer result = new StringBuffer(str);
		int i = 0;
		// deleteCharAt shifts the rest left, so i advances only when a character is kept.
		while (i < result.length()) {
			if (charsToRetain.indexOf(result.charAt(i)) == -1) {
				result.deleteCharAt(i);
			} else {
				i++;
			}
		}
		return result.toString();
	}

	public static String toDialNumber(String source, boolean hasPauseChars) {
		if (hasPauseChars) {
			// A number that still contains * or # cannot match the pattern and is returned
			// unnormalized. Both paths drop '+'.
			return normalize(keepDialChars(source));
		} else {
			return normalize(digitsOnly(source));
		}
	}
	
	/**
	 * @param number
	 * @return a number clean and consumable by the Android
	 */
	public static String normalize(String number) {
		if (number != null) {
			Matcher matcher = PHONE_PATTERN.matcher(number);
			if (matcher.matches()) {
				number = matcher.group(1);
			}
		}
		return number;
	}
	
	/**
	 * This is a weak attempt at determining the correct number format. US or European; search for more sophisticated libs if required
	 *
	 * @param sourceNumber
	 * @param format
	 */
	public static String formatStyled(String sourceNumber, int format) {
		switch (format) {
			case 0:
				return formatWith(sourceNumber, "(", ") ", "-"); // (555) 555-1212
			case 1:
				return formatWith(sourceNumber, "", "-", "-"); // 555-555-1212
			case 2:
				return formatWith(sourceNumber, "", ".", "."); // 555.555.1212
			case 3:
				return formatWith(sourceNumber, "", " ", " "); // 555 555 1212
		}
		// Unknown formats fall back to style 0.
		return formatStyled(sourceNumber, 0);
	}

	/**
	 * Format phone numbers according to our new internal standard. Examples: "555-555-0100" or "+445550100000". <br>
	 * non 10digit, 12digit, or 7digit numbers will not be formatted but will be returned unchanged
	 * 
	 * @param sourceNumber
	 * @return
	 */
	public static String formatWith(String sourceNumber, String area, String areaSep, String localSep) {
		if (sourceNumber != null) {
			// Expects digits, with an optional prefix. Examples: "5551212" with "-" gives
			// "555-1212", and a 12-digit number with "-" gives "445-550100000".
			String num = normalize(sourceNumber);
	
			switch (num.length()) {
				case 7:
					// 555.1212 - localSep)
					num = num.substring(0, 3) + localSep + num.substring(3);
					break;
	
				case 10:
					// 555.555.1212 - areaSep + localSep)
					num = area + num.substring(0, 3) + areaSep + num.substring(3, 6) + localSep + num.substring(6);
					break;
	
				case 12:
					num = num.substring(0, 3) + localSep + num.substring(3);
					break;
	
				default:
					// abort and return
					break;
				}
			sourceNumber = num;
		}
		return sourceNumber;
	}

	/**
	 * Return a string containing digits only. Return <code>input</code> itself
	 * if it is already empty or contains digits only, otherwise a new string
	 * containing only its digits.
	 */
	public static String digitsOnly(String input) {
		// Input must not be null. Character.isDigit also keeps non-ASCII digits.
		StringBuilder digits = new StringBuilder();
		int len = input.length();
		for (int i = 0; i < len; ++i)
			if (Character.isDigit(input.charAt(i)))
				digits.append(input.charAt(i));
		
		// Check if the input only contains digits. If so just return it.
		return digits.length() == len ? input : digits.toString();
	}

	/**
	 * Retain digits, * and #.
	 * 
	 * @param source
	 * @return
	 */
	public static String keepDialChars(String source) {
		return retainChars(source, "123456789*0#");
	}

}
