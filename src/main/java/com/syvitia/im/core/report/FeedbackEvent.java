/*
 * Sends user feedback immediately. getBody builds a body from about, the attachedFile reference
 * and content only when about is set. success removes the temporary feedback directory and
 * feedbacktemp.zip in the app directory, while failed only logs the message under TagFeedback.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.libstatistics.model.BaseEvent;
import com.syvitia.utils.AppLogger;

/**
 * 反馈意见
 *
 */
public class FeedbackEvent extends BaseEvent {

    public final String type = "feedback";
    public String about;
    public String attachedFile;
    public String content;
    public String time;

    @Override
    protected String getBody(Context context) {
        if (TextUtils.isEmpty(body)) {
            // When about is empty, no body is built and the current value of body is returned
            // unchanged.
            if (!TextUtils.isEmpty(about)) {
                time = String.valueOf(System.currentTimeMillis());
                StringBuffer sb = new StringBuffer();
                sb.append("type=").append(type).append(";");
                sb.append("about=").append(about).append(";");
                sb.append("file=").append(attachedFile).append(";");
                sb.append("content=").append(content).append(";");
                sb.append("time=").append(time).append(";");
                body = sb.toString();
            }
        }
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    public void success(Context context) {
        // Cleanup runs only on success, so the temporary files are still present after a failed
        // send.
        StorageUtil.deletePath(StorageUtil.getFeedbackTempDir());
        StorageUtil.deletePath(StorageUtil.getAppDir() + "/feedbacktemp.zip");
    }

    @Override
    public void failed(Context context, String msg) {
        AppLogger.logDebug("TagFeedback", "fail : " + msg);
    }
}
