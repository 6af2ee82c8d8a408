/*
 * One method reports a message's send outcome, with the chat, the server message id and the client
 * message id.
 */
package com.syvitia.im.core.callback.send;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Send status of a message.
 */
public interface SendStatusCallback extends CallbackTarget {

    void onSendStatus(int sendType, String chatFriend, int serverMsgId, String clientMsgId);
}
