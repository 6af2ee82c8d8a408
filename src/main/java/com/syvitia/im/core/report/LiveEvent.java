/*
 * Reports app lifecycle actions: start, end and back. For start and end, isReportImmediately sends
 * at most once per DateUtils.getDate value while logged in, using live_start and live_end, and
 * always sends when there is no account. success stores the date only for a logged-in account, so
 * sends while logged out never use up the daily slot. back is always sent and stores a timestamp
 * in live_back; any other action is not sent immediately.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.model.BaseEvent;
import com.syvitia.utils.DateUtils;

/**
 * 后台活动上报
 *
 */
public final class LiveEvent extends BaseEvent {
    private final String type = "live";
    /**
     * This class keeps its own body field, which getBody caches into.
     */
    private String body;
    public String action;

    @Override
    protected String getBody(Context context) {
        if (TextUtils.isEmpty(body)) {
            StringBuffer sb = new StringBuffer();
            sb.append("type=").append(type).append(";");
            sb.append("action=").append(action).append(";");
            sb.append("time=").append(System.currentTimeMillis()).append(";");
            body = sb.toString();
        }
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        if ("start".equals(action)) {
            // Example: live_start holds today's date and an account exists, so the result is
            // false. With no account the result is true whatever date is stored.
            return !ConfigManager.getInstance().getString("live_start", "").equals(DateUtils.getDate()) || account == null;
        } else if ("end".equals(action)) {
            return !ConfigManager.getInstance().getString("live_end", "").equals(DateUtils.getDate()) || account == null;
        } else if ("back".equals(action)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void success(Context context) {
        // The account is read again here, so login state may differ from when isReportImmediately
        // ran.
        AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        if ("start".equals(action)) {
            // 登录后，当天第一次进入
            if (account != null) {
                ConfigManager.getInstance().putString2("live_start", DateUtils.getDate());
                ConfigManager.getInstance().commitEdits();
            }
        } else if ("end".equals(action)) {
            // 登录后，当天最后一次进入后台
            if (account != null) {
                ConfigManager.getInstance().putString2("live_end", DateUtils.getDate());
                ConfigManager.getInstance().commitEdits();
            }
        } else if ("back".equals(action)) {
            // 保存后台时间戳
            if (account != null) {
                ConfigManager.getInstance().setLongValue("live_back", System.currentTimeMillis());
                ConfigManager.getInstance().commitEdits();
            }
        }
    }

    @Override
    public void failed(Context context, String msg) {
    }
}
