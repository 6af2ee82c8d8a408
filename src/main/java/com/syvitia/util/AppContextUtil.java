/*
 * Context and version lookups from com.syvitia.utils.AppUtils; getAppContext and getContext are
 * the same call, and util.AppUtils offers the same getAppContext and getVersionCode.
 */
package com.syvitia.util;

import android.content.Context;

public final class AppContextUtil {
    public static Context getAppContext(Context context) {
        return com.syvitia.utils.AppUtils.getAppContext(context);
    }

    public static Context getContext(Context context) {
        return com.syvitia.utils.AppUtils.getAppContext(context);
    }

    public static int getVersionCode(Context context) {
        return com.syvitia.utils.AppUtils.getVersionCode(context);
    }
}
