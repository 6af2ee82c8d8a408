/*
 * Builds an UPDATE for the chat friend's own message table, named by ChatMsgUtils.getChatMsgKey,
 * that sets OtherRead to 1 and Status to 5 on rows whose ClientMsgID matches. The UPDATE runs
 * through that friend's ChatMsgDao. The message is returned so that a following continuation can
 * use it.
 */
package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.concurrent.Callable;

/**
 * Marks a message as read by the other side and sets its status to 5 with one raw SQL update, then
 * returns the same message.
 */
public final class MarkOtherReadTask implements Callable<ChatMsg> {
    final P2PChatManager chatManager;

    final ChatMsg msg;

    public MarkOtherReadTask(P2PChatManager chatManager, ChatMsg msg) {
        this.chatManager = chatManager;
        this.msg = msg;
    }

    @Override
    public final ChatMsg call() throws Exception {
        // The store is reached through the manager's core on every call, so the task holds no DAO
        // of its own.
        ChatDao chatDao = this.chatManager.core.getChatStore();
        String clientMsgID = this.msg.getClientMsgID();
        String chatFriend = this.msg.getChatFriend();
        // With an empty id or friend, no update runs, but the statistics event is still recorded
        // and the message is still returned.
        if (!TextUtils.isEmpty(clientMsgID) && !TextUtils.isEmpty(chatFriend)) {
            // Marks the message as read by the other side and updates its status
            StringBuffer stringBuffer = new StringBuffer();
            // Single quotes in the id are doubled so it stays one SQL string literal: a'b becomes
            // 'a''b'. The table name from getChatMsgKey is appended without quoting.
            stringBuffer.append("update ").append(ChatMsgUtils.getChatMsgKey(chatFriend)).append(" set ").append(ChatMsgDao.Properties.OtherRead.columnName).append("=1").append(",").append(ChatMsgDao.Properties.Status.columnName).append("=5").append(" where ").append(ChatMsgDao.Properties.ClientMsgID.columnName).append("=").append("'").append(clientMsgID.replace("'", "''")).append("'");
            // Runs on the thread that calls call(); if no row matches, nothing changes and no
            // error is raised.
            chatDao.getChatMsgDao(chatFriend).execSql(stringBuffer.toString());
        }
        StatisticsAgent.getInstance().onEvent("01000043");
        // The returned object is the same instance, and its in-memory OtherRead and status fields
        // are not changed by the SQL.
        return this.msg;
    }
}
