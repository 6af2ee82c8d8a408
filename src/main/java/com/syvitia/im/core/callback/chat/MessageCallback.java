package com.syvitia.im.core.callback.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.ChatMsg;

import java.util.ArrayList;

/**
 * Server notices and new messages for the background service.
 */
public interface MessageCallback extends CallbackTarget {

    void onNotify(int errCode, String errMsg, String jsonData, int stats);

    void onNewMessages(ArrayList<String> unread, ArrayList<ChatMsg> msgList);
}
