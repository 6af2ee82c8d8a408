/*
 * Pixel conversion and screen size from DisplayUtil; dp2px and dpToPx are one call that returns
 * whole pixels for a dp value, and the screen getters return DisplayUtil's values unchanged.
 */
package com.syvitia.logging;

import com.syvitia.utils.DisplayUtil;

public final class ScreenUtil {
    public static int dp2px(float dp) {
        return DisplayUtil.dpToPx(dp);
    }

    public static int dpToPx(float dp) {
        return DisplayUtil.dpToPx(dp);
    }

    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DisplayUtil.getScreenHeight();
    }
}
