/*
 * As a Callable, call records a statistics event, has P2PChatManager.createSecretMsg build a
 * ChatMsg from the values given at construction, stores that message through the core's chat store
 * and returns it as the task result. Every input is fixed in the constructor, so one instance
 * stands for exactly one message. A continuation chained after this task receives the stored
 * message.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.concurrent.Callable;

/**
 * Builds a received secret file message, saves it, and returns it to the next continuation.
 * buildFileMsg moves the file at filePath, so this should run once per message id.
 */
public final class SecretFileMsgTask implements Callable<ChatMsg> {
    /**
     * Supplies the core whose chat store call writes to; nothing else is read from it.
     */
    final P2PChatManager chatManager;

    final String chatFriend;
    final int copyFlag;
    final int destroyDuration;
    final String filePath;
    final String infoJson;
    final String msgId;

    public SecretFileMsgTask(P2PChatManager chatManager, String chatFriend, String filePath, String infoJson, int destroyDuration, int copyFlag, String msgId) {
        this.chatManager = chatManager;
        this.chatFriend = chatFriend;
        this.filePath = filePath;
        this.infoJson = infoJson;
        this.destroyDuration = destroyDuration;
        this.copyFlag = copyFlag;
        this.msgId = msgId;
    }

    @Override
    public final ChatMsg call() throws Exception {
        // The statistics event is recorded before the message is built, even if building later
        // throws.
        StatisticsAgent.getInstance().onEvent("01000143");
        ChatMsg buildFileMsg = P2PChatManager.createSecretMsg(this.chatFriend, this.filePath, this.infoJson, this.destroyDuration, this.copyFlag, this.msgId);
        // The insert comes before the return, so whatever consumes the task result gets a message
        // that is already in the store. An exception from the insert fails the task, and the
        // message is then not handed on.
        this.chatManager.core.getChatStore().insertChatMsg(buildFileMsg, true, true);
        return buildFileMsg;
    }
}
