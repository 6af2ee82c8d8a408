/*
 * Continuation that reports a relay result: it copies the response's return code and error message
 * into a DataBean and passes it, with the client message ID, to each ChatCallback through
 * onRelayResult.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.android.im.msg.RelayMsgResponse;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.chat.ChatCallback;
import com.syvitia.im.core.thread.DataBean;

import bolts.Continuation;
import bolts.Task;

import java.util.Collection;
import java.util.Iterator;

public final class RelayResultHandler implements Continuation {
    final ChatModule chatModule;
    final RelayMsgResponse response;

    public RelayResultHandler(ChatModule chatModule, RelayMsgResponse response) {
        this.chatModule = chatModule;
        this.response = response;
    }

    @Override
    public Object then(Task task) throws Exception {
        final Collection collection = chatModule.getEntities();
        // Only a non-null task is required; the task's result and error are not read, so listeners
        // hear the same response either way.
        if (task != null) {
            DataBean dataBean = new DataBean();
            dataBean.retCode = response.nRetCode;
            dataBean.message = response.getErrMsg();
            Iterator<CallbackTarget> it = collection.iterator();
            while (it.hasNext()) {
                CallbackTarget callbackTarget = it.next();
                if (callbackTarget instanceof ChatCallback) {
                    ((ChatCallback) callbackTarget).onRelayResult(dataBean, response.strClientMsgId);
                }
            }
        }

        return null;
    }
}
