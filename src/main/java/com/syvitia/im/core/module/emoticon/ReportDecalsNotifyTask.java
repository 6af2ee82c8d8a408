/*
 * Broadcasts one report reply on the UI thread to each entity from the manager's getEntities that
 * implements IDecalsTaskCallback, passing the code, the message, the task type and the reply's
 * info list as strings. The string array is rebuilt inside the loop, so each listener gets its own
 * array.
 */
package com.syvitia.im.core.module.emoticon;

import com.syvitia.im.core.api.model.response.ReportDecalsTaskProgressResp;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.sticker.IDecalsTaskCallback;

import java.util.concurrent.Callable;

final class ReportDecalsNotifyTask implements Callable<Object> {
    ReportDecalsNotifyTask(ReportDecalsCallback callback, ReportDecalsTaskProgressResp response, int code, String msg) {
        this.callback = callback;
        this.response = response;
        this.code = code;
        this.message = msg;
    }

    final ReportDecalsCallback callback;
    final ReportDecalsTaskProgressResp response;
    final int code;
    final String message;

    @Override
    public final Object call() throws Exception {
        for (CallbackTarget entity : callback.manager.getEntities()) {
            if (entity instanceof IDecalsTaskCallback) {
                // A null response also makes the task type passed below 0.
                String[] ss = null;
                // AboutInfoList is turned into strings in index order; when it or the response is
                // null, listeners receive null, not an empty array.
                if (response != null && response.AboutInfoList != null) {
                    ss = new String[response.AboutInfoList.length];
                    for (int i = 0; i < response.AboutInfoList.length; i++) {
                        ss[i] = response.AboutInfoList[i].toString();
                    }
                }
                ((IDecalsTaskCallback) entity).onReportDecalsTaskProgress(code, message, response == null ? 0 : response.TaskType, ss);
            }
        }
        return null;
    }
}
