/*
 * Handles a reauth result on a task thread and returns whether the caller should kick the user
 * out. Status 0 marks the session logged in, stores the server time and resends pending SNS
 * moments and comments. It also refreshes stickers, the event bus module and account settings,
 * queues a chat resend task and finally starts a native sync check. The known failure codes below
 * either set auth-first, do nothing, or also log out the native layer, and each of them returns
 * false. Any other status returns true.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.module.chat.ChatManager;
import com.syvitia.im.core.module.chat.ResendQueueTask;
import com.syvitia.im.core.module.chat.VoipChatManager;
import com.syvitia.im.core.module.chat.NoticeFiveNotifier;
import com.syvitia.im.core.module.sticker2.EmoticonManager;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sns.CommentFailedNotifier;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;

import java.util.List;
import java.util.concurrent.Callable;

public final class ReAuthResultCallable implements Callable {
    final AccountLoginModule loginModule;
    final long serverTime;
    final int status;

    public ReAuthResultCallable(AccountLoginModule loginModule, int status, long serverTime) {
        this.loginModule = loginModule;
        this.status = status;
        this.serverTime = serverTime;
    }

    @Override
    public final Object call() throws Exception {
        ImCore imCoreProvider = ImCoreProvider.getInstance();
        boolean shouldKickOut;
        // On success: mark logged in, store server time, check for a new version (at most hourly),
        // resend queued SNS work, then refresh the other modules.
        if (this.status == 0) {
            StatisticsAgent.getInstance().onEvent("09000013");
            AppLogger.debugLink("ReAuth Success");
            AccountLoginModule.markLoggedIn();
            AccountLoginModule.sysTime = this.serverTime;
            imCoreProvider.getSystemConfigModule().checkUpdate(false);
            MomentModule snsModule = imCoreProvider.getSnsModule();
            // Moments with status 15 replace the store's recent moments and the pending queue is
            // sent, but only when the list is non-empty.
            List<Moment> momentsByStatus = SnsDbManager.getMomentsByStatus(15);
            if (!(momentsByStatus == null || momentsByStatus.isEmpty())) {
                snsModule.momentStore.replaceRecentMoments(momentsByStatus);
                snsModule.sendPendingQueue(true);
            }
            List<MomentComment> commentsByStatus = SnsDbManager.getCommentsByStatus(15);
            if (!commentsByStatus.isEmpty()) {
                for (MomentComment momentComment : commentsByStatus) {
                    // Comments younger than five minutes are resent, older ones are marked as failed.
                    if (momentComment.getTimestamp() + 300L > System.currentTimeMillis() / 1000L) {
                        StringBuilder stringBuilder = new StringBuilder("resend sns comment clientMsgID:");
                        stringBuilder.append(momentComment.getClientId());
                        stringBuilder.append(", content:");
                        stringBuilder.append(momentComment.getContent());
                        AppLogger.logDebug("SnsModule", stringBuilder.toString());
                        if (momentComment.getType().intValue() == 1) {
                            StatisticsAgent.getInstance().onEvent("09000022");
                        } else {
                            StatisticsAgent.getInstance().onEvent("09000020");
                        }
                        snsModule.sendComment(momentComment);
                    } else {
                        StringBuilder stringBuilder2 = new StringBuilder("resend sns comment timeout! clientMsgID:");
                        stringBuilder2.append(momentComment.getClientId());
                        AppLogger.logDebug("SnsModule", stringBuilder2.toString());
                        // A timed-out comment is marked deleted with status 13, and a
                        // CommentFailedNotifier is then built for it.
                        SnsDbManager.markCommentDeleted(momentComment.getClientId(), 13);
                        new CommentFailedNotifier(snsModule, snsModule, momentComment);
                    }
                }
            }
            snsModule.resendPending(true);
            imCoreProvider.getPhotoSnsModule();
            EmoticonManager.checkStickerUpdate();
            imCoreProvider.getEventBusModule().refresh();
            AccountSettingSync.syncAccountSettings(imCoreProvider.getAccountModule().getAccountInfo());
            ChatManager chatModule = imCoreProvider.getChatManager();
            // The chat resend is handed to ThreadManager as a callable task instead of running on
            // this thread.
            ThreadManager.getInstance().addCallableTask(new ResendQueueTask(chatModule));
            VoipChatManager chatMediaModule = imCoreProvider.getChatMediaModule();
            new NoticeFiveNotifier(chatMediaModule, chatMediaModule, null);
            shouldKickOut = false;
        } else if (this.status == -177 || this.status == -1 || this.status == -2) {
            AccountLoginModule.setAuthFirst(true);
            shouldKickOut = false;
        } else if (this.status == -65534 || this.status == -65535) {
            shouldKickOut = false;
        } else if (this.status == 3889 || this.status == 3890 || this.status == 3891) {
            AccountLoginModule.setAuthFirst(true);
            AccountLoginModule.logoutNative();
            shouldKickOut = false;
        } else {
            shouldKickOut = true;
        }
        // The native sync check and message receiving are started only on success, after every
        // other success step has run.
        if (this.status == 0) {
            JavaCallC.NewSynccheck();
            this.loginModule.core.getBusinessModule().setRecvingMsg(true);
        }
        return shouldKickOut;
    }
}
