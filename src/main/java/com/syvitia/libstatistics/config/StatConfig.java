package com.syvitia.libstatistics.config;

/**
 * Mutable static settings read by the storage and logging code.
 */
public final class StatConfig {
	/**
	 * Name of the shared preferences file.
	 */
	public static String prefsName = "IGG_Agent";
	
	/**
	 * Meta-data name that getAppKey looks up in the manifest.
	 */
	public static String APP_KEY = "IGG_APPKEY";
	
	/**
	 * Flag to control whether to print debug log or not.
	 */
    public static boolean logEnabled = true;

}
