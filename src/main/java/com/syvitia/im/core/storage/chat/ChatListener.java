/*
 * Adds send-outcome callbacks to ChatEventListener, so an implementor must provide every chat
 * event handler as well as the send result, error, detail, sent and delivered reports.
 */
package com.syvitia.im.core.storage.chat;

public interface ChatListener extends ChatEventListener {

    public void onChatSendResult(int status, int msgId, String account);

    public void onChatSendError(int errCode, String account, int errType,
        int msgId);

    public void onChatSendDetail(int errCode, String account, String clientMsgId,
        int isFirstSend, String errContent);

    public void onChatSent(String account, int msgstatus, int msgType);

    public void onChatDelivered(String account, int msgstatus, int msgType);

}
