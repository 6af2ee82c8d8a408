/*
 * Builds a channel-source report for the statistics library. getBody formats the type,
 * sourceChannel and current time into a semicolon-separated body and caches it. The event always
 * asks for an immediate send, and success sets the is_report_channel flag in ConfigManager.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.model.BaseEvent;

/**
 * 渠道来源
 *
 */
public final class ChannelEvent extends BaseEvent {
    private final String type = "channel";
    public String sourceChannel;

    @Override
    protected String getBody(Context context) {
        // The body is built only once; later calls return the cached string, so the time field
        // keeps the first call's timestamp. An unset sourceChannel is written as the text null.
        if (TextUtils.isEmpty(body)) {
            StringBuffer sb = new StringBuffer();
            sb.append("type=").append(type).append(";");
            sb.append("from=").append(sourceChannel).append(";");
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
        ConfigManager.getInstance().putBoolean2("is_report_channel", true);
        ConfigManager.getInstance().applyEdits();
    }

    @Override
    public void failed(Context context, String msg) {
    }
}
