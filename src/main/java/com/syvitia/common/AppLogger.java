/*
 * Passes debug, plain and error messages on to com.syvitia.util.Logger unchanged; only error also
 * has a form that takes a tag.
 */
package com.syvitia.common;

public final class AppLogger {
    public static void debug(String msg) {
        com.syvitia.util.Logger.debug(msg);
    }

    public static void log(String msg) {
        com.syvitia.util.Logger.log(msg);
    }

    public static void error(String msg) {
        com.syvitia.util.Logger.error(msg);
    }

    public static void error(String tag, String msg) {
        com.syvitia.util.Logger.error(tag, msg);
    }
}
