/*
 * Background task that registers a ChannelConversionListener with AppsFlyer using the stored
 * application context, then returns null; the reporting itself happens later, in the listener's
 * callback.
 */
package com.syvitia.android.linkmessenger.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;

public final class ChannelTrackingTask extends DefaultAsyncResultThread {

    final Context appContext;

    public ChannelTrackingTask(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public Object computeResult(Object taskExecuteResult) {
        AppsFlyerLib.registerConversionListener(appContext, new ChannelConversionListener(this));
        return null;
    }
}
