/*
 * Delivers a native reply for cmdId 10600307, cast to VoipReportResp, together with its error
 * code, to the callback kept in a subscription.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.VoipReportResp;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.CallbackBase;

public final class ReportCallback implements DetailedResultCallback {
    final VoipChatManager chatManager;
    /**
     * Holds the caller's callback. When it is null, the reply is dropped.
     */
    final Subscription subscription;
       
    public ReportCallback(VoipChatManager chatManager,
            Subscription subscription) {
        super();
        this.chatManager = chatManager;
        this.subscription = subscription;
    }

    @Override
    public void onDetailedResult(int errorCode, String errorMsg, int cmdId,
            JniResponse response) {
        VoipReportResp resp = (VoipReportResp)response;    
        // Other command ids return early; success and non-zero error codes both reach the
        // callback.
        if (cmdId != 10600307){
            return;
        }
        
        // An error with no subscription has no one to tell, so the method ends early.
        if (errorCode != 0 && subscription == null) {
            return;
        }
        
        if (subscription != null) {
            // release() returns the stored callback or null, and only a non-null callback receives
            // onResult.
            CallbackBase callback = subscription.release();
            if (callback != null) {
                callback.onResult(errorCode, resp);
            }
        }
    }
}
