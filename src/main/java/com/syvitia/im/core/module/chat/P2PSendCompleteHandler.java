/*
 * Continuation that tells every registered SecretChatCallback that a message status changed. It
 * takes the friend and client id from the task's result message, but the status from the msg given
 * at construction, so the two can be different messages.
 */
package com.syvitia.im.core.module.chat;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.listener.SecretChatCallback;
import com.syvitia.im.core.dao.model.ChatMsg;

import java.util.Collection;

public final class P2PSendCompleteHandler implements Continuation {
    final P2PChatManager outer;
	final ChatMsg msg;

	public P2PSendCompleteHandler(P2PChatManager outer, ChatMsg msg) {
		this.outer = outer;
		this.msg = msg;
	}

	@Override
	public Object then(Task task) throws Exception {
		Collection<CallbackTarget> entities = outer.getEntities();
		ChatMsg localMsg = (ChatMsg)task.getResult();
		for (CallbackTarget target : entities) {
			if (target instanceof SecretChatCallback) {
				((SecretChatCallback)target).onMsgStatusChanged(localMsg.getChatFriend(), localMsg.getClientMsgID(), msg.getStatus());
			}
		}
		return null;
	}
}
