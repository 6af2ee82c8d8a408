/*
 * Keeps two totals in shared preferences, report attempts and report failures, and formats them as
 * the same id*count+ text that event reports use. Each increment reads the stored value, adds one
 * and commits it, so the totals survive restarts. The singleton holds no state, because every
 * member that touches the totals is static.
 */
package com.syvitia.libstatistics.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.libstatistics.storage.SharedPrefsHelper;

/**
 * Statistics the number of events that needs to be reported
 */
public final class ReportCounter {
	private static ReportCounter instance = new ReportCounter();
	
	/**
	 * get ReportCounter instance
	 */
	public synchronized static ReportCounter getInstance() {
		return instance;
	}
	
	private ReportCounter() {}
	
	/**
	 * Reading the number of reported events
	 * @return ReportCount
	 */
    public static String getReportCountString(Context context) {
        int reported = SharedPrefsHelper.getInt2(context, "report_number", 0);
        int failed = SharedPrefsHelper.getInt2(context, "report_fail_number", 0);

        StringBuffer reportMessage = new StringBuffer();
        StringBuffer failedMessage = new StringBuffer();
        
        // A zero total is left out. For example, 3 attempts and 0 failures give "09000001*3+",
        // while 3 and 1 give "09000001*3+09000002*1+".
        if (reported != 0) {
        	reportMessage.append("09000001*");
        	reportMessage.append(reported);
        }
        
        if (failed != 0) {
        	failedMessage.append("09000002*");
        	failedMessage.append(failed);
        }
        
        // Failures are joined only when attempts are also non-zero, so 0 attempts and 2 failures
        // give just "+".
        if (!TextUtils.isEmpty(reportMessage) && !TextUtils.isEmpty(failedMessage)) {
        	reportMessage.append("+");
        	reportMessage.append(failedMessage);
        }
        
        // The trailing "+" is always added, so both totals at zero give "+".
        return reportMessage.append("+").toString();
    }
	
	/**
	 * Totally reported report counter plus 1
	 */
	public static void incrementReportNumber(Context context) {
		int reportCount=SharedPrefsHelper.getInt2(context, "report_number",0) + 1;
		SharedPrefsHelper.putInt(context, "report_number", reportCount);
	}
	
	/**
	 * report fail,fail count plus 1.
	 */
	public static void incrementFailNumber(Context context) {
		int failCount=SharedPrefsHelper.getInt2(context, "report_fail_number", 0) + 1;
		SharedPrefsHelper.putInt(context, "report_fail_number", failCount);
	}
}
