/*
 * Reports a send status to listeners: when the CollectionResultHandler delivers its callback
 * targets, each SendStatusCallback receives the send type, chat friend, server message ID and
 * client message ID passed to the constructor.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.send.SendStatusCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class SendStatusNotifier extends CollectionResultHandler<Object> {
    final ChatModule chatModule;
    final int sendType;
    final String chatFriend;
    final int serverMsgId;
    final String clientMsgId;

    public SendStatusNotifier(ChatModule chatModule, EntityModule ownerEntity, int sendType, String uChatFriend,
                              int msgId, String cilentMsgId) {
        super(ownerEntity);
        this.chatModule = chatModule;
        this.sendType = sendType;
        this.chatFriend = uChatFriend;
        this.serverMsgId = msgId;
        this.clientMsgId = cilentMsgId;
    }

    @Override
    protected void onResult(Object obj, Collection<CallbackTarget> callbacks) {
        // Only SendStatusCallback targets are notified; ChatCallback targets that are not
        // SendStatusCallback are skipped.
        for (CallbackTarget callbackTarget : callbacks) {
            if (callbackTarget instanceof SendStatusCallback) {
                ((SendStatusCallback) callbackTarget).onSendStatus(sendType, chatFriend, serverMsgId, clientMsgId);
            }
        }
    }
}
