/*
 * Callback for chat status reports: a result with an int status, a message with a push flag, an
 * update for a chat id with a group flag, and a typed notice with int data.
 */
package com.syvitia.im.core.storage.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.dao.model.ChatMsg;

public interface ChatStatusListener extends Callback {

	public void onChatStatusResult(int errCode, String category, String account,
			int status);
	public void onChatStatusMsg(int errCode, String category, String account,
			ChatMsg chatMsg, boolean isPush);
	public void onChatStatusUpdate(int chatId, String account, boolean isGroup,
			ChatMsg chatMsg);
	public void onChatStatusNotice(String type, String account, int data);

}
