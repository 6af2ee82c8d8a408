/*
 * Reports NetworkUtils.hasHoneycomb, the same check as VersionUtils.isHoneycombOrLater.
 */
package com.syvitia.util;

import com.syvitia.utils.NetworkUtils;

public final class VersionUtil {
    public static boolean hasHoneycomb() {
        return NetworkUtils.hasHoneycomb();
    }
}
