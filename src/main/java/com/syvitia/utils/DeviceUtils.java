/*
 * Reports from the running SDK level whether the API 11 clipboard class exists.
 */
package com.syvitia.utils;

import android.os.Build;

public final class DeviceUtils {
    /** android.content.ClipboardManager replaced android.text.ClipboardManager in API 11. */
    public static boolean hasNewClipboardApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
