/*
 * Background step that prepares a secret file message before sending. It consumes any pending
 * status notice with command 200 for the friend and logs a statistics event. It then builds the
 * message with createSecretMsg, which may move the file, inserts it, and returns it for the next
 * continuation.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.concurrent.Callable;

public final class P2PSendCallable implements Callable {
    final P2PChatManager outer;
	final String friendId;
	final String filePath;
	final String extra;
	final int destroyDuration;
	final int copyEnable;
	final String clientMsgId;

	public P2PSendCallable(P2PChatManager outer, String f, String s, String e, int i, int cp, String c) {
		this.outer = outer;
		friendId = f;
		filePath = s;
		extra = e;
		destroyDuration = i;
		copyEnable = cp;
		clientMsgId = c;
	}

	@Override
	public Object call() throws Exception {
		outer.handleP2PNotify(friendId, 200);//加密消息发送前，更新对方状态
		StatisticsAgent.getInstance().onEvent("01000143");

		//图片拷贝到阅后即焚文件夹下
		ChatMsg localMsg = P2PChatManager.createSecretMsg(friendId, filePath, extra, destroyDuration, copyEnable, clientMsgId);
		outer.getChatManager().insertMsg(localMsg, true);
		return localMsg;
	}
}
