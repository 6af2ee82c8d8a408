/*
 * Time text from DateUtils, plus a millisecond timestamp read directly from the system clock.
 */
package com.syvitia.util;

import com.syvitia.utils.DateUtils;

public final class TimeUtil {
    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatCountdown(long seconds) {
        // DateUtils.formatSeconds takes an int, so the long is narrowed here before formatting.
        return DateUtils.formatSeconds((int) seconds);
    }

    /**
     * Uses formatDuration, a different DateUtils formatter from the formatSeconds behind
     * formatCountdown.
     */
    public static String formatDuration(int seconds) {
        return DateUtils.formatDuration(seconds);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getDate() {
        return DateUtils.getDate();
    }

    /** Now as "yyyy-MM-dd HH:mm". */
    public static String now() {
        return DateUtils.getDateTime();
    }

    /** Milliseconds since the epoch, as text. */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
