/*
 * Background job that drains pending sends. It retries every queued resend row through
 * ChatModule.resendMsg, then starts the secret-chat module's own pending resends and
 * notifications. Rows that resend with 0 are deleted; a -1 result, meaning not logged in, stops
 * the first pass.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.ResendTable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PendingMsgTask implements Callable<Object> {
    final ChatModule chatModule;

    public PendingMsgTask(ChatModule chatModule) {
        this.chatModule = chatModule;
    }

    @Override
    public Object call() throws Exception {
        return this.execute();
    }

    /**
     * Always returns null. queryResendTables(false) supplies the rows, and a null list skips
     * straight to the secret-chat step.
     */
    private Boolean execute() throws Exception {
        List<ResendTable> resendTableList = chatModule.getChatDao().queryResendTables(false);
        if (resendTableList != null) {
            for (ResendTable table : resendTableList) {
                // A -2 result, meaning unknown or flagged partner, keeps the row and moves on to
                // the next one.
                int ret = chatModule.resendMsg(table);
                if (ret == 0) {// 重发发送成功
                    chatModule.getChatDao().deleteResend(table.getClientMsgID());
                } else if (ret == -1) {// 未登陆成功
                    break;
                }

                try {
                    // Waits 40 ms between rows; an interrupt is only printed and the loop
                    // continues.
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The secret-chat step runs even when the first pass stopped early because the user is not
        // logged in.
        chatModule.controller.getSecretChatModule().resendPendingMsgs();
        // 重发阅后即焚的待发消息
        P2PChatManager secretChatModule = chatModule.controller.getSecretChatModule();
        // Read-state messages are fetched before the store is cleared. Each is then handed to
        // delayNotifyP2P, 40 ms apart.
        ArrayList<ChatMsg> pendingMsgs = secretChatModule.getChatManager().getReadStateMsgs();
        secretChatModule.getChatManager().clearReadStates();
        for (ChatMsg msg : pendingMsgs) {
            CoreManager2.getInstance().getSecretChatModule().delayNotifyP2P(msg.getChatFriend(), msg.getClientMsgID());
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
