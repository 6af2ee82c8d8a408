/*
 * Reports whether the SD card is mounted, through NetworkUtils.isSdCardMounted.
 */
package com.syvitia.util;

import com.syvitia.utils.NetworkUtils;

public final class StorageUtils {
    public static boolean isSdCardAvailable() {
        return NetworkUtils.isSdCardMounted();
    }
}
