/*
 * Callback that receives a single ChatMsg through onChatMsg.
 */
package com.syvitia.im.core.module.chat.callback;

import com.syvitia.im.core.dao.model.ChatMsg;

public interface ChatMsgListener {
	public void onChatMsg(ChatMsg msg);
}
