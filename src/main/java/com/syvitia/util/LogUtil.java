/*
 * Both methods pass to Logger in this package, which logs them at debug level.
 */
package com.syvitia.util;

public final class LogUtil {
    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
