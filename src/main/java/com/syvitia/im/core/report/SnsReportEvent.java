/*
 * Sends a report about an SNS item immediately and passes the outcome to an optional Callback.
 * getBody formats reason, snsId and the current time into a cached body. success and failed call
 * the callback when one is set, and failed also logs the message.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.libstatistics.model.BaseEvent;
import com.syvitia.utils.AppLogger;

public final class SnsReportEvent extends BaseEvent {

    private final String type = "reportSns";
    public String snsId;
    public String reason;
    public String time;
    /**
     * May stay null; both outcome methods check it before use.
     */
    public Callback callback;

    @Override
    protected String getBody(Context context) {
        if (TextUtils.isEmpty(body)) {
            time = String.valueOf(System.currentTimeMillis());
            StringBuffer sb = new StringBuffer();
            sb.append("type=").append(type).append(";");
            sb.append("reason=").append(reason).append(";");
            sb.append("snsId=").append(snsId).append(";");
            sb.append("time=").append(time).append(";");
            body = sb.toString();
        }
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    public void success(Context context) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void failed(Context context, String msg) {
        AppLogger.logDebug("TagReportSns", "fail : " + msg);
        if (callback != null) {
            callback.onFailed(msg);
        }
    }

    /**
     * Outcome listener; onFailed receives the same message that failed gets.
     */
    public interface Callback {
        void onSuccess();

        void onFailed(String errorMsg);
    }
}
