/*
 * Thread whose two chat store writes leave the caller's thread only when it is started with
 * start(); calling run() directly does both inline.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;

/**
 * Background thread that first saves the created message and then sets status 30 on
 * msgId.
 */
public final class QuitMsgSaveThread extends Thread {
    final P2PChatManager chatManager;

    final ChatMsg createMsg;
    final String msgId;

    public QuitMsgSaveThread(P2PChatManager chatManager, ChatMsg createMsg, String msgId) {
        this.chatManager = chatManager;
        this.createMsg = createMsg;
        this.msgId = msgId;
    }

    @Override
    public final void run() {
        // Saved before the status update, so the new message is stored when the old one changes.
        this.chatManager.core.getChatStore().insertChatMsg(this.createMsg, false, true);
        this.chatManager.core.getChatStore().updateMsgStatus(this.msgId, 30);
    }
}
