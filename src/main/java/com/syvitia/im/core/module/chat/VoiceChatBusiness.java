/*
 * Uploads and downloads voice chat messages and reports download outcomes to ChatListener
 * callbacks. An upload builds the message, stores it through the lazily fetched ChatDao, then
 * sends it. Secret messages go through WebProxyTasks with the friend's timer and copy setting;
 * others go through the native UpLoadVoice. Any failure queues the message for resend. A download
 * marks the row as in progress, then passes a valid URL to FileDownloader. Without one, it runs
 * VoiceDownloadStatusTask in the background and VoiceDownloadNotifier on the UI thread to record
 * and report a failure.
 */
package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.chat.download.FileDownloader;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.chat.sysmsg.MsgConverter;
import com.syvitia.im.core.module.system.WebProxyTasks;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.StringUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class VoiceChatBusiness extends CachedModule {
    /**
     * 聊天管理器
     */
    private ChatDao chatManager;

    public final ChatDao getChatManager() {
        // Fetched on first use and kept; the status tasks reach the DAO through this getter too.
        if (chatManager == null) {
            chatManager = ImCoreProvider.getInstance().getChatDao();
        }
        return chatManager;
    }

    /**
     * 上传语音
     *
     * @param talker 聊天用户名称
     * @param chatType 聊天类型
     * @param filePath 语音文件路径
     * @param duration 播放时间
     * @param createTime 当前时间
     * @param clientMsgId 客户端id
     * @param isSecret 是否密友
     *  @return 创建的消息.
     */
    public final ChatMsg uploadVoice(final String eventFlag, final String talker,
                                     final int chatType, final String filePath, final int duration,
                                     final long createTime, final String clientMsgId,
                                     final boolean isSecret) {

        AppLogger.logDebug("ChatVideoBuss", "Begin uploadVoice");

        MsgConverter.getInstance();
        // Kind 2 marks a voice message. The URL starts empty, and the duration is stored as its
        // length.
        ChatMsg chatMsg = MsgConverter.createMsg(clientMsgId, createTime, 2,
                talker, null, filePath, isSecret);
        chatMsg.setUrl(null);
        chatMsg.setLength(duration);
        // In a group chat (type 2), the logged-in user's name is stored as the sender.
        if (chatType == 2) {
            chatMsg.setGroupMemberName(ImCoreProvider.getInstance().getUserModule().getUserName());
        }

        // Stays -1 unless a send path sets it; only 0 counts as success.
        int iRet = -1;
        try {
            File file = new File(filePath);
            // A missing file skips saving and sending; the unsaved message is returned as built.
            if (file.exists()) {
                if(isSecret){

                    //获取好友设置信息
                    int iDestroyTime = 0;
                    // An unknown friend keeps a timer of 0 and leaves the message's copy flag
                    // unset.
                    Friend friend = ImCoreProvider.getInstance().getFriendModule().getFriend(talker);
                    if(friend != null){
                        iDestroyTime = FriendSettingUtils.getSecretChatTime(friend);
                        chatMsg.setCopyEnable(FriendSettingUtils.isSecretChatCopy(friend));
                    }
                    //设置阅后即焚
                    chatMsg.setDestroyDuration(iDestroyTime);
                    //保存数据库
                    getChatManager().insertChatMsg(chatMsg, false, true);
                    int iDestroyOpt=0;
                    // The same copy setting goes to the proxy request as 1 or 0, next to the
                    // timer.
                    if(FriendSettingUtils.isSecretChatCopy(friend)){
                        iDestroyOpt=1;
                    }

                    // 发送给好友网络连接状态
                    if(ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                        // 与服务器连接正常
                        boolean result = WebProxyTasks.sendRepeatedFile(eventFlag, talker, filePath, clientMsgId,
                                iDestroyOpt, iDestroyTime, buildVoiceParam(duration));
                        // sendRepeatedFile reports only true or false, mapped to 0 or -1.
                        iRet = result ? 0 : -1;
                    }else{
                        // When offline, the chat manager's network error code becomes the result,
                        // so the message takes the same failure path below.
                        iRet = core.getChatManager().getNetErrorCode();
                    }
                }else{
                    // 保存发送消息
                    getChatManager().insertChatMsg(chatMsg, false, true);

                    // 发送给好友网络连接状态
                    if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                        // 与服务器连接正常
                        iRet = JavaCallC.UpLoadVoice(eventFlag, talker, filePath, clientMsgId, duration, "");
                    } else {
                        iRet = core.getChatManager().getNetErrorCode();
                    }
                }
                // Any nonzero code is a failure. Secret messages are queued for resend through the
                // message module; the others through the chat store.
                if (iRet != 0) {
                    // 发送失败
                    if (isSecret) {
                        // 发送失败保存本地消息
                        ImCoreProvider.getInstance().getMsgModule().saveResend(chatMsg);
                    } else {
                        // 修改发送状态
                        if (iRet != -10000) {
                            // A code of -10000 skips setting status 13, but the resend is still queued.
                            chatMsg.setStatus(13);
                            getChatManager().updateMsgStatus(clientMsgId, 13);
                        }
                        // Example: a native return of -10000 leaves the status as it was and only
                        // adds the row to the resend table, while -3 first sets 13 and then adds
                        // it.
                        getChatManager().saveResendTable(chatMsg);
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable, from file access or from the send calls, queues the message for resend
            // as a failed send does; non-secret messages are also marked failed (13).
            AppLogger.logDebug("ChatVideoBuss", "uploadVoice failed: " + e);
            // A failure inside this handling is caught and logged so it never escapes; the message
            // is returned either way.
            try {
                if (isSecret) {
                    ImCoreProvider.getInstance().getMsgModule().saveResend(chatMsg);
                } else {
                    chatMsg.setStatus(13);
                    getChatManager().updateMsgStatus(clientMsgId, 13);
                    getChatManager().saveResendTable(chatMsg);
                }
            } catch (Throwable t) {
                AppLogger.logDebug("ChatVideoBuss", "uploadVoice failure handling failed: " + t);
            }
            return chatMsg;
        }
        return chatMsg;
    }

    /**
     * 创建语音内容JSON字符串.
     */
    public static String buildVoiceParam(int duration) {
        // Same shape as the video parameter but with Type "2". Example: duration 8 gives Length
        // "8", and an empty JSON result becomes "".
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("Length", String.valueOf(duration));
        data.put("Type", "2");
        String info = com.syvitia.im.core.util2.JsonUtils.mapToJson(data);
        return TextUtils.isEmpty(info) ? "" : info;
    }

    /**
     * 下载语音.
     *
     * @param chatMsg 消息数据.
     * @param isSecret true,是密友(好友),false,好友
     */
    public final void downloadVoice(final ChatMsg chatMsg, final boolean isSecret) {
        AppLogger.logDebug("ChatVideoBuss", "Begin downloadVoice http");

        // 修改下载状态为"正在下载"
        getChatManager().updateMsgStatusInTable(chatMsg.getChatFriend(), chatMsg.getClientMsgID(), 2);

        // Only the stored URL is checked, whether the message is incoming or outgoing.
        if (StringUtils.isValidUrl(chatMsg.getUrl())) {
            AppLogger.logDebug("ChatVideoBuss", "downloadVideo HttpToolkit.downloadFile url=" + chatMsg.getUrl());
            int msgType = 2;
            // The file path comes from the client message id. The downloader gets kind 2, the
            // server message id and false for the secret flag.
            String path = StorageUtil.getVoicePath(chatMsg.getClientMsgID());
            FileDownloader.downloadFile(chatMsg.getUrl(), path, msgType, chatMsg.getClientMsgID(),
                    chatMsg.getServerMsgID(), chatMsg.getChatFriend(), false);
        } else {
            // Nothing can be downloaded, so the state of 2 set above ends as a failed download, the
            // same way the downloader reports one.
            AppLogger.logDebug("ChatVideoBuss", "downloadVideo url is invalid. call JavaCallC.DownLoadVedio");
            // A new ChatMsg with status -1, kind 2, and only the id and friend set carries the
            // failure. The status task turns -1 into 3 and stores it, and the notifier then
            // reports 3 with code -1.
            ChatMsg failed = new ChatMsg();
            failed.setStatus(-1);
            failed.setMsgType(2);
            failed.setClientMsgID(chatMsg.getClientMsgID());
            failed.setChatFriend(chatMsg.getChatFriend());
            Task.callInBackground(new VoiceDownloadStatusTask(this, false, failed, -1))
                    .continueWith(new VoiceDownloadNotifier(this, -1), Task.UI_THREAD_EXECUTOR, null);
        }
    }

    public static final class ChatSentNotifier extends AsyncCollectionNotifier<Object> {

        final VoiceChatBusiness voiceBusiness;
        final String clientMsgId;
        final int msgType;
        final int status;

        public ChatSentNotifier(VoiceChatBusiness voiceBusiness, CachedModule module, String clientMsgId,
                            int msgType, int status) {
            // The superclass is bound to the given module. onResult then gives each ChatListener
            // the id, kind and status through onChatSent and returns when the iterator runs out.
            super(module);
            this.voiceBusiness = voiceBusiness;
            this.clientMsgId = clientMsgId;
            this.msgType = msgType;
            this.status = status;
        }

        @Override
        protected final void onResult(Object data, Collection<Callback> callbacks) {
            Iterator iterator = callbacks.iterator();
            while (true) {
                if (!iterator.hasNext())
                    return;
                Callback callback = (Callback) iterator.next();
                if (!(callback instanceof ChatListener))
                    continue;
                ((ChatListener) callback).onChatSent(clientMsgId, msgType, status);
            }
        }
    }

    public static final class VoiceDownloadNotifier implements Continuation<ChatMsg, Object> {

        final VoiceChatBusiness voiceBusiness;
        final int code;

        public VoiceDownloadNotifier(VoiceChatBusiness voiceBusiness, int code) {
            this.voiceBusiness = voiceBusiness;
            this.code = code;
        }

        @Override
        public final Object then(Task<ChatMsg> task) throws Exception {
            Collection values = voiceBusiness.values();
            ChatMsg chatMsg = task.getResult();
            int status;
            // Status 0 is reported as 4 and any other as 3; a failure written by
            // VoiceDownloadStatusTask is already 3, so it reports 3.
            if (chatMsg.getStatus().intValue() == 0) {
                status = 4;
            } else {
                status = 3;
            }
            Iterator iterator = values.iterator();
            while (true) {
                if (!iterator.hasNext())
                    return null;
                Callback callback = (Callback) iterator.next();
                if (!(callback instanceof ChatListener))
                    continue;
                ((ChatListener) callback).onChatSendDetail(code, null, chatMsg.getClientMsgID(), status,
                        chatMsg.getFilePath());
            }
        }
    }

    public static final class VoiceDownloadStatusTask implements Callable<ChatMsg> {

        final VoiceChatBusiness voiceBusiness;
        final boolean isSecret;
        final ChatMsg msg;
        final int code;

        public VoiceDownloadStatusTask(VoiceChatBusiness voiceBusiness, boolean isSecret, ChatMsg msg, int code) {
            this.voiceBusiness = voiceBusiness;
            this.isSecret = isSecret;
            this.msg = msg;
            this.code = code;
        }

        @Override
        public final ChatMsg call() throws Exception {
            int status;
            // Example: a secret message starts at 5, any other at 4. A nonzero message status
            // replaces that with 3, so the -1 from downloadVoice ends as 3.
            if (isSecret) {
                status = 5;
            } else {
                status = 4;
            }
            if (msg.getStatus().intValue() != 0) {
                status = 3;
            }
            msg.setStatus(status);
            // The message kind is read from the message itself, so the ChatMsg given to this task
            // must have its type set, as downloadVoice does with 2.
            voiceBusiness.getChatManager().updateStatusAndPath(msg.getClientMsgID(), msg.getChatFriend(), msg.getMsgType().intValue(), code, status, msg.getFilePath());
            return msg;
        }
    }
}
