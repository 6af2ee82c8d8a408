/*
 * Uploads the accumulated event counts at most about once per 24 hours. isReportImmediately reads
 * and merges the event file and decides using the date stored under "collect_event_date". getBody
 * formats the merged counts, and success records the send date and deletes the file, so unsent
 * counts keep accumulating in it.
 */
package com.syvitia.libstatistics.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.libstatistics.util.SharedPrefs;
import com.syvitia.libstatistics.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ClickReport extends Report {
	public String date;
	public String time;
	public String count;
	public final String type = "click";

	@Override
	public final boolean isReportImmediately(Context context) {
		String content = "";
		try {
			content = Utils.readFile(context, "EVENT_PATH.txt");
			// Merged form such as "a*5+b*1"; if reading fails count keeps its earlier value, null
			// on a fresh instance, which skips the upload.
			count = Utils.mergeEventCounts(content);
		} catch (Exception e) {
			Logger.logError("ClickEvent , content = " + content
					+ " ; e.getMessage = " + e.getMessage());
		}
		if (!TextUtils.isEmpty(count)) {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
			this.date = formatter.format(date);
			time = String.valueOf(System.currentTimeMillis());
			String old_time = SharedPrefs.getString2(
					context, "collect_event_date", "");

			// The force flag is consumed here, before any time check.
			if (StatisticsAgent.getInstance().forceReport) {
				StatisticsAgent.getInstance().forceReport = false;
				return true;
			}

			// An empty or unparsable stored date throws, which stores now as the start date and
			// waits; a clock behind the stored date gives -1 and also restarts the window from
			// now.
			try {
				int hours_interval = Utils
						.hoursBetween(old_time, this.date);
				if (hours_interval >= 0) {
					// For example stored 2012-12-8 18:00:00 and now 2012-12-9 17:59:59 gives 23,
					// so nothing is sent yet.
					return hours_interval >= 24;
				}
			} catch (Exception e) {
				SharedPrefs.remove(context, "collect_event_date");
				SharedPrefs.putString(context, "collect_event_date",
						this.date);
				return false;
			}
			SharedPrefs.putString(context,
					"collect_event_date", this.date);
		}
		return false;
	}

	@Override
	public final void success(Context context) {
		SharedPrefs.putString(context, "collect_event_date", date);
		context.deleteFile("EVENT_PATH.txt");
	}

	@Override
	public final void failed(Context context, String errorMessage) {
	}

	@Override
	public final String getBody(Context context) {
		// Built once per instance; report assigns the result back to body.
		if (TextUtils.isEmpty(body)) {
			time = String.valueOf(System.currentTimeMillis());

			StringBuilder builder = new StringBuilder();
			builder.append("type=click;");
			builder.append("count=").append(count).append(";");
			builder.append("date=")
					.append(new SimpleDateFormat("yyyyMMdd").format(new Date(
							System.currentTimeMillis()))).append(";");
			builder.append("time=").append(time).append(";");
			body = builder.toString();
		}
		return body;
	}
}
