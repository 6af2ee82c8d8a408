/*
 * Reports the crash log stored at StorageUtil's log file path as one clientError event of
 * errorType fall. reportCrash reads that file and hands a new event to StatisticsAgent only when
 * there is text. getBody wraps the text in <VaLuE> markers, caches it and logs it.
 * isReportImmediately allows an immediate send at most once per clock hour through the
 * crash_upload setting. success deletes the log file so the same text is not sent again.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.libstatistics.model.BaseEvent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;

/**
 * 崩溃日志上报
 */
public final class CrashReportEvent extends BaseEvent {

    private final String type = "clientError";
    private String time;
    public String stackTrace;
    private final String errorType = "fall";

    @Override
    protected String getBody(Context context) {
        if (TextUtils.isEmpty(body)) {
            time = String.valueOf(System.currentTimeMillis());
            StringBuffer sb = new StringBuffer();
            sb.append("type=").append(type).append(";");
            sb.append("errorType=").append(errorType).append(";");
            // The markers delimit the stack text, which can itself contain ';' or line breaks that
            // would otherwise mix with the key=value; layout.
            sb.append("stack=<VaLuE>").append(stackTrace).append("</VaLuE>;");
            sb.append("time=").append(time).append(";");
            sb.append("\r\n");
            body = sb.toString();
            AppLogger.errorLink("Error: reportCrash, " + body);
        }
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        // 每小时最多上报一次
        long localTime = ConfigManager.getInstance().getLongValue("crash_upload", 0);
        // Hour bucket since the epoch: for example, 7,200,000 ms gives 2. A stored value equal to
        // the current bucket means this hour's immediate send is already used.
        long current = System.currentTimeMillis() / 3600000L;
        if (!(localTime != 0 && localTime == current)) {
            // The hour slot is claimed before the send happens, so a failed upload still blocks
            // another immediate send until the next hour.
            ConfigManager.getInstance().setLongValue("crash_upload", System.currentTimeMillis() / 3600000L);
            ConfigManager.getInstance().commitEdits();
            AppLogger.debugLink("Error: reportCrash, isReportImmediately == true");
            return true;
        } else {
            AppLogger.debugLink("Error: reportCrash, isReportImmediately == false");
            return false;
        }
    }

    @Override
    public void success(Context context) {
        AppLogger.debugLink("Error: reportCrash====success");
        FileUtils.deleteFileOrDir(StorageUtil.getLogFilePath(context));
    }

    @Override
    public void failed(Context context, String msg) {
        AppLogger.debugLink("Error: reportCrash====failed");
    }

    public static void reportCrash(Context context) {
        CrashReportEvent ev = new CrashReportEvent();
        // The event is created from the log file's text, and nothing is sent when that text is
        // empty.
        ev.stackTrace = StorageUtil.readTextFile(StorageUtil.getLogFilePath(context));
        if (!TextUtils.isEmpty(ev.stackTrace)) {
            StatisticsAgent.getInstance().onEvent(ev);
        }
    }
}
