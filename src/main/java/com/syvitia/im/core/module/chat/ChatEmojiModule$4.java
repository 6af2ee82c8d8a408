package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class ChatEmojiModule$4 extends EntityBatchTask {
    final ChatEmojiModule module;
    final int code;
    final String msgKey;
    final int status;
    final int errorCode;

    public ChatEmojiModule$4(ChatEmojiModule o, int i, String s, int j, int k) {
        super();
        module = o;
        // The code is always reported as 0, whatever is passed in
        code = 0;
        msgKey = s;
        status = j;
        errorCode = k;
    }

    /**
     * msgKey, status and errorCode reach each listener unchanged. The first argument is the
     * literal 0, not the field.
     */
    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((ChatListener) callback).onChatSendError(0, msgKey, status, errorCode);
    }
}
