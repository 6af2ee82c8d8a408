/*
 * Network type code and its name from com.syvitia.utils.NetworkUtils; getNetworkType and
 * getNetType return the same code, 0 to 5 as listed in DeviceUtils.
 */
package com.syvitia.util;

import android.content.Context;

public final class NetworkUtils {
    public static int getNetworkType(Context context) {
        return com.syvitia.utils.NetworkUtils.getNetworkType(context);
    }

    public static int getNetType(Context context) {
        return com.syvitia.utils.NetworkUtils.getNetworkType(context);
    }

    public static String getNetTypeName(int type) {
        return com.syvitia.utils.NetworkUtils.getNetworkTypeName(type);
    }
}
