/*
 * Static entry to com.syvitia.utils.AppLogger: setContext and init hand it a context and the log
 * paths, and each log method then maps to exactly one of its calls.
 */
package com.syvitia.util;

import android.content.Context;

import java.io.File;

/**
 * The application's logger: lines go to logcat and to the log file set up by init, through
 * com.syvitia.utils.AppLogger.
 */
public final class AppLogger {
    public static void setContext(Context context) {
        com.syvitia.utils.AppLogger.setContext(context);
    }

    /** Log lines are appended to logDir/logName; full files are rolled over inside logDir. */
    public static void init(String logDir, String logName) {
        // Creates the folder first so the absolute file path handed on below has a parent; an
        // existing folder is fine, and the result of mkdirs is not checked.
        new File(logDir).mkdirs();
        com.syvitia.utils.AppLogger.setLogPaths(logDir, new File(logDir, logName).getAbsolutePath());
    }

    public static void debug(String tag, String msg) {
        com.syvitia.utils.AppLogger.d(tag, msg);
    }

    /**
     * One-argument log and logError go through debugLink and errorLink rather than d and e, while
     * info and logInfo tag their lines with util.Logger.TAG.
     */
    public static void log(String msg) {
        com.syvitia.utils.AppLogger.debugLink(msg);
    }

    public static void log(String tag, String msg) {
        com.syvitia.utils.AppLogger.d(tag, msg);
    }

    public static void info(String msg) {
        com.syvitia.utils.AppLogger.i(Logger.TAG, msg);
    }

    public static void logInfo(String msg) {
        com.syvitia.utils.AppLogger.i(Logger.TAG, msg);
    }

    public static void logError(String msg) {
        com.syvitia.utils.AppLogger.errorLink(msg);
    }
}
