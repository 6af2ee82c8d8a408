/*
 * Inserts a message into the chat database with the insert flag false, then sets the stored status
 * of the row with the given client id to 30. It returns null, so a continuation after it gets no
 * result.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;

import java.util.concurrent.Callable;

public final class ChatMsgFailCallable implements Callable<Object> {
    final P2PChatManager outer;
	final ChatMsg msg;
	final String clientMsgId;

	public ChatMsgFailCallable(P2PChatManager outer, ChatMsg msg, String c) {
		this.outer = outer;
		this.msg = msg;
		this.clientMsgId = c;
	}

	@Override
	public Object call() throws Exception {
		outer.getChatManager().insertMsg(msg, false);
		outer.getChatManager().updateMsgStatus(clientMsgId, 30);
		return null;
	}
}
