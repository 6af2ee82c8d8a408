/*
 * Callback for a chat message list, delivered as a list of accounts and a list of ChatMsg, and for
 * single list updates that carry an error code.
 */
package com.syvitia.im.core.storage.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.dao.model.ChatMsg;

import java.util.ArrayList;

public interface ChatMsgListener extends Callback{

	public void onChatList(final ArrayList<String> account, final ArrayList<ChatMsg> view);

	public void onChatListUpdate(final int seq, final String account, final String update, final int errCode);

}
