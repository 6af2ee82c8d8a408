package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.concurrent.Callable;

/**
 * Builds a received secret file message, saves it, and returns it to the next continuation.
 * buildFileMsg moves the file at val$filePath, so this should run once per message id.
 */
public final class SecretFileMsgTask implements Callable<ChatMsg> {
    final P2PChatManager chatManager;

    final String val$chatFriend;
    final int val$copyFlag;
    final int val$destroyDuration;
    final String val$filePath;
    final String val$infoJson;
    final String val$msgId;

    public SecretFileMsgTask(P2PChatManager p2PChatManager, String str, String str2, String str3, int i, int i2, String str4) {
        this.chatManager = p2PChatManager;
        this.val$chatFriend = str;
        this.val$filePath = str2;
        this.val$infoJson = str3;
        this.val$destroyDuration = i;
        this.val$copyFlag = i2;
        this.val$msgId = str4;
    }

    @Override
    public final ChatMsg call() throws Exception {
        // The statistics event is recorded before the message is built, even if building later
        // throws.
        StatisticsAgent.getInstance().onEvent("01000143");
        ChatMsg buildFileMsg = P2PChatManager.createSecretMsg(this.val$chatFriend, this.val$filePath, this.val$infoJson, this.val$destroyDuration, this.val$copyFlag, this.val$msgId);
        this.chatManager.core.getChatStore().insertChatMsg(buildFileMsg, true, true);
        return buildFileMsg;
    }
}
