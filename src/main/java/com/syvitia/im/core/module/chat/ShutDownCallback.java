/*
 * Hands a native reply for cmdId 10600304, cast to VoipShutDownResp, to the callback held by a
 * subscription. Other cmdIds leave it untouched, and both success and failure reach the same
 * onResult with the raw error code.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.VoipShutDownResp;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.CallbackBase;

public final class ShutDownCallback implements DetailedResultCallback {
    final VoipChatManager chatManager;
   
    /**
     * May be null, in which case no reply is delivered.
     */
    final Subscription subscription;

    public ShutDownCallback(VoipChatManager chatManager,
            Subscription subscription) {
        super();
        this.chatManager = chatManager;
        this.subscription = subscription;
    }

    @Override
    public void onDetailedResult(int errorCode, String errorMsg, int cmdId,
            JniResponse response) {
        VoipShutDownResp resp = (VoipShutDownResp)response;    
        if (cmdId == 10600304){
            // A non-zero error code is passed on to the callback through release() like
            // success; with no subscription there is nothing to release.
            if (errorCode != 0 && subscription == null) {
                return;
            }
            
            if (subscription != null) {
                // The released callback can itself be null, so it is checked before onResult is
                // called.
                CallbackBase callback = subscription.release();
                if (callback != null) {
                    callback.onResult(errorCode, resp);
                }
            }
        }
    }
}
