/*
 * Gives screen sizes in pixels and converts dp, mostly through com.syvitia.utils.DisplayUtil;
 * dp2px and dpToPx make the same call.
 */
package com.syvitia.common;

import android.app.Activity;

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

    /** Height of the screen the activity is shown on, in pixels. */
    public static int getScreenHeight(Activity activity) {
        // Unlike getScreenWidth, this needs an activity and reads that activity's display metrics.
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        return DisplayUtil.getStatusBarHeight();
    }
}
