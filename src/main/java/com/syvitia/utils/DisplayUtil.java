/*
 * Sizes and conversions here read the system display metrics from Resources.getSystem(), not an
 * activity's resources, so they do not follow a per-app or per-window configuration.
 */
package com.syvitia.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp/px conversion, from the display metrics of the device.
 */
public final class DisplayUtil {
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** "width*height" in pixels, for example "1080*1920". */
    public static String getScreenSize() {
        return getScreenWidth() + "*" + getScreenHeight();
    }

    /** Height of the visible part of the activity's window, below the status bar. */
    public static int getDisplayHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = rect.bottom - rect.top;
        // Before the window is laid out the visible frame can be empty, so the height then falls
        // back to the screen height minus the status bar.
        return height > 0 ? height : getScreenHeight() - getStatusBarHeight();
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The framework dimension id is 0 when it is absent, and the status bar then counts as 0
        // pixels.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 +
        // 0.5, giving 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    /** pixels to dp, rounded to the nearest dp. */
    public static int px2dp(float px) {
        // 100 px at density 3 is 33.3 + 0.5, which the cast turns into 33.
        return (int) (px / metrics().density + 0.5f);
    }
}
