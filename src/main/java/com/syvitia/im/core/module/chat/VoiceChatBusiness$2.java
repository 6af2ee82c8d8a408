package com.syvitia.im.core.module.chat;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatListener;

import java.util.Collection;
import java.util.Iterator;

/**
 * Runs after a voice status task and reports the send detail to every ChatListener.
 */
public final class VoiceChatBusiness$2 implements Continuation<ChatMsg, Object> {

	final VoiceChatBusiness voiceBusiness;
	final int sendType;

	public VoiceChatBusiness$2(VoiceChatBusiness voiceBusiness, int sendType) {
		this.voiceBusiness = voiceBusiness;
		this.sendType = sendType;
	}

	@Override
	public final Object then(Task<ChatMsg> task) throws Exception {
		Collection values = voiceBusiness.values();
		ChatMsg chatMsg = (ChatMsg) task.getResult();
		// Only a stored status of 0 maps to 4; every other value, including 4 or 5, is reported as
		// 3.
		int i;
		if (chatMsg.getStatus().intValue() == 0) {
			i = 4;
		} else {
			i = 3;
		}
		Iterator iterator = values.iterator();
		while (true) {
			if (!iterator.hasNext())
				return null;
			Callback callback = (Callback) iterator.next();
			if (!(callback instanceof ChatListener))
				continue;
			((ChatListener) callback).onChatSendDetail(sendType, null, chatMsg.getClientMsgID(), i,
					chatMsg.getFilePath());
		}
	}
}
