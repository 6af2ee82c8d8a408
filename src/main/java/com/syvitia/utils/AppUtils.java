/*
 * Answers app-wide questions from a Context: the application context, the name of the running
 * process, the installed package's version, whether another package is installed, and a formatted
 * current time. getAppContext also stores the context it returns in appContext, for callers that
 * hold none; NetworkUtils.isWifi reads it. Every other call asks the platform anew, and only the
 * context is kept between calls.
 */
package com.syvitia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Application level information: the application context, process name and package version.
 */
public final class AppUtils {
    /** The application context, kept from the first call that hands one in. */
    static Context appContext;

    /**
     * Returns the application context of the given context and keeps it for the helpers that take
     * no context.
     */
    public static Context getAppContext(Context context) {
        // With no context, this returns whatever an earlier call stored, which is null until some
        // call passed one in.
        if (context == null) {
            return appContext;
        }
        Context app = context.getApplicationContext();
        // getApplicationContext can return null, so the given context itself is kept instead.
        if (app == null) {
            app = context;
        }
        // Every call with a context overwrites the stored one.
        appContext = app;
        return app;
    }

    public static Context getApplicationContext(Context context) {
        return getAppContext(context);
    }

    /**
     * Name of the process this code runs in, or null when the activity manager does not list it.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // The current process is found by matching its pid among the running app
                    // processes.
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return null;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package details; a package that is not found gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** versionCode of the installed package, 0 when it can't be read. */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** versionName of the installed package, "" when it can't be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Finding the package at all means it is installed; only NameNotFoundException means
            // it is not.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * When the session was taken over, for the "logged in elsewhere" notice: the local time now.
     */
    public static String getForceCloseInfo() {
        // Formatted in the device's default time zone and locale, to the minute.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
