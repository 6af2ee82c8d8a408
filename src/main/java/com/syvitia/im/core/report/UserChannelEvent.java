/*
 * Reports the source channel with the same body layout as ChannelEvent, always sent immediately.
 * success records a per-user flag: is_report_channel joined with the current account's user name,
 * so each account has its own flag.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.model.BaseEvent;

/**
 * 渠道来源上报
 */
public final class UserChannelEvent extends BaseEvent {

    private final String type = "channel";
    public String sourceChannel;

    @Override
    protected String getBody(Context context) {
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
        // Needs getAccountInfo to return an account when success runs. The name is appended with
        // no separator; for example, user u1 gives is_report_channelu1.
        String userName = ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getUserName();
        String IS_REPORT_CHANNEL_KEY = "is_report_channel" + userName;

        ConfigManager.getInstance().putBoolean2(IS_REPORT_CHANNEL_KEY, true);
        ConfigManager.getInstance().applyEdits();
    }

    @Override
    public void failed(Context context, String msg) {
    }
}
