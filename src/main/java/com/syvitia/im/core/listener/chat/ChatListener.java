package com.syvitia.im.core.listener.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.thread.DataBean;

/**
 * Chat events for the chat screen.
 */
public interface ChatListener extends CallbackTarget {

    void onChatSendDetail(int errorCode, String userName, String msgKey, int serverMsgId, int status);

    void onChatMsg(ChatMsg chatMsg);

    void onChatStatus(String userName, int type, int status);

    void onChatBean(DataBean bean, String chatName);

    void onChatRead(int readType, boolean isOnline, long timeOut, String userName);

    void onChatSent(String msgId, int curDataLen, int maxDataLen);

    void onChatSend(int errorCode, String userName, String msgKey, int status, String filePath);

    void onChatSendResult(int serverMsgId, int resultMsgId, String observer);

    void onChatDelivered(String msgId, int curDataLen, int maxDataLen);

    void onChatSendError(int serverMsgId, String msgId, int curDataLen, int maxDataLen);

    void onChatPair(String userName, String displayName);
}
