package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for AppsFlyer's AppsFlyerLib (the AppsFlyer attribution service is not rebuilt here).
 * Tracking calls cannot reach the service, so each one is written to the log; no conversion data
 * ever arrives, so getConversionData throws AttributionIDNotReady and registered listeners are
 * never called.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";

    private static String devKey;
    private static String appUserId;
    private static Map<String, String> conversionData;

    public static synchronized void setAppsFlyerKey(String key) {
        devKey = key;
    }

    public static synchronized void setAppUserId(String id) {
        appUserId = id;
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "launch of " + context.getPackageName() + " (key " + devKey + ", user " + appUserId + ")");
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues + " (user " + appUserId + ")");
    }

    public static synchronized void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
    }

    public static synchronized Map<String, String> getConversionData(Context context) throws AttributionIDNotReady {
        if (conversionData == null) {
            throw new AttributionIDNotReady();
        }
        return conversionData;
    }
}
