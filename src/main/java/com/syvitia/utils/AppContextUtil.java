/*
 * Shortcut to AppUtils.getAppContext, which also keeps the context it returns.
 */
package com.syvitia.utils;

import android.content.Context;

public final class AppContextUtil {
    public static Context getAppContext(Context context) {
        return AppUtils.getAppContext(context);
    }
}
