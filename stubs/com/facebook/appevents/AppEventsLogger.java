package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (the Facebook service is not rebuilt here): app
 * events cannot be sent, so each one is written to the log instead.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context == null ? "" : context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + (context == null ? "" : context.getPackageName()));
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, packageName + " " + eventName + " " + parameters);
    }
}
