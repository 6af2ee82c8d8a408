/*
 * Callback target for secret chat status with four methods, told apart by their parameters: a
 * progress for a message key, a result with a message id and ChatMsg, a result with a receiver
 * flag, and a status for a message id.
 */
package com.syvitia.im.core.listener.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.ChatMsg;

/**
 * Secret chat status for the chat screen.
 */
public interface ChatStatusListener extends CallbackTarget {

    void onChatStatusA(int type, String userName, String msgKey, int progress);

    void onChatStatusB(int result, String userName, String msgId, ChatMsg chatMsg, boolean isP2PPassive);

    void onChatStatusC(int result, String userName, boolean isReceiver, ChatMsg chatMsg);

    void onChatStatusD(String userName, String msgId, int status);
}
