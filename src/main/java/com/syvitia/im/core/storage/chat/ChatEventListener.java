/*
 * The chat event contract covers an incoming ChatMsg, send outcomes, read receipts, DataBean
 * views, status changes and pair notices. Implementors bind these arguments by position and type
 * only, so ChatEventAdapter can name the parameters differently.
 */
package com.syvitia.im.core.storage.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.thread.DataBean;

public interface ChatEventListener extends Callback {

   	public void onChatMsg(final ChatMsg chatMsg);

	public void onChatSend(int errCode, String account, String clientMsgId, int msgType, int isFirstSend);

	public void onChatRead(int module, boolean isGroup, long clientMsgId, String talker);

	public void onChatBean(final DataBean view, final String account);

    public void onChatStatus(String account, int msgSeq, int msgType);

    public void onChatPair(String account, String results);

}
