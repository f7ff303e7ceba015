/*
 * Turns the AM/PM, day-of-week or month field of a wrapped Calendar into fixed English text, using
 * the short or long form chosen by the style argument. A locale other than Locale.US, or an
 * unknown style, field or value, is reported through AssertionReporter rather than thrown. An
 * unknown field or value makes the call return null.
 */
package com.fenlazo.util.java;

import com.fenlazo.util.debug.AssertionReporter;

import java.util.Calendar;
import java.util.Locale;

/**
 * A simple replacement for Calendar.getDisplayName().
 * 
 * For now we're just supporting the 3 needed usages so we have valid results for en-US locale.
 */
public class CalendarFormatter {

	/**
	 * Held by reference, so each getDisplayName call reads the Calendar's current fields,
	 * including changes made after construction.
	 */
	private Calendar cal;

	public CalendarFormatter(Calendar c) {
		cal = c;
	}

	public String getDisplayName(int field, int style, Locale locale) {
		// NOTE:  this hack class only works for Locale.US,  other usages would need to be added!
		if (!Locale.US.equals(locale)) {
			AssertionReporter.report("Locale not yet supported in MyCalendar hack, only Locale.US is currently supported: " + 
			                         locale);
			// After the report the call goes on to produce US English text instead of failing;
			// locale is not read again below.
			locale = Locale.US;
		}
		
		// Stays null when the field or its value matches no case, so after such a report the
		// caller gets null.
		String ret = null;
		
		boolean isShort;
		switch (style) {
		case Calendar.SHORT:
			isShort = true;
			break;
		case Calendar.LONG:
			isShort = false;
			break;
		default:
			AssertionReporter.report("Unexpected Calendar style value: " + style);
			// An unknown style falls back to the short form after reporting, e.g. style 99 on a
			// Calendar in March with field MONTH gives "Mar".
			isShort = true;
			break;
		}
		
		switch (field) {
		case Calendar.AM_PM:
			int ampm = cal.get(Calendar.AM_PM);
			switch(ampm) {
			case Calendar.AM:
				ret = "AM";
				break;
			case Calendar.PM:
				ret = "PM";
				break;
			default:
				AssertionReporter.report("Unexpected Calendar.AM_PM value: " + ampm);
				break;
			}
			break;
		case Calendar.DAY_OF_WEEK:
			int dow = cal.get(Calendar.DAY_OF_WEEK);
			switch(dow) {
			case Calendar.SUNDAY:
				ret = isShort ? "Sun" : "Sunday";
				break;
			case Calendar.MONDAY:
				ret = isShort ? "Mon" : "Monday";
				break;
			case Calendar.TUESDAY:
				ret = isShort ? "Tue" : "Tuesday";
				break;
			case Calendar.WEDNESDAY:
				ret = isShort ? "Wed" : "Wednesday";
				break;
			case Calendar.THURSDAY:
				ret = isShort ? "Thu" : "Thursday";
				break;
			case Calendar.FRIDAY:
				ret = isShort ? "Fri" : "Friday";
				break;
			case Calendar.SATURDAY:
				ret = isShort ? "Sat" : "Saturday";
				break;
			default:
				AssertionReporter.report("Unexpected Calendar.DAY_OF_WEEK value: " + dow);
				break;
			}
			break;
		case Calendar.MONTH:
			int month = cal.get(Calendar.MONTH);
			switch(month) {
			case Calendar.JANUARY:
				ret = isShort ? "Jan" : "January";
				break;
			case Calendar.FEBRUARY:
				ret = isShort ? "Feb" : "February";
				break;
			case Calendar.MARCH:
				ret = isShort ? "Mar" : "March";
				break;
			case Calendar.APRIL:
				ret = isShort ? "Apr" : "April";
				break;
			case Calendar.MAY:
				// May has the same text in both styles.
				ret = isShort ? "May" : "May";
				break;
			case Calendar.JUNE:
				ret = isShort ? "Jun" : "June";
				break;
			case Calendar.JULY:
				ret = isShort ? "Jul" : "July";
				break;
			case Calendar.AUGUST:
				ret = isShort ? "Aug" : "August";
				break;
			case Calendar.SEPTEMBER:
				ret = isShort ? "Sep" : "September";
				break;
			case Calendar.OCTOBER:
				ret = isShort ? "Oct" : "October";
				break;
			case Calendar.NOVEMBER:
				ret = isShort ? "Nov" : "November";
				break;
			case Calendar.DECEMBER:
				ret = isShort ? "Dec" : "December";
				break;
			default:
				AssertionReporter.report("Unexpected Calendar.MONTH value: " + month);
				break;
			}
			break;
		default:
			// Any other field, e.g. Calendar.YEAR, is reported and leaves the result null.
			AssertionReporter.report("Field not yet supported in MyCalendar hack: " + field);
			break;
		}
		
		return ret;
	}
}
