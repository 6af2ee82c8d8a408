/*
 * Shortcut to DisplayUtil.dpToPx, which rounds to the nearest pixel.
 */
package com.syvitia.utils;

public final class ScreenUtil {
    public static int dpToPx(float dp) {
        return DisplayUtil.dpToPx(dp);
    }
}
