/*
 * Formats the current date and time, durations and clock times as display strings, and derives the
 * device's whole-hour offset from GMT. Each method builds its own SimpleDateFormat, so the calls
 * share no state.
 */
package com.syvitia.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期与时间格式化工具类
 */
public final class DateUtils {

    /**
     * Get system time
     */
    public static String getDateTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(date);
    }

    /**
     * Get system date
     */
    public static String getDate() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * 时间转换
     */
    public static String formatDuration(int second) {
        // Minutes are not capped at 60 and seconds are zero-padded: 125 gives "2:05 " and 7 gives
        // "0:07 ". A negative value yields just " ", and every result ends with a trailing space.
        String formatResult = "";
        if (second >= 60) {
            formatResult = second / 60 + ":" + (((second % 60) >= 10) ? (second % 60) : ("0" + (second % 60)));
        } else if (second >= 0) {
            formatResult = "0:" + ((second >= 10) ? (second) : ("0" + (second)));
        }
        formatResult = formatResult + " ";
        return formatResult;

    }

    public static String formatTime(Calendar calendar, Context context) {
        String time = "";
        // Follows the device's 12/24-hour setting. In 12-hour mode the suffix comes from
        // Calendar.AM_PM, where 0 is AM, so 14:30 gives "02:30 PM".
        if (DateFormat.is24HourFormat(context)) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            time = formatter.format(calendar.getTime());
        } else {
            String pre = "";
            if (calendar.get(Calendar.AM_PM) == 0)
                pre = "AM";
            else
                pre = "PM";

            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
            time = formatter.format(calendar.getTime()) + " " + pre;

        }
        return time;
    }

    public static String getTimeZoneOffset() {
        long offset = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Calendar gc = Calendar.getInstance();
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(gc.getTime());
            System.out.println(currentTime);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            String gmtTime = df.format(gc.getTime());
            System.out.println(gmtTime);
            // Both strings are parsed in the local zone, so their difference equals the gap
            // between local wall-clock time and GMT, positive east of GMT.
            Date localDate = format.parse(currentTime);
            Date utcDate = format.parse(gmtTime);
            offset = localDate.getTime() - utcDate.getTime();
            // The remainder of a day is taken before integer division, which truncates toward zero
            // and drops partial hours. UTC+5:30 gives 19,800,000 ms, then 5, then "GMT+5"; UTC-3
            // gives "GMT-3". If parsing fails, offset stays 0 and the result is "GMT+0".
            offset = (offset % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        } catch (Exception e) {
        }

        if (offset >= 0) {
            return "GMT+" + offset;
        }
        return "GMT" + offset;
    }

    public static String twoDigits(final int n) {
        // Pads single digits with a zero, so 7 gives "07" and 12 gives "12".
        return (n < 10 ? "0" : "") + n;
    }

    /**
     * @param seconds 单位秒
     * @return 00:00:00
     */
    public static String formatSeconds(final int seconds) {
        // Hours are unpadded and appear only from one hour up: 3725 gives "1:02:05" and 125 gives
        // "02:05". Negative input returns null.
        if (seconds < 0) {
            return null;
        }
        String formatString;
        if (seconds >= 3600) {
            formatString = "%d:%02d:%02d";
            return String.format(formatString, seconds / 3600, seconds % 3600 / 60, seconds % 60);
        } else {
            formatString = "%02d:%02d";
            return String.format(formatString, seconds % 3600 / 60, seconds % 60);
        }
    }
}
