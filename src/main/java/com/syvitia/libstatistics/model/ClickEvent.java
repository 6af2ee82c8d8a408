package com.syvitia.libstatistics.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.libstatistics.storage.SharedPrefsHelper;
import com.syvitia.libstatistics.storage.StatUtils;
import com.syvitia.utils.AppLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Event reporting class
 *
 */
public class ClickEvent extends BaseEvent {
	
	/**
	 * report date
	 */
	public String date;
	
	/**
	 * report time
	 */
	public String time;
	
	/**
	 * report event type.
	 */
	public final String type = "click";
	
	/**
	 * report event count, the count represents the list of events and counts 
	 * for example 1001 * 2 + 1002 * 2, 1001 and 1002 represent the event ID, 
	 * 2 represents the number of events
	 */
	public String count;

	/* (non-Javadoc)
	 * @see com.syvitia.libstatistics.model.BaseEvent#getBody(android.content.Context)
	 */
	@Override
	protected String getBody(Context context) {
		// Built once per instance; later calls return the cached body with its original time.
		if (TextUtils.isEmpty(body)) {
			time = String.valueOf(System.currentTimeMillis());
			StringBuilder builder = new StringBuilder();
			builder.append("type=").append(type).append(";");
			builder.append("count=").append(count).append(";");
			// The body date is "yyyyMMdd", unlike the "yyyy-M-d HH:mm:ss" form kept in prefs.
			builder.append("date=").append(getDateUP()).append(";");
			builder.append("time=").append(time).append(";");
			body = builder.toString();
		}
		return body;
	}

	/* (non-Javadoc)
	 * @see com.syvitia.libstatistics.model.BaseEvent#isReportImmediately(android.content.Context)
	 */
	@Override
	protected boolean isReportImmediately(Context context) {
		String content = "";
		try {
			content = StatUtils.readFile(context, "EVENT_PATH.txt");
			// Fills count from the buffered event file; an empty or missing file leaves nothing to
			// report.
			count = StatUtils.mergeEventCounts(content);
		} catch (Exception e) {
			AppLogger.errorLink("ClickEvent , content = " + content + " ; e.getMessage = " + e.getMessage());
		}
		
		if (!TextUtils.isEmpty(count)) {
			date = getDate();
			time = String.valueOf(System.currentTimeMillis());
			String menoryDate = SharedPrefsHelper.getString2(context, "collect_event_date", "");
			// forceReport forces one report and then switches itself off.
			if (StatisticsAgent.getInstance().forceReport) {
				StatisticsAgent.getInstance().forceReport = false;
				return true;
			}
			
			try {
				int dayHour = StatUtils.hoursBetween(menoryDate, date);
				// A negative gap means the stored date is later than now, so the window restarts
				// from now.
				if (dayHour < 0) {
					SharedPrefsHelper.putString(context, "collect_event_date", date);
					return false;
				}
				// Reports at most once per 24 hours, counted from the date stored after the last
				// successful report.
				if (dayHour < 24) {
					return false;
				}
				return true;
			} catch (Exception e) {
				// A missing or unparseable stored date lands here; storing now starts the first
				// 24-hour window.
				SharedPrefsHelper.remove(context, "collect_event_date");
				SharedPrefsHelper.putString(context, "collect_event_date", this.date);
				return false;
			}
		}
		return false;
	}

	/**
	 * get current system time
	 * @return date
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDate() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		return sdf.format(date);
	}
	
	/**
	 * get current simple date format
	 * @return data
	 */
@SuppressLint("SimpleDateFormat")
public static String getDateUP() {
	Date date = new Date(System.currentTimeMillis());
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	return sdf.format(date);
	}
	
	/* (non-Javadoc)
	 * @see com.syvitia.libstatistics.model.BaseEvent#success(android.content.Context)
	 */
	@Override
	protected void success(Context context) {
		SharedPrefsHelper.putString(context, "collect_event_date", date);
		// Runs only after an "ok" response, so on failure the file is kept and further events keep
		// appending to it.
		context.deleteFile("EVENT_PATH.txt");
	}

	/* (non-Javadoc)
	 * @see com.syvitia.libstatistics.model.BaseEvent#failed(android.content.Context, java.lang.String)
	 */
	@Override
	public void failed(Context context, String exception) {}
}
