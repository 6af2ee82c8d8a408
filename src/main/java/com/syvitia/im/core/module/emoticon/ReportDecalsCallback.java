/*
 * Receives the reply to reportDecalsTaskProgress and schedules a ReportDecalsNotifyTask on the UI
 * thread with the code, message and typed response.
 */
package com.syvitia.im.core.module.emoticon;

import bolts.Task;

import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.ReportDecalsTaskProgressResp;

final class ReportDecalsCallback implements ApiCallback {
    ReportDecalsCallback(StickerManager manager) {
        this.manager = manager;
    }

    final StickerManager manager;

    @Override
    public final void onResponse(int code, String message, int extra, JniResponse response) {
        // There is no null guard here; ReportDecalsNotifyTask accepts a null response.
        ReportDecalsTaskProgressResp progressResp = (ReportDecalsTaskProgressResp) response;
        Task.call(new ReportDecalsNotifyTask(this, progressResp, code, message), Task.UI_THREAD_EXECUTOR);
    }
}
