package com.syvitia.im.core.module.chat;

import com.syvitia.android.im.msg.RelayMsgResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatEventListener;
import com.syvitia.im.core.thread.DataBean;

import java.util.Collection;
import java.util.Iterator;

import bolts.Continuation;
import bolts.Task;

/**
 * Continuation that reports a relay send result to each ChatEventListener. The result is a
 * DataBean holding the return code and error message, keyed by the client message id. Listeners
 * are not called when task is null.
 */
public final class ChatManager$2 implements Continuation {
    final ChatManager chatManager;
    final RelayMsgResponse relayResponse;
    
    public ChatManager$2(final ChatManager chatManager, final RelayMsgResponse relayResponse) {
        this.chatManager = chatManager;
        this.relayResponse = relayResponse;
    }
    
    @Override
    public final Object then(final Task task) throws Exception {
        final Collection<Callback> collection = this.chatManager.values();
        if (task != null) {
            final DataBean<Void> dataBean = new DataBean<Void>();
            dataBean.retCode = this.relayResponse.nRetCode;
            dataBean.message = this.relayResponse.getErrMsg();
            final Iterator<Callback> iterator = collection.iterator();
            while (iterator.hasNext()) {
                final Callback callback = iterator.next();
                if (callback instanceof ChatEventListener) {
                    ((ChatEventListener)callback).onChatBean(dataBean, this.relayResponse.strClientMsgId);
                }
            }
        }
        return null;
    }
}
