package com.fenlazo.util.android;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {
    /**
     * These formatters are static and shared by every caller.
     */
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("EEEEEE, MMM d");
    private static SimpleDateFormat longDateFormat = new SimpleDateFormat("EEEE, MMM d");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

    /**
     * The letters match SimpleDateFormat's hour-of-day and minute pattern letters.
     */
    public enum TimeUnit {
        HOUR("H"),
        MINUTE("m");

        String timeString;

        TimeUnit(String timeString) {
            this.timeString = timeString;
        }

        public String getTimeString() {
            return timeString;
        }
    }

    static {
        // This lowercases the marker, so 15:05 formats as "3:05 pm" rather than "3:05 PM".
        DateFormatSymbols syms = timeFormat.getDateFormatSymbols();
        syms.setAmPmStrings(new String[] { "am", "pm" });
        timeFormat.setDateFormatSymbols(syms);
    }

    private static int defaultLimit = 20;

    /**
     * The time of day with the lowercase marker, e.g. "3:05 pm".
     */
    public static String formatTime(long ms) {
        return timeFormat.format(new Date(ms));
    }
}
