package com.syvitia.im.core.module.chat;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatListener;

import java.util.Collection;
import java.util.Iterator;

/**
 * Runs after the status task and gives every ChatListener the message's client id, stored status
 * and file path.
 */
public final class ChatVideoBusiness$1 implements Continuation<ChatMsg, Object> {

	final ChatVideoBusiness module;
	final int sendType;

	public ChatVideoBusiness$1(ChatVideoBusiness module, int sendType) {
		this.module = module;
		this.sendType = sendType;
	}

	@Override
	public final Object then(Task<ChatMsg> task) throws Exception {
		Collection values = module.values();
		// A null task result would throw a NullPointerException at getClientMsgID below.
		ChatMsg chatMsg = (ChatMsg) task.getResult();
		Iterator iterator = values.iterator();
		while (true) {
			if (!iterator.hasNext())
				return null;
			Callback callback = (Callback) iterator.next();
			if (!(callback instanceof ChatListener))
				continue;
			((ChatListener) callback).onChatSendDetail(sendType, null, chatMsg.getClientMsgID(),
					chatMsg.getStatus().intValue(), chatMsg.getFilePath());
		}
	}
}
