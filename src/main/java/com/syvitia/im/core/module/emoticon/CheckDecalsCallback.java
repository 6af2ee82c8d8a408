/*
 * Forwards the native reply to a decals-progress check to the UI thread through Bolts, where
 * CheckDecalsNotifyTask hands it to the callback held by the ResourceHandle.
 */
package com.syvitia.im.core.module.emoticon;

import bolts.Task;

import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.CheckDecalsTaskProgressResp;
import com.syvitia.im.core.module.listener.ResourceHandle;

final class CheckDecalsCallback implements ApiCallback {
    CheckDecalsCallback(StickerManager manager, ResourceHandle handle) {
        this.manager = manager;
        this.handle = handle;
    }

    final StickerManager manager;
    final ResourceHandle handle;

    @Override
    public final void onResponse(int code, String message, int extra, JniResponse response) {
        CheckDecalsTaskProgressResp progressResp = (CheckDecalsTaskProgressResp) response;
        // A null reply is dropped here, so the stored callback is not called for it.
        if (progressResp != null) {
            Task.call(new CheckDecalsNotifyTask(this, code, progressResp), Task.UI_THREAD_EXECUTOR);
        }
    }
}
