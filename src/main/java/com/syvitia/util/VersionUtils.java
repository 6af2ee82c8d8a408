/*
 * Reports NetworkUtils.hasHoneycomb, the same check as VersionUtil.hasHoneycomb.
 */
package com.syvitia.util;

import com.syvitia.utils.NetworkUtils;

public final class VersionUtils {
    public static boolean isHoneycombOrLater() {
        return NetworkUtils.hasHoneycomb();
    }
}
