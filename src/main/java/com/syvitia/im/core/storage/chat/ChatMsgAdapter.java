package com.syvitia.im.core.storage.chat;

import com.syvitia.im.core.dao.model.ChatMsg;

import java.util.ArrayList;

/**
 * Empty adapter for ChatMsgListener; override only the methods needed
 */
public class ChatMsgAdapter implements ChatMsgListener {

    /**
     * Arguments bind by position: content receives the interface's account, and account receives
     * its update.
     */
    @Override
    public void onChatListUpdate(int item, String content, String account, int errCode) {
    }

    @Override
    public void onChatList(ArrayList<String> account, ArrayList<ChatMsg> view) {
    }

}
