/*
 * Thin wrappers over the one private preferences file named by StatConfig.prefsName. Each call
 * fetches the preferences again, and each write ends in commit, so the value is stored before the
 * method returns.
 */
package com.syvitia.libstatistics.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.libstatistics.config.StatConfig;

/**
 * SharedPreferences helper class
 */
public final class SharedPrefsHelper {
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(StatConfig.prefsName,
				Context.MODE_PRIVATE);
	}

	public static String getString2(Context context, String key,
			String defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread and returns only when the change is
		// saved.
		editor.commit();
	}

	public static Integer getInt2(Context context, String key, int defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Removing a key that is not stored changes nothing, and later reads of that key get the
	 * caller's default.
	 */
	public static void remove(Context context, String key) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
	
}
