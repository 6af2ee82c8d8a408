/*
 * Sends a report string as the body of a POST request to a given URL and returns the server's
 * reply, counting each attempt in the stored report total. With no network it returns an empty
 * string before counting anything. Otherwise any reply other than "ok" (case ignored) ends in an
 * exception.
 */
package com.syvitia.libstatistics.report;

import android.content.Context;
import android.util.Log;

import com.syvitia.utils.AppLogger;
import com.syvitia.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP request implementation to report the events
 *
 */
public final class HttpPoster {
	private static String TAG = "HttpUitlity";
	
	/**
	 * send request to remote server
	 * @return the server response, or an empty string without network
	 * @throws Exception if the response is not "ok"
	 */
	public static String post(Context context,String content, String url) throws Exception {
	    // Network type 0 means no connection here, so nothing is sent and the attempt is not
	    // counted.
	    if (NetworkUtils.getNetworkType(context) == 0) {
	    	return "";
	    }
		OutputStreamWriter out = null;
		BufferedReader reader = null;
		String result = null;
		AppLogger.logDebug(TAG, content);
		// Counted before connecting, so attempts that fail to connect still raise the total.
		ReportCounter.getInstance().incrementReportNumber(context);
		try {
			URL realUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			conn.setUseCaches(false);
			out = new OutputStreamWriter(conn.getOutputStream());
			
			out.write(content);
			out.flush();
			StringBuffer sb = new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String str;
			// readLine drops line breaks, so a reply spread over several lines is compared as one
			// joined string.
			while ((str = reader.readLine()) != null) {
				sb.append(str);
			}
			result = sb.toString();
		} finally {
			if (out != null) {
				out.close();
			}
			if (reader != null) {
				reader.close();
			}
		}
		if (!"ok".equalsIgnoreCase(result)) {
			throw new Exception("respone != ok");
		}
		Log.v(TAG, result);
		return result;
	}
}
