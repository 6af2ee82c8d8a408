package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;

import java.util.concurrent.Callable;

/**
 * Sets a video message's final status before listeners are told, then persists it with media type
 * 5.
 */
public final class ChatVideoBusiness$2 implements Callable<ChatMsg> {

	final ChatVideoBusiness module;
	final boolean isSecret;
	final ChatMsg msg;
	final int sendType;

	public ChatVideoBusiness$2(ChatVideoBusiness module, boolean isSecret, ChatMsg msg, int sendType) {
		this.module = module;
		this.isSecret = isSecret;
		this.msg = msg;
		this.sendType = sendType;
	}

	@Override
	public final ChatMsg call() throws Exception {
		int i;
		if (isSecret) {
			i = 5;
		} else {
			i = 4;
		}
		// A nonzero current status overrides the isSecret choice, so the result is 3 either way.
		if (msg.getStatus().intValue() != 0) {
			i = 3;
		}
		msg.setStatus(i);
		module.getChatManager().updateStatusAndPath(msg.getClientMsgID(), msg.getChatFriend(), 5, sendType,
				i, msg.getFilePath());
		return msg;
	}
}
