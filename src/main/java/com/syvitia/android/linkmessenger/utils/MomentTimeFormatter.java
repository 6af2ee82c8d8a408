/*
 * Formats a moment's timestamp as a short label relative to the current time, following the
 * device's 12- or 24-hour setting for same-day times.
 */
package com.syvitia.android.linkmessenger.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.utils.AppLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class MomentTimeFormatter {
    public static Calendar calendar = Calendar.getInstance();

    /**
     * Times in seconds. Under a minute shows the "now" string; same calendar day shows the clock
     * time; same year shows MM-dd; otherwise yyyy-MM-dd.
     */
    public static String formatRelativeTime(Date milliseconds, Context context) {
        Calendar timecalendar = Calendar.getInstance();
        timecalendar.setTime(milliseconds);
        long mlliseconde = milliseconds.getTime() / 1000;
        // Both sides are truncated to whole seconds before subtracting, so fromNow is the age in
        // seconds.
        long fromNow = (new Date().getTime() / 1000) - mlliseconde;
        String resultTime;
        // A future time still shows the now label but is logged as an error.
        if (fromNow < 0) {
            resultTime = context.getString(R.string.moment_comment_date_now);
            AppLogger.errorLink("fromToday->the time of 'ago' is less than 0!!");
        } else if (fromNow < 60) {
            resultTime = context.getString(R.string.moment_comment_date_now);
        } else if (timecalendar.get(6) == Calendar.getInstance().get(6) && timecalendar.get(1) == Calendar.getInstance().get(1)) {
            boolean is24HourFormat = DateFormat.is24HourFormat(context);
            if (is24HourFormat) {
                resultTime = new SimpleDateFormat("HH:mm").format(timecalendar.getTime());
            } else {
                String apm = "";
                // Field 9 is AM_PM, with 0 meaning AM; hh gives 12-hour clock digits, and the AM
                // or PM suffix is appended in English.
                if (timecalendar.get(9) == 0) {
                    apm = "AM";
                } else {
                    apm = "PM";
                }
                resultTime = new SimpleDateFormat("hh:mm").format(timecalendar.getTime()) + " " + apm;
            }
        } else if (timecalendar.get(1) == Calendar.getInstance().get(1)) {
            resultTime = new SimpleDateFormat("MM-dd").format(timecalendar.getTime());
        } else {
            resultTime = new SimpleDateFormat("yyyy-MM-dd").format(timecalendar.getTime());
        }
        return resultTime;
    }
}
