/*
 * Answers whether the device runs Honeycomb or later by asking NetworkUtils.
 */
package com.syvitia.common;

import com.syvitia.utils.NetworkUtils;

public final class ActivityUtil {
    public static boolean isAboveHoneycomb() {
        return NetworkUtils.hasHoneycomb();
    }
}
