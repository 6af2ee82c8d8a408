/*
 * Logging entry points that pass each call to com.syvitia.util.Logger. There, d, debug, log and
 * print reach debug level, while e, error and printError reach error level.
 */
package com.syvitia.logging;

public final class Logger {
    public static void d(String tag, String msg) {
        com.syvitia.util.Logger.d(tag, msg);
    }

    public static void debug(String msg) {
        com.syvitia.util.Logger.debug(msg);
    }

    public static void debug(String tag, String msg) {
        com.syvitia.util.Logger.debug(tag, msg);
    }

    /**
     * Supplies util.Logger.TAG itself, since util.Logger has no one-argument info.
     */
    public static void info(String msg) {
        com.syvitia.util.Logger.info(com.syvitia.util.Logger.TAG, msg);
    }

    public static void info(String tag, String msg) {
        com.syvitia.util.Logger.info(tag, msg);
    }

    public static void log(String tag, String msg) {
        com.syvitia.util.Logger.log(tag, msg);
    }

    /**
     * Unlike log, print takes no tag and so logs under util.Logger.TAG at debug level.
     */
    public static void print(String msg) {
        com.syvitia.util.Logger.log(msg);
    }

    public static void e(String tag, String msg) {
        com.syvitia.util.Logger.e(tag, msg);
    }

    public static void error(String msg) {
        com.syvitia.util.Logger.error(msg);
    }

    public static void error(String tag, String msg) {
        com.syvitia.util.Logger.error(tag, msg);
    }

    public static void printError(String msg) {
        com.syvitia.util.Logger.printError(msg);
    }
}
