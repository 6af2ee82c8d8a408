/*
 * Holds the application context and builds app-private folder paths from it, creating each folder
 * on request; it also formats device ids. setContext must run before any folder getter, because
 * dir reads the stored context.
 */
package com.syvitia.app.common.env;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.utils.NetworkUtils;

import java.io.File;

/**
 * The application's own directories, under the files directory of the application context, and
 * its device id.
 */
public final class AppEnv {
    private static Context appContext;

    /**
     * Kept as given, and handed on to StorageUtil: the Application calls this from its
     * constructor, before it has a base context.
     */
    public static void setContext(Context context) {
        appContext = context;
        StorageUtil.setContext(context);
    }

    /** The folder name under the files directory, created when missing. */
    private static String dir(String name) {
        // appContext is null until setContext has run, and this line would then throw a
        // NullPointerException.
        File dir = new File(appContext.getFilesDir(), name);
        // Existing folders are left as they are; mkdirs also creates any missing parents, such as
        // cache for the portrait and image folders.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getLogDir() {
        return dir("log");
    }

    /** File name of the running log inside getLogDir. */
    public static String getLogName() {
        return "log.txt";
    }

    public static String getPortraitCacheDir() {
        return dir("cache" + File.separator + "portrait");
    }

    public static String getImageCacheDir() {
        return dir("cache" + File.separator + "image");
    }

    public static String getDeviceId(Context context) {
        return NetworkUtils.getDeviceId(context);
    }

    /**
     * The id as reported: trimmed and lower case. Null for no id, and "" for one made of zeros
     * only, the id of a device that has none.
     */
    public static String formatDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        // For example, " AB12Cd " becomes "ab12cd".
        String id = deviceId.trim().toLowerCase();
        // Removing every '0' and testing for emptiness detects ids made only of zeros; "a0b"
        // becomes "ab" for the test but is returned whole.
        return id.replace("0", "").isEmpty() ? "" : id;
    }
}
