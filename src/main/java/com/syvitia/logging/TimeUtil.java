/*
 * Duration text, zero padding and the current date and time, each taken from one DateUtils call.
 */
package com.syvitia.logging;

import com.syvitia.utils.DateUtils;

public final class TimeUtil {
    /**
     * Input is whole seconds; the text layout is whatever DateUtils.formatDuration produces.
     */
    public static String formatDuration(int seconds) {
        return DateUtils.formatDuration(seconds);
    }

    /** Two digits for values below 10: 7 gives "07". */
    public static String formatTwoDigits(int n) {
        return DateUtils.twoDigits(n);
    }

    /** Now as "yyyy-MM-dd HH:mm". */
    public static String now() {
        return DateUtils.getDateTime();
    }
}
