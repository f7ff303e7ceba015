/*
 * Gives the app's clock time and turns millisecond times into text. The one-argument format always
 * gives the full local date and time; the two-argument form selects the short time of day only for
 * TIME.
 */
package com.fenlazo.util.java;

import com.fenlazo.util.android.FormatUtil;
import com.fenlazo.util.android.clock.Clock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Timestamps {

    /**
     * Style for format(long, int): the time of day only, with a lowercase marker, e.g. "3:05 pm".
     */
    public static final int TIME = 8;

    public static long now() {
        return Clock.currentTime();
    }

    /**
     * Full local date and time, e.g. "2015-03-07 15:05:09.123", for reports.
     */
    public static String format(long ms) {
        // A new formatter per call, since SimpleDateFormat is not safe to share across threads;
        // Locale.US keeps the digits and layout fixed whatever the device language, in the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(ms));
    }

    /**
     * Formats ms in the given style. A style other than TIME gives the full format.
     */
    public static String format(long ms, int style) {
        // Only an exact match with TIME chooses FormatUtil.formatTime; any other number falls back
        // to the full format.
        if (style != TIME) {
            return format(ms);
        }
        return FormatUtil.formatTime(ms);
    }
}
