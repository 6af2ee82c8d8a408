package com.syvitia.utils;

/**
 * Build switches of the app. The Application sets isDebug and isRelease when its class loads.
 */
public final class AppBuildConfig {
    /** Debug logging and debug-only screens. */
    public static boolean isDebug = false;

    /** A release build: no server switching. */
    public static boolean isRelease = true;

    /** true selects the production addresses in AppUrls, false the test servers. */
    public static boolean useProductionServer = true;
}
