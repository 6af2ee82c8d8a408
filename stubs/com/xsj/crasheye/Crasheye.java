package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Crasheye's crash reporter (the Crasheye service is not rebuilt here): an uncaught
 * exception is written to the log with the app key, then handed to the handler that was there
 * before.
 */
public final class Crasheye {
    private static boolean installed;

    private Crasheye() {
    }

    /**
     * Only Java exceptions are caught and nothing is sent; Crasheye's own handler also catches
     * native crashes and reports them to its service.
     */
    public static synchronized void initWithNativeHandle(Context context, final String appKey) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("Crasheye", "crash in " + thread.getName() + " (app key " + appKey + ")", ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
