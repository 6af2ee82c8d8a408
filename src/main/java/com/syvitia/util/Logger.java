/*
 * Every method is one call to com.syvitia.utils.AppLogger.d, i or e. The several names for each
 * level behave alike, so choosing between d, debug and log changes nothing.
 */
package com.syvitia.util;

import com.syvitia.utils.AppLogger;

/**
 * Log calls of the IM core and the screens. Debug and info lines go through AppLogger.d and
 * AppLogger.i (kept only in debug builds), errors and warnings through AppLogger.e (always kept),
 * so every line also reaches AppLogger's log file. One-argument forms use the tag "link".
 */
public final class Logger {
    /**
     * Also the tag used by AppLogger.info and logInfo in this package and by
     * com.syvitia.logging.Logger.info(msg).
     */
    public static final String TAG = "link";

    public static void d(String msg) {
        AppLogger.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        AppLogger.d(tag, msg);
    }

    public static void debug(String msg) {
        AppLogger.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        AppLogger.d(tag, msg);
    }

    public static void log(String msg) {
        AppLogger.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        AppLogger.d(tag, msg);
    }

    /**
     * i and info are the only info-level methods here, and both need a tag.
     */
    public static void i(String tag, String msg) {
        AppLogger.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        AppLogger.i(tag, msg);
    }

    /**
     * e, error, logError and printError without a tag all log under TAG.
     */
    public static void e(String msg) {
        AppLogger.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        AppLogger.e(tag, msg);
    }

    public static void error(String msg) {
        AppLogger.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        AppLogger.e(tag, msg);
    }

    public static void logError(String msg) {
        AppLogger.e(TAG, msg);
    }

    public static void printError(String msg) {
        AppLogger.e(TAG, msg);
    }

    /**
     * There is no separate warning level: w and warn produce the same line as e.
     */
    public static void w(String tag, String msg) {
        AppLogger.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        AppLogger.e(tag, msg);
    }
}
