/*
 * File, time and setting helpers for the statistics code. Event counts are appended to an
 * app-private file as id*count+ text by writeFile and read back whole by readFile.
 * mergeEventCounts folds repeated ids so a report carries one total per id. hoursBetween compares
 * two "yyyy-M-d HH:mm:ss" timestamps, and the remaining getters read shared preferences or
 * manifest meta-data, falling back to an empty string.
 */
package com.syvitia.libstatistics.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syvitia.libstatistics.config.StatConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class StatUtils {

	/**
	 * append string to file
	 */
	public static boolean writeFile(Context context, String content, String file) {
		FileOutputStream fos = null;
		boolean isWrite = true;
		try {
			// MODE_APPEND keeps earlier content and creates the file if absent, so repeated
			// flushes pile up until the file is deleted.
			fos = context.openFileOutput(file, Context.MODE_APPEND);
			fos.write(content.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			isWrite = false;
			e.printStackTrace();
		} catch (IOException e) {
			isWrite = false;
			e.printStackTrace();
		}
		return isWrite;
	}

	/**
	 * read string from file
	 * 
	 * @return the file content, or an empty string if it can not be read
	 */
	public static String readFile(Context context, String fileName) {
		FileInputStream fis = null;
		byte[] byteBuffer = new byte[1024];
		int readLen = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String fileString = "";
		try {
			fis = context.openFileInput(fileName);
			// Reads 1024-byte chunks until end of stream, so content of any length is gathered
			// before the bytes are decoded with the platform default charset.
			while ((readLen = fis.read(byteBuffer)) != -1) {
				bos.write(byteBuffer, 0, readLen);
			}
			bos.close();
			fis.close();
			fileString = bos.toString();
			return bos.toString();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
		}
		return fileString;
	}

	private static String TAG = "Utils";

	/**
	 * @param data1
	 *            start time
	 * @param data2
	 *            end time
	 * @return the difference between start time and end time in hours, or -1
	 *         if end time is before start time
	 */
	public static int hoursBetween(String data1, String data2) throws Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		Date date1 = sdf.parse(data1);
		Date date2 = sdf.parse(data2);
		// Two times 90 minutes apart give 5,400,000 ms, which is 1.5 hours and truncates to 1. A
		// parse failure throws to the caller.
		long millisBetween = date2.getTime() - date1.getTime();
		if (millisBetween < 0)
			return -1;
		return (int) ((millisBetween * 1.0) / (3600 * 1000));
	}

	/**
	 * read "IGG_APPKEY" value from Manifest meta-data
	 */
	public static String getAppKey(Context context) {
		String appKey = null;
		if (context == null) {
			return "";
		}

		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null) {
				appKey = ai.metaData.getString(StatConfig.APP_KEY);
				if (appKey == null) {
					if (StatConfig.logEnabled)
						Log.e(TAG,
								"Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
				}
			}
		} catch (Exception e) {
			if (StatConfig.logEnabled) {
				Log.e(TAG,
						"Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
				e.printStackTrace();
			}
		}
		// A null context, an absent key or any exception during lookup all end as the empty
		// string.
		appKey = (appKey == null) ? "" : appKey;
		return appKey;
	}

	/**
	 * merge events
	 * 
	 * @param eventString
	 *            id0*count0+id1*count1+id2*count2.....+idN*countN
	 */
	public static String mergeEventCounts(String eventString) {
		if (eventString == null || eventString.equalsIgnoreCase("")) {
			return "";
		}

		Map<String, Long> eventsMap = new HashMap<String, Long>();
		// For "1001*2+1002*1+1001*3+", split drops the trailing empty part and leaves three
		// pieces, which merge to 1001 totalling 5 and 1002 totalling 1.
		String[] strs = eventString.split("\\+");
		for (String string : strs) {
			String[] idAndCount = string.split("\\*");
			// Pieces without a "*" are skipped. Counts that are not numbers throw inside the try
			// and are silently dropped.
			if (idAndCount != null && idAndCount.length > 1) {
				try {
					long count = Long.parseLong(idAndCount[1]);
					Long oldCount = eventsMap.get(idAndCount[0]);
					if (oldCount == null) {
						eventsMap.put(idAndCount[0], count);
					} else {
						eventsMap.put(idAndCount[0], count + oldCount);
					}
				} catch (Exception e) {
				}
			}

		}

		StringBuilder builder = new StringBuilder();
		// Output order follows HashMap iteration, not input order, for example "1001*5+1002*1" or
		// "1002*1+1001*5".
		for (Map.Entry<String, Long> entry : eventsMap.entrySet()) {
			String eventId = entry.getKey();
			long count = entry.getValue();
			builder.append(eventId).append('*').append(count).append('+');
		}
		if (builder.length() == 0) {
			return "";
		}
		// Removes only the final "+", so the result has no trailing separator.
		return builder.delete(builder.lastIndexOf("+"), builder.length())
				.toString();
	}

	/**
	 * get app id
	 * 
	 * @return AppId
	 */
	public static String getAppId(Context context) {
		// Each getter reads one key from the shared preferences file and returns an empty string
		// when the key has never been stored.
		return SharedPrefsHelper.getString2(context, "app_id", "");
	}

	/**
	 * get report server url
	 * 
	 * @return reportUrl
	 */
	public static String getReportUrl(Context context) {
		return SharedPrefsHelper.getString2(context, "url", "");
	}

	/**
	 * get userId
	 */
	public static String getUserId(Context context) {
		return SharedPrefsHelper.getString2(context, "userId", "");
	}

	/**
	 * get Channel
	 */
	public static String getChannel(Context context) {
		return SharedPrefsHelper.getString2(context, "channel", "");
	}

	/**
	 * get language
	 */
	public static String getLanguage(Context context) {
		return SharedPrefsHelper.getString2(context, "language", "");
	}
	
}
