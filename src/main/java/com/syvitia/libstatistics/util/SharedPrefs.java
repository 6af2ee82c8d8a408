/*
 * Thin wrappers over one private preferences file named by Config.prefsName. Every write uses
 * commit, which saves synchronously, so a later read in the same process sees the value.
 */
package com.syvitia.libstatistics.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.libstatistics.config.Config;

public final class SharedPrefs {
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(Config.prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns defaultValue when the key is absent.
	 */
	public static String getString2(Context context, String key, String defaultValue) {
		SharedPreferences pref = getPrefs(context);
		return pref.getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static Integer getInt2(Context context, String key, int defaultValue) {
		SharedPreferences pref = getPrefs(context);
		return pref.getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void remove(Context context, String key) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.remove(key);
		editor.commit();
	}
}
