/*
 * Continuation that takes the ChatMsg produced by the previous task and passes it to the chat
 * module's new-message notification. It then refreshes the conversation module's recent messages
 * and returns null.
 */
package com.syvitia.im.core.module.chat;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;

public final class ChatMsgSaveHandler implements Continuation {
    final P2PChatManager outer;

	public ChatMsgSaveHandler(P2PChatManager outer) {
		this.outer = outer;
	}

	@Override
	public Object then(Task task) throws Exception {
		ChatMsg msg = (ChatMsg)task.getResult();
		CoreManager2.getInstance().getChatModule().notifyNewMsg(msg);
		CoreManager2.getInstance().getConversationModule().refreshRecentMsgs();
		return null;
	}
}
