/*
 * Answers questions about the device: its Android level, whether a network can be reached, and
 * whether its screen is tablet-sized.
 */
package com.syvitia.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.syvitia.utils.NetworkUtils;

public final class DeviceUtils {
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** A tablet: the shorter screen side is at least 600dp. */
    public static boolean isPad() {
        // The 600 bound is inclusive: a smallest width of 600dp gives true and 599dp gives false.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
