package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;

import java.util.concurrent.Callable;

/**
 * Sets the final status: 5 for secret, 4 otherwise, and 3 whenever the current status is nonzero.
 */
public final class VoiceChatBusiness$3 implements Callable<ChatMsg> {

	final VoiceChatBusiness voiceBusiness;
	final boolean isSecret;
	final ChatMsg msg;
	final int sendType;

	public VoiceChatBusiness$3(VoiceChatBusiness voiceBusiness, boolean isSecret, ChatMsg msg, int sendType) {
		this.voiceBusiness = voiceBusiness;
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
		if (msg.getStatus().intValue() != 0) {
			i = 3;
		}
		msg.setStatus(i);
		// Unlike the video variant, the media type comes from the message itself, so getMsgType
		// must not be null.
		voiceBusiness.getChatManager().updateStatusAndPath(msg.getClientMsgID(), msg.getChatFriend(), msg.getMsgType().intValue(), sendType, i, msg.getFilePath());
		return msg;
	}
}
