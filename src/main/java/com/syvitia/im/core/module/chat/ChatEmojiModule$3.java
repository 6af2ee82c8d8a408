package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatListener;
import com.syvitia.im.core.task.EntityBatchTask;

/**
 * Passes a client message ID, status and error code unchanged to each listener's onChatDelivered,
 * once per callback.
 */
public final class ChatEmojiModule$3 extends EntityBatchTask {
    final ChatEmojiModule module;
    final String clientMsgId;
    final int status;
    final int errorCode;

    public ChatEmojiModule$3(ChatEmojiModule o, String s, int i, int j) {
        super();
        module = o;
        clientMsgId = s;
        status = i;
        errorCode = j;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((ChatListener) callback).onChatDelivered(clientMsgId, status, errorCode);
    }
}
