/*
 * Base sequence for one upload: a subclass decides whether to send and supplies the body, and
 * report prepends a header line, posts in the background and routes the outcome to success or
 * failed on the UI thread. The header comes from the shared ReportHead plus a checksum over the
 * body, and the target address is the stored "url" preference.
 */
package com.syvitia.libstatistics.report;

import android.content.Context;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.utils.HashUtils;
import com.syvitia.util.DeviceUtils;
import com.syvitia.libstatistics.util.Utils;

import java.util.concurrent.Callable;

public abstract class Report {
    protected String body;

    String headHttp;

    public abstract boolean isReportImmediately(Context context);

    public abstract String getBody(Context context);

    public abstract void success(Context context);

    public abstract void failed(Context context, String message);

    @Deprecated
    public final void report(final Context context) {
        if (isReportImmediately(context)) {
            body = getBody(context);
            try {
                ReportHead head = ReportHead.populate(context);
                String body = this.body;
                if (TextUtils.isEmpty(body)) {
                    throw new Exception("body = null");
                }
                // checksum over the first body line (or the whole body) salted with the device id
                String[] lines = body.split("\\n");
                // Splitting yields no elements only for a body made solely of newlines, which
                // falls back to hashing the whole body.
                String checksum = HashUtils.md5Bytes((lines.length > 0
                        ? lines[0] + "iv8IcGBw" + DeviceUtils.getDeviceId(context)
                        : body + "iv8IcGBw" + DeviceUtils.getDeviceId(context)).getBytes());
                // Same object as head, since populate returns ReportHead.instance.
                ReportHead.instance.checksum = checksum;
                StringBuilder builder = new StringBuilder();
                builder.append("type=").append(head.type).append(";");
                builder.append("appId=").append(head.appId).append(";");
                builder.append("deviceId=").append(head.deviceId).append(";");
                builder.append("os=").append(head.os).append(";");
                builder.append("version=").append(String.valueOf(head.version)).append(";");
                if (!TextUtils.isEmpty(head.userId)) {
                    builder.append("userId=").append(head.userId).append(";");
                }
                builder.append("down=").append(head.down).append(";");
                builder.append("lang=").append(head.lang).append(";");
                // The trailing newline separates the header line from the body in the posted text.
                builder.append("checksum=").append(head.checksum).append(";\n");
                headHttp = builder.toString();
            } catch (Exception ex) {
                if ("body = null".equals(ex.getMessage())) {
                    failed(context, ex.getMessage());
                } else {
                    ex.printStackTrace();
                }
                return;
            }
            Task.callInBackground(new Callable<Boolean>() {
                @Override
                public final Boolean call()
                throws Exception {
                    // Only an "ok" reply, in any letter case, counts as success.
                    String str = HttpPoster.post(context, headHttp + body, Utils.getUrl(context));
                    if ("ok".equalsIgnoreCase(str)) {
                        return true;
                    }
                    return false;
                }
            }).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public final Object then(Task<Boolean> task) throws Exception {

                    // Errors, including exceptions from the post, bump the fail counter and call
                    // failed; a reply other than ok calls neither callback.
                    Exception exception = task.getError();
                    if (exception != null) {
                        ReportCounter.getInstance();
                        ReportCounter.incrementFailNumber(context);
                        failed(context, exception.getMessage());
                    } else {
                        if (task.getResult()) {
                            success(context);
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);

        }
    }
}
