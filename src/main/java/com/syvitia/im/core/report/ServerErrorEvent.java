/*
 * Batches server error records in the app file server_error.txt and sends the whole file as one
 * clientError event with code -1. getBody appends a line when location is set; the line holds
 * location, the stack inside <VaLuE> markers and the Android release. It then reads the full file
 * back. isReportImmediately sends the first event of each clock hour, tracked by server_err, and
 * otherwise waits for 50 lines. success deletes the file.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.model.BaseEvent;
import com.syvitia.utils.AppLogger;

/**
 * server error
 */
public final class ServerErrorEvent extends BaseEvent {

    private final String type = "clientError";
    private final String errorType = "common";
    private final String code = "-1";
    public String location;
    /**
     * Defaults to empty, so an unset stack appears as empty markers instead of null.
     */
    public String stackTrace = "";
    private String time, sysVersion;

    @Override
    protected String getBody(Context context) {
        if (TextUtils.isEmpty(body)) {
            // With no location, nothing is appended, but the existing file still becomes the body.
            if (!TextUtils.isEmpty(location)) {
                time = String.valueOf(System.currentTimeMillis());
                sysVersion = Build.VERSION.RELEASE;
                StringBuffer sb = new StringBuffer();
                sb.append("type=").append(type).append(";");
                sb.append("location=").append(location).append(";");
                sb.append("errorType=").append(errorType).append(";");
                sb.append("code=").append(code).append(";");
                sb.append("stack=<VaLuE>").append(stackTrace).append("</VaLuE>;");
                sb.append("sysVersion=").append(sysVersion).append(";");
                sb.append("time=").append(time).append(";");
                sb.append("\n");
                StorageUtil.writeAppFile(context, sb.toString(), "server_error.txt");
            }
            body = StorageUtil.readAppFile(context, "server_error.txt");
        }
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        // 每小时首次立即上报，否则积累满50条再上报
        long localTime = ConfigManager.getInstance().getLongValue("server_err", 0);
        long current = System.currentTimeMillis() / 3600000L;
        // The hour slot is stored before sending. Example: of two errors in the same hour, the
        // first sends at once and the second is only added to the file unless it brings the file
        // to 50 lines.
        if (!(localTime != 0 && localTime == current)) {
            ConfigManager.getInstance().setLongValue("server_err", System.currentTimeMillis() / 3600000L);
            ConfigManager.getInstance().commitEdits();
            return true;
        } else {
            // getBody appends this event's record and returns the whole file, so the 50-line count
            // includes the current record.
            String data = getBody(context);
            return !(TextUtils.isEmpty(data) || data.split("\n").length < 50);
        }
    }

    @Override
    public void success(Context context) {
        AppLogger.debugLink("Error: reportServerErr====success");
        context.deleteFile("server_error.txt");
    }

    @Override
    public void failed(Context context, String msg) {
        AppLogger.debugLink("Error: reportServerErr====failed: " + msg);
    }
}
