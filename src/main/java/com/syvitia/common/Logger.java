/*
 * Passes debug and log messages with a tag, and error messages with or without a tag, to
 * com.syvitia.util.Logger. Unlike AppLogger, debug and log here require a tag.
 */
package com.syvitia.common;

public final class Logger {
    public static void debug(String tag, String msg) {
        com.syvitia.util.Logger.debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        com.syvitia.util.Logger.log(tag, msg);
    }

    public static void error(String msg) {
        com.syvitia.util.Logger.error(msg);
    }

    public static void error(String tag, String msg) {
        com.syvitia.util.Logger.error(tag, msg);
    }
}
