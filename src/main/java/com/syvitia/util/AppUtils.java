/*
 * Process name, app context, version code and screen width, each from one call to
 * com.syvitia.utils.AppUtils or DisplayUtil.
 */
package com.syvitia.util;

import android.content.Context;

import com.syvitia.utils.DisplayUtil;

public final class AppUtils {
    public static Context getAppContext(Context context) {
        return com.syvitia.utils.AppUtils.getAppContext(context);
    }

    /**
     * Returns the result of utils getCurProcessName unchanged.
     */
    public static String getProcessName(Context context) {
        return com.syvitia.utils.AppUtils.getCurProcessName(context);
    }

    public static int getVersionCode(Context context) {
        return com.syvitia.utils.AppUtils.getVersionCode(context);
    }

    /**
     * Same value as ScreenUtil.getScreenWidth in this package.
     */
    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth();
    }
}
