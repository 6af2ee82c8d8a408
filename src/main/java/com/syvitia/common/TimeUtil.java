/*
 * Gets the device id from NetworkUtils, handing it the context that AppUtils.getAppContext returns
 * when called with null.
 */
package com.syvitia.common;

import com.syvitia.utils.AppUtils;
import com.syvitia.utils.NetworkUtils;

public final class TimeUtil {
    /** The device id, on the application context known to AppUtils. */
    public static String getDeviceId() {
        return NetworkUtils.getDeviceId(AppUtils.getAppContext(null));
    }
}
