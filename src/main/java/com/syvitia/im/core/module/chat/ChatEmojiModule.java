/*
 * Builds, stores and sends sticker chat messages, downloads received ones, and passes their send,
 * progress and download results on to the registered VoipCallback listeners. createEmojiMsg writes
 * the message row first. It then hands the message either to the secret-chat module or to the
 * native layer, and falls back to the failure and resend bookkeeping when the user is not logged
 * in. For downloads, EmojiDownloadStatusTask turns the outcome into a stored status and returns
 * the message. EmojiDownloadNotifier takes a ChatMsg task result and reports it to each entity.
 * The module and these nested tasks share one ChatDBHelper, which is fetched lazily.
 */
package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.chat.VoipCallback;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.convert.MsgConverter;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.download.FileDownloader;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatListener;
import com.syvitia.im.core.task.EntityBatchTask;
import com.syvitia.im.core.task.TaskCallback;
import com.syvitia.im.core.util2.JsonUtils;
import com.syvitia.util.Logger;
import com.syvitia.util.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class ChatEmojiModule extends EntityModule<VoipCallback> {

    private final String TAG = "ChatEmojiModule";

    /**
     * Cached on first use; the nested tasks go through getChatDao rather than reading this field,
     * so they never see it unset.
     */
    private ChatDBHelper chatDao;

    /**
     * Fetches the helper from CoreManager2 on the first call and returns the same instance
     * afterwards.
     */
    public ChatDBHelper getChatDao() {
        if (chatDao == null) {
            chatDao = com.syvitia.im.core.CoreManager2.getInstance().getChatDBHelper();
        }

        return chatDao;
    }

    /**
     * Creates the sticker message, starts sending it, and returns it whatever the outcome. The row
     * is inserted before any send attempt, so the failure handling at the end updates a row that
     * already exists.
     */
    public ChatMsg createEmojiMsg(String clientMsgId, final String myUserName, String toUserId,
            int chatType, String emtionType, String filePath, String md5, boolean isGroup, boolean secret) {
        String clientId;
        // 发送表情协议
        long timeStamp = System.currentTimeMillis();
        // A null or empty id means a new message, so a fresh id is built from both user names and
        // the current millisecond time. A non-empty id is reused as it is.
        if (TextUtils.isEmpty(clientMsgId)) {
            clientId = ChatFileNameBuilder.buildClientId("IGG_EMOJI", myUserName, toUserId, timeStamp);
        } else {
            clientId = clientMsgId;
        }

        MsgConverter.getInstance();
        // Type 6 is the sticker type used throughout this module; the timestamp here is in
        // seconds, unlike the millisecond value used for the id.
        ChatMsg msg = MsgConverter.createChatMsg(clientId, System.currentTimeMillis() / 1000,
                6, toUserId, null, emtionType, secret);
        msg.setUrl(filePath);
        // A sticker has no length of its own; its file is identified by url and md5.
        msg.setLength(0);
        msg.setMd5(md5);
        // In group chats (chat type 2), the sender's own user name is stored on the message.
        if (chatType == 2) {
            msg.setGroupMemberName(com.syvitia.im.core.CoreManager2.getInstance().getUserInfo().getUserName());
        }

        int result = 0;
        // A secret message takes its self-destruct time and copy permission from the friend
        // record. With no friend found, the duration stays 0 and copy permission keeps its created
        // value.
        if (secret) {
            int timing = 0;
            Friend myFriend = com.syvitia.im.core.CoreManager2.getInstance().getFriendModule().getFriend(toUserId);
            if (myFriend != null) {
                timing = ChatFileChecker.getDestroyDuration(myFriend);
                msg.setCopyEnable(ChatFileChecker.isCopyEnable(myFriend));
            }
            msg.setDestroyDuration(timing);
            // needReceipt is 1 when the friend allows copying, otherwise 0.
            int needReceipt = ChatFileChecker.isCopyEnable(myFriend) ? 1 : 0;
            getChatDao().insertMsg(msg, false);

            // On the secret path, md5 and url travel as a JSON object through the text-message
            // call, with type 1, instead of through the native sticker call.
            HashMap<String, String> map = new HashMap<>();
            map.put("md5", msg.getMd5());
            map.put("faceUrl", msg.getUrl());
            if (com.syvitia.im.core.CoreManager2.getInstance().getLoginModule().isLogined()) {
                String fileCintent = JsonUtils.mapToJson(map);
                com.syvitia.im.core.CoreManager2.getInstance().getSecretChatModule().sendP2PTextMsg(toUserId, myUserName, clientId, fileCintent, clientId, 1, timing, needReceipt);
            } else {
                // When logged out, no send is attempted, and the chat module's failure code drives
                // the block at the end.
                result = controller.getChatModule().getSendFailCode();
            }
        } else {
            getChatDao().insertMsg(msg, false);
            if (com.syvitia.im.core.CoreManager2.getInstance().getLoginModule().isLogined()) {
                // A non-secret sticker goes through the native layer with an empty fourth
                // argument. The call's outcome is not read, so result stays 0.
                JavaCallC.UpEmoj(toUserId, emtionType, md5, "", clientId);
            } else {
                result = controller.getChatModule().getSendFailCode();
            }
        }

        // mark as failed unless the code is -10000, then keep the message for resending
        if (result != 0) {
            // Example: a fail code of -1 sets status 13 both in memory and in the table, then
            // saves the message for resend. A code of -10000 only saves it.
            if (result != -10000) {
                msg.setStatus(13);
                getChatDao().updateMsgStatus(clientId, 13);
            }
            getChatDao().saveResend(msg);
        }
        return msg;
    }

    /**
     * Queues a status update for clientMsgId to the listeners. request is not forwarded, and the
     * first callback argument is always 0.
     */
    public void sendEmoji(final int request, final String clientMsgId, final int stat, final int progress) {
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget target) throws Exception {
                ((VoipCallback) target).onEmojiStatus(0, clientMsgId, stat, progress);
            }
        });
    }

    /**
     * Sets the row to status 2 and, when the file path is a URL, downloads it to the emoji path
     * built from the md5. A null message does nothing. A path that is not a URL leaves status 2
     * set with no download.
     */
    public void downloadEmoji(ChatMsg msg, boolean isOriginalImg) {
        Logger.debug(TAG, "Begin downloadEmoji");
        if (msg != null) {
            getChatDao().updateStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 2);
            String url = msg.getFilePath();
            if (StringUtils.isUrl(url)) {
                Logger.debug(TAG, "downloadEmoji HttpToolkit.downloadFile url=" + url);
                // A zero server id falls back to the source server id. That value must then be
                // non-null, or intValue throws.
                int severId = msg.getServerMsgID();
                if (severId == 0) {
                    severId = msg.getSourceServerMsgID().intValue();
                }
                String filePath = FileUtils.getEmojiPath(msg.getMd5(), 0);
                // Type 6 matches the sticker type used when the message was created.
                FileDownloader.downloadFile(url, filePath, 6, msg.getClientMsgID(), severId, msg.getChatFriend(), false);
            }
        }
    }

    /**
     * Queues progress for a uuid to the listeners; the values are captured when queued and
     * delivered when the task runs.
     */
    public void notifyEmojiProgress(final String uuid, final int status, final int progress) {
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget target) throws Exception {
                ((VoipCallback) target).onEmojiProgress(uuid, status, progress);
            }
        });
    }

    /**
     * Continuation that reads the ChatMsg result of the preceding task and reports it, with this
     * code and a null second argument, to every entity of the module.
     */
    public static final class EmojiDownloadNotifier implements Continuation {
        final ChatEmojiModule module;
        final int code;

        public EmojiDownloadNotifier(ChatEmojiModule module, int code) {
            this.module = module;
            this.code = code;
        }

        @Override
        public Object then(Task task) throws Exception {
            Collection entities = this.module.getEntities();
            // The preceding task must yield a ChatMsg with a non-null status; a null result throws
            // at getClientMsgID.
            ChatMsg msg = (ChatMsg)task.getResult();

            Iterator iterator = entities.iterator();
            while(iterator.hasNext()) {
                VoipCallback callback = (VoipCallback)iterator.next();
                callback.onFileDownloaded(this.code, (String)null, msg.getClientMsgID(), msg.getStatus().intValue(), msg.getFilePath());
            }

            return null;
        }
    }

    /**
     * Callable that turns a download outcome into a stored status and returns the updated message.
     */
    public static final class EmojiDownloadStatusTask implements Callable {
        final ChatMsg msg;
        final boolean isSuccess;
        final ChatEmojiModule module;
        final int code;

        public EmojiDownloadStatusTask(ChatEmojiModule module, boolean isSuccess, ChatMsg msg, int code) {
            this.module = module;
            this.isSuccess = isSuccess;
            this.msg = msg;
            this.code = code;
        }

        @Override
        public Object call() throws Exception {
            // Trace: a success with prior status 0 gives 5, and a failure with prior status 0
            // gives 4. Any nonzero prior status overrides both with 3.
            int status = this.isSuccess?5:4;
            if(this.msg.getStatus().intValue() != 0) {
                status = 3;
            }

            this.msg.setStatus(status);
            ChatDBHelper chatDao = this.module.getChatDao();
            // Type 6 selects the sticker row; the code and file path are stored with the new
            // status.
            chatDao.updateSendStatus(this.msg.getClientMsgID(), this.msg.getChatFriend(), 6, this.code, status, this.msg.getFilePath());
            return this.msg;
        }
    }

    /**
     * Batch task that tells each ChatListener a message was delivered, passing the id, status and
     * error code unchanged.
     */
    public static final class ChatDeliveredTask extends EntityBatchTask {
        final ChatEmojiModule module;
        final String clientMsgId;
        final int status;
        final int errorCode;

        public ChatDeliveredTask(ChatEmojiModule module, String clientMsgId, int status, int errorCode) {
            super();
            this.module = module;
            this.clientMsgId = clientMsgId;
            this.status = status;
            this.errorCode = errorCode;
        }

        @Override
        public final void processEntity(Callback callback) throws Exception {
            ((ChatListener) callback).onChatDelivered(clientMsgId, status, errorCode);
        }
    }

    /**
     * Batch task that reports a send error for msgKey, with its status and error code, to each
     * ChatListener.
     */
    public static final class ChatSendErrorTask extends EntityBatchTask {
        final ChatEmojiModule module;
        final int code;
        final String msgKey;
        final int status;
        final int errorCode;

        public ChatSendErrorTask(ChatEmojiModule module, int code, String msgKey, int status, int errorCode) {
            super();
            this.module = module;
            // The code is always reported as 0, whatever is passed in
            this.code = 0;
            this.msgKey = msgKey;
            this.status = status;
            this.errorCode = errorCode;
        }

        @Override
        public final void processEntity(Callback callback) throws Exception {
            ((ChatListener) callback).onChatSendError(0, msgKey, status, errorCode);
        }
    }
}
