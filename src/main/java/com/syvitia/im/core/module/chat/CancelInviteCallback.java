/*
 * Hands a native reply for cmdId 10600302, cast to VoipCancelInviteResp, to the callback held by a
 * subscription, together with the raw error code and the response.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.VoipCancelInviteResp;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.CallbackBase;

public final class CancelInviteCallback implements DetailedResultCallback {
    final VoipChatManager chatManager;

    /**
     * Holds the caller's callback. When it is null, the reply is dropped without telling anyone.
     */
    final Subscription subscription;
    
    public CancelInviteCallback(VoipChatManager chatManager,
            Subscription subscription) {
        super();
        this.chatManager = chatManager;
        this.subscription = subscription;
    }

    @Override
    public void onDetailedResult(int errorCode, String errorMsg, int cmdId,
            JniResponse response) {
        VoipCancelInviteResp resp = (VoipCancelInviteResp)response;    

        // Responses with other command ids are ignored. A failed cancel also reaches the callback
        // with its error code.
        if (cmdId == 10600302){
            if (subscription != null) {
                // release() returns the stored callback, which may be null, so it is checked
                // before onResult is called.
                CallbackBase callback = subscription.release();
                if (callback != null) {
                    callback.onResult(errorCode, resp);
                }
            }
        }
    }

}
