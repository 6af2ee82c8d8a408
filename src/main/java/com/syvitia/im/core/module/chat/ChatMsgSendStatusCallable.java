/*
 * Marks one message as read by the other side in the per-friend table named by
 * ChatFileNameBuilder. It then returns that same message object, so a continuation chained after
 * it receives the message as its result.
 */
package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.concurrent.Callable;

/**
 * Sets OtherRead 1 and ShowStatus 5 for one message with raw SQL. The statistics event fires even
 * when the id or friend is empty and no update runs.
 */
public final class ChatMsgSendStatusCallable implements Callable {
    final P2PChatManager outer;
	final ChatMsg msg;

	public ChatMsgSendStatusCallable(P2PChatManager outer, ChatMsg msg) {
		this.outer = outer;
		this.msg = msg;
	}

	@Override
	public Object call() throws Exception {
		ChatDBHelper chatManager = outer.getChatManager();
		//更新数据库中该消息的状态
		String clientMsg = msg.getClientMsgID();
		String friendName = msg.getChatFriend();
		
		// Both values are needed: the friend picks the table and the client id picks the row.
		if (!TextUtils.isEmpty(clientMsg) && !TextUtils.isEmpty(friendName)) {
			StringBuilder sql= new StringBuilder();
			// Single quotes in the id are doubled so the id stays inside one SQL string literal;
			// for example, an id a'b is written as 'a''b'.
			sql.append("update ").append(ChatFileNameBuilder.getTableName(friendName)).append(" set ")
			.append(ChatMsgDao.Properties.OtherRead.columnName).append("=").append("1")
			.append(",").append(ChatMsgDao.Properties.ShowStatus.columnName).append("=")
			.append("5")
			.append(" where ").append(ChatMsgDao.Properties.ClientMsgID.columnName)
			.append("='").append(clientMsg.replace("'", "''")).append("'");
			chatManager.getChatMsgDao(friendName).execSql(sql.toString());
		}

		//阅后即焚,打点
		StatisticsAgent.getInstance().onEvent("01000043");
		// The input message is returned as is, not re-read from the database.
		return msg;
	}
}
