/*
 * Logs the report type of its ReportCallable whenever a reply arrives, whether or not error is 0.
 * It does not read the reply or touch the view.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.storage.CallbackBase;
import com.syvitia.utils.AppLogger;

/** 上报信息 */
final class ReportCallback extends CallbackBase<Object> {
    final ReportCallable callable;

    ReportCallback(ReportCallable reportcallable, ListenerRegistry listenerregistry) {
    	super(listenerregistry);
        callable = reportcallable;
    }

    @Override
    public void onResult(int error, Object data) {
        AppLogger.logDebug("11111111111", "getVoipReport:" + callable.reportType);
    }
}
