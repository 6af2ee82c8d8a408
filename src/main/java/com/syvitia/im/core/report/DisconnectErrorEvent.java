/*
 * Reports a disconnect as a clientError event with a fixed location of call, errorType common and
 * code disconnect. Callers fill in info and stackTrace. getBody formats every field with the
 * current time into a cached semicolon-separated body. The event is always sent immediately, and
 * success and failure do nothing.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.libstatistics.model.BaseEvent;

/**
 * 下线 原因
 *
 */
public final class DisconnectErrorEvent extends BaseEvent {

    private final String type = "clientError";
    private final String location = "call";
    private final String errorType = "common";
    private final String code = "disconnect";
    public String info;
    public String stackTrace;

    @Override
    protected String getBody(Context context) {
        if (TextUtils.isEmpty(body)) {
            StringBuffer sb = new StringBuffer();
            sb.append("type=").append(type).append(";");
            sb.append("location=").append(location).append(";");
            sb.append("errorType=").append(errorType).append(";");
            sb.append("code=").append(code).append(";");
            // An info or stackTrace left unset appears in the body as the text null.
            sb.append("info=").append(info).append(";");
            sb.append("stack=").append(stackTrace).append(";");
            sb.append("time=").append(System.currentTimeMillis()).append(";");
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
    }

    @Override
    public void failed(Context context, String msg) {
    }
}
