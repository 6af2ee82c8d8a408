/*
 * Activity state check, plus a pass-through of NetworkUtils.supportsExecutor.
 */
package com.syvitia.util;

import android.app.Activity;

import com.syvitia.utils.NetworkUtils;

public final class ActivityUtil {
    /** The activity exists and is neither finishing nor destroyed. */
    public static boolean isActivityValid(Activity activity) {
        // A null activity returns false before either state method is called.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean supportsExecutor() {
        return NetworkUtils.supportsExecutor();
    }
}
