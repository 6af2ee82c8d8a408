/*
 * Shared settings: preference file name, manifest meta-data key and debug flag.
 */
package com.syvitia.libstatistics.config;

public final class Config {
    public static String prefsName = "IGG_Agent";
    public static String appKeyMetaName = "IGG_APPKEY";
    public static boolean debug = true;
}
