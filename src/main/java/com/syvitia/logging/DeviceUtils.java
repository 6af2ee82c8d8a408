/*
 * Static shortcuts for network, storage and platform-version checks. Each passes straight to
 * com.syvitia.utils.NetworkUtils, except hasHoneycombMr1, which reads Build.VERSION.SDK_INT
 * itself. Several pairs are one call and always return the same value: isNetworkAvailable and
 * isNetworkConnected, isSdCardAvailable and isSdCardMounted, hasHoneycomb and
 * isClipboardAvailable.
 */
package com.syvitia.logging;

import android.content.Context;

import com.syvitia.utils.NetworkUtils;

public final class DeviceUtils {
    /**
     * Codes are those listed in com.syvitia.util.DeviceUtils, from 0 for none up to 5 for other.
     */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static String getSdCardPath(Context context) {
        return NetworkUtils.getStoragePath(context);
    }

    public static boolean isSdCardAvailable() {
        return NetworkUtils.isSdCardMounted();
    }

    public static boolean isSdCardMounted() {
        return NetworkUtils.isSdCardMounted();
    }

    /** At least sizeKb kilobytes free where the app stores its files. */
    public static boolean hasEnoughSpace(long sizeKb) {
        return NetworkUtils.hasFreeSpace(sizeKb);
    }

    public static boolean hasHoneycomb() {
        return NetworkUtils.hasHoneycomb();
    }

    /**
     * True on API level 12 and later; the only check here not taken from NetworkUtils.
     */
    public static boolean hasHoneycombMr1() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isClipboardAvailable() {
        return NetworkUtils.hasHoneycomb();
    }

    public static boolean supportsThreadPoolExecutor() {
        return NetworkUtils.supportsExecutor();
    }
}
