/*
 * Forwards a tagged log line to com.syvitia.util.Logger.log, which logs it at debug level.
 */
package com.syvitia.logging;

public final class AppLogger {
    public static void log(String tag, String msg) {
        com.syvitia.util.Logger.log(tag, msg);
    }
}
