/*
 * Callable that calls AppEventsLogger.activateApp with the stored context and returns null. Any
 * Throwable from that call is logged under the "Fb" tag rather than propagated, so a failure there
 * does not escape call.
 */
package com.syvitia.android.linkmessenger.analytics;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.syvitia.utils.AppLogger;

import java.util.concurrent.Callable;

public final class FacebookInitTask implements Callable {

    final Context context;

    public FacebookInitTask(Context context) {
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        return initFacebookSdk();
    }

    private Void initFacebookSdk() throws Exception {
        try {
            AppEventsLogger.activateApp(context);
        } catch(Throwable th) {
            AppLogger.logError("Fb", th.toString());
        }

        return null;
    }
}
