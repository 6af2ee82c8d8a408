/*
 * Bridges ChatMsgListener to the service's names. Both ChatMsgListener methods are defaults that
 * forward to onNotify and onNewMessages, so an implementer writes only those two.
 */
package com.syvitia.im.core.callback.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.storage.chat.ChatMsgListener;

import java.util.ArrayList;

/**
 * Server notices and new messages for the background service, as the chat module's notifier
 * ({@link com.syvitia.im.core.module.chat.ChatMsgNotifier}) tells its listeners.
 */
public interface MessageCallback extends CallbackTarget, ChatMsgListener {

    void onNotify(int errCode, String errMsg, String jsonData, int stats);

    void onNewMessages(ArrayList<String> unread, ArrayList<ChatMsg> msgList);

    /**
     * Arguments pass through by position: seq becomes errCode, account becomes errMsg, update
     * becomes jsonData and errCode becomes stats.
     */
    @Override
    default void onChatListUpdate(int seq, String account, String update, int errCode) {
        onNotify(seq, account, update, errCode);
    }

    @Override
    default void onChatList(ArrayList<String> account, ArrayList<ChatMsg> view) {
        onNewMessages(account, view);
    }
}
