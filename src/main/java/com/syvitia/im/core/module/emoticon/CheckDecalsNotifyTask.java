/*
 * Runs on the UI thread to deliver one check result: it gets the caller's callback back from the
 * owner's ResourceHandle by calling release() and, when one is returned, passes it the result code
 * and the typed response.
 */
package com.syvitia.im.core.module.emoticon;

import com.syvitia.im.core.api.model.response.CheckDecalsTaskProgressResp;
import com.syvitia.im.core.callback.MobileInviteCallback;

import java.util.concurrent.Callable;

final class CheckDecalsNotifyTask implements Callable<Object> {
    CheckDecalsNotifyTask(CheckDecalsCallback manager, int code, CheckDecalsTaskProgressResp response) {
        this.owner = manager;
        this.code = code;
        this.response = response;
    }

    final CheckDecalsCallback owner;
    final int code;
    final CheckDecalsTaskProgressResp response;

    @Override
    public final Object call() throws Exception {
        if (owner.handle != null) {
            // When there is no handle, or release() yields null, the result is discarded.
            MobileInviteCallback<CheckDecalsTaskProgressResp> callback = owner.handle.release();
            if (callback != null) {
                callback.onResult(code, response);
            }
        }
        return null;
    }
}
