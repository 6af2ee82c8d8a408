/*
 * Passes a native reply for cmdId 10600306, cast to ModVoipRoomResp, to the callback held by a
 * subscription. The error path and the success path below do the same release-and-deliver steps,
 * so the caller must read errorCode to tell them apart.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.ModVoipRoomResp;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.CallbackBase;

public final class ModVoipRoomCallback implements DetailedResultCallback {
    final VoipChatManager chatManager;
    /**
     * Source of the caller's callback. When it is null, replies are dropped without notice.
     */
    final Subscription subscription;
    
    public ModVoipRoomCallback(VoipChatManager chatManager,
            Subscription subscription) {
        super();
        this.chatManager = chatManager;
        this.subscription = subscription;
    }
    @Override
    public void onDetailedResult(int errorCode, String errorMsg, int cmdId,
            JniResponse response) {
        ModVoipRoomResp resp = (ModVoipRoomResp)response;    
        // Other command ids return early; both success and non-zero error codes reach
        // the callback.
        if (cmdId != 10600306){
            return;
        }
        
        if (errorCode != 0) {
            if (subscription != null) {
                // release() hands back the stored callback, which may be null, so it is checked
                // before onResult.
                CallbackBase callback = subscription.release();
                if (callback != null) {
                    callback.onResult(errorCode, resp);
                }
            }
            return;
        }
        
        if (subscription != null) {
            CallbackBase callback = subscription.release();
            if (callback != null) {
                callback.onResult(errorCode, resp);
            }
        }
        
    }
}
