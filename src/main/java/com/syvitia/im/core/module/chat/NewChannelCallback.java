/*
 * Forwards a native reply for cmdId 10600300, cast to VoipNewChannelResp, with its error code to
 * the callback held by the given subscription. A reply with no subscription or no callback goes
 * nowhere.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.VoipNewChannelResp;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.CallbackBase;

public final class NewChannelCallback implements DetailedResultCallback {
    final VoipChatManager chatManager;
    /**
     * May be null, so the delivery path checks it before use.
     */
    final Subscription subscription;
    
    public NewChannelCallback(VoipChatManager chatManager,
            Subscription subscription) {
        super();
        this.chatManager = chatManager;
        this.subscription = subscription;
    }

    @Override
    public void onDetailedResult(int errorCode, String errorMsg, int cmdId,
            JniResponse response) {
        VoipNewChannelResp resp = (VoipNewChannelResp)response;
        // Other command ids are ignored; success and non-zero error codes both reach the callback.
        if(cmdId == 10600300) {
            if (subscription != null) {
                // The released callback may also be null, so it is checked before onResult.
                CallbackBase callback = subscription.release();
                if (callback != null) {
                    callback.onResult(errorCode, resp);
                }
            }
        }
    }

}
