/*
 * Collects client error records in the app file client_error.txt and sends the whole file as one
 * body. getBody appends a line for the current event when location is set, then reads the full
 * file back. isReportImmediately sends once the file holds at least 50 lines, except for network
 * errors. success deletes the file so the next batch starts empty.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.libstatistics.model.BaseEvent;

/**
 * 请求异常原因,临时保存在文件里
 *
 */
public final class ClientErrorFileEvent extends BaseEvent {

    public final String type = "clientError";
    public String errorType;
    public String location;
    public int code;
    public String info;
    public String stackTrace;
    public String time;

    @Override
    protected String getBody(Context context) {
        if (TextUtils.isEmpty(body)) {
            // With no location, nothing is appended, but the existing file content still becomes
            // the body.
            if (!TextUtils.isEmpty(location)) {
                time = String.valueOf(System.currentTimeMillis());
                StringBuffer sb = new StringBuffer();
                sb.append("type=").append(type).append(";");
                sb.append("location=").append(location).append(";");
                sb.append("errorType=").append(errorType).append(";");
                sb.append("code=").append(code).append(";");
                sb.append("info=").append(info).append(";");
                sb.append("stack=").append(stackTrace).append(";");
                sb.append("time=").append(time).append(";");
                sb.append("\n");
                StorageUtil.writeAppFile(context, sb.toString(), "client_error.txt");
            }
            // The body is the whole accumulated file, not just this event's line.
            body = StorageUtil.readAppFile(context, "client_error.txt");
        }
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        // errorType must be set before this runs, because calling equals on a null value throws.
        // Network errors return before getBody is called here.
        if (errorType.equals("network")) {
            return false;
        }
        String data = getBody(context);
        // split drops the trailing empty piece after the final newline, so the count equals the
        // number of records. For example, 49 earlier lines plus this one gives 50, and the event
        // is sent; 49 in total waits.
        if (!TextUtils.isEmpty(data) && data.split("\n").length >= 50) {
            return true;
        }
        return false;
    }

    @Override
    public void success(Context context) {
        context.deleteFile("client_error.txt");
    }

    @Override
    public void failed(Context context, String msg) {
    }
}
