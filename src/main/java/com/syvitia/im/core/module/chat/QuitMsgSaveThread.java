package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;

/**
 * Background thread that first saves the created message and then sets status 30 on
 * val$msgId.
 */
public final class QuitMsgSaveThread extends Thread {
    final P2PChatManager chatManager;

    final ChatMsg val$createMsg;
    final String val$msgId;

    public QuitMsgSaveThread(P2PChatManager p2PChatManager, ChatMsg chatMsg, String str) {
        this.chatManager = p2PChatManager;
        this.val$createMsg = chatMsg;
        this.val$msgId = str;
    }

    @Override
    public final void run() {
        // Saved before the status update, so the new message is stored when the old one changes.
        this.chatManager.core.getChatStore().insertChatMsg(this.val$createMsg, false, true);
        this.chatManager.core.getChatStore().updateMsgStatus(this.val$msgId, 30);
    }
}
