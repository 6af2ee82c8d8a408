/*
 * Shortcut to NetworkUtils.getNetType, the network type code of the moment.
 */
package com.syvitia.utils;

import android.content.Context;

public final class NetworkUtil {
    public static int getNetType(Context context) {
        return NetworkUtils.getNetType(context);
    }
}
