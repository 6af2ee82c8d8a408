/*
 * Sends and downloads video chat messages and relays their progress to ChatListener callbacks.
 * Sending builds a message, saves it through the controller's message store, then starts an upload
 * through WebProxyTasks. Downloading marks the row as in progress, then hands a valid URL to
 * FileDownloader. Without one, it runs VideoDownloadStatusTask in the background and
 * VideoDownloadNotifier on the UI thread to record and report a failure. The chat DAO is fetched
 * lazily and shared by the methods and tasks that write status.
 */
package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.chat.download.FileDownloader;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.helper.VideoFileHelper;
import com.syvitia.im.core.module.system.WebProxyTasks;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.convert.MsgConverter;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;
import com.syvitia.im.core.util2.JsonUtils;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.StringUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class ChatVideoBusiness extends CachedModule {

    private ChatDao chatManager;

    public final ChatDao getChatManager() {
        // Fetched from ImCoreProvider on first use and kept for later calls.
        if (chatManager == null) {
            chatManager = ImCoreProvider.getInstance().getChatDao();
        }
        return chatManager;
    }

    /**
     * 创建视频内容JSON字符串.
     */
    public static String buildVideoParam(int duration) {
        // Example: duration 12 gives a JSON object with Length "12" and Type "5", in no set key
        // order. A null or empty result from mapToJson becomes "".
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("Length", String.valueOf(duration));
        data.put("Type", "5");
        String info = JsonUtils.mapToJson(data);
        return TextUtils.isEmpty(info) ? "" : info;
    }

    /**
     * Creates and stores a video message to chatFriend and starts its upload; the height field
     * carries the video file size. A secret message is uploaded as a repeated file with the
     * friend's timer and copy setting. When the upload cannot start, the message is marked failed
     * (13).
     */
    public final ChatMsg sendVideoMsg(String userName, String chatFriend, int chatType, long timeStamp,
            String clientMsgId, int encryptVer, int length, String thumbPath, String videoPath,
            String aesKey, String cdnUrl, boolean secret) {
        ChatMsg msg = MsgConverter.createChatMsg(clientMsgId, timeStamp, 5, chatFriend, thumbPath, videoPath, secret);
        msg.setUrl("");
        msg.setLength(length);
        // File.length gives 0 for a missing file, so the height is then 0; the long size is
        // narrowed to int.
        msg.setHeight((int) new File(videoPath).length());
        // Only chat type 2 records the sender's name on the message.
        if (chatType == 2) {
            msg.setGroupMemberName(userName);
        }
        boolean started = false;
        if (secret) {
            Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(chatFriend);
            // A friend missing from the cache gives a timer of 0.
            int secretTime = friend == null ? 0 : FriendSettingUtils.getSecretChatTime(friend);
            int copy = FriendSettingUtils.isSecretChatCopy(friend) ? 1 : 0;
            msg.setCopyEnable(copy == 1);
            msg.setDestroyDuration(secretTime);
            // In both branches the message is saved before any upload starts, so the row exists
            // when status 13 is written below.
            controller.getMsgStore().saveMsg(msg, false, true);
            if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                // When the user is not logged in, no upload is tried and started stays false, so
                // the message ends marked failed.
                started = WebProxyTasks.sendRepeatedFile(userName, chatFriend, videoPath, clientMsgId, copy,
                        secretTime, buildVideoParam(length));
            }
        } else {
            controller.getMsgStore().saveMsg(msg, false, true);
            if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                started = WebProxyTasks.uploadVideo(clientMsgId, userName, chatFriend, encryptVer, length, thumbPath,
                        videoPath, aesKey, cdnUrl, "");
            }
        }
        if (!started) {
            msg.setStatus(13);
            controller.getMsgStore().updateStatusInTable(chatFriend, clientMsgId, 13);
        }
        return msg;
    }

    /**
     * 下载视频.
     *
     * @param isSecret 是否密友
     */
    public final void downloadVideo(ChatMsg msg, boolean isSecret) {
        if (msg == null) {
            return;
        }
        // 修改下载状态为"正在下载"
        getChatManager().updateMsgStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 2);
        //下载视频文件
        String url = msg.getUrl();
        // Outgoing messages download from their stored URL, and incoming ones from the URL
        // getMediaUrl builds with false.
        if (!ChatMsgUtils.isOutgoing(msg)) {
            url = ChatMsgUtils.getMediaUrl(msg, false);
        }
        if (StringUtils.isValidUrl(url)) {
            AppLogger.logDebug("ChatVideoBuss", "downloadVideo HttpToolkit.downloadFile url=" + msg.getUrl());
            int serverMsgId = msg.getServerMsgID();
            // Example: serverMsgID 0 with source id 1234 picks the path for 1234; when both are 0,
            // the path comes from the client message id instead.
            if (0 == serverMsgId) {
                serverMsgId = msg.getSourceServerMsgID();
            }
            String path = serverMsgId > 0 ? VideoFileHelper.getVideoPathByServerMsgId(serverMsgId) :
                    VideoFileHelper.getVideoPathByMd5(msg.getClientMsgID());
            // The 5 here is the same value sendVideoMsg gives createChatMsg as the message kind.
            FileDownloader.downloadFile(url, path, 5,
                    msg.getClientMsgID(),
                    serverMsgId, msg.getChatFriend(), isSecret);
        } else {
            // Nothing can be downloaded, so the state of 2 set above ends as a failed download, the
            // same way the downloader reports one.
            AppLogger.logDebug("ChatVideoBuss", "downloadVideo url is invalid. call JavaCallC.DownLoadVedio");
            // A new ChatMsg with status -1, holding only the id and friend, carries the failure.
            // VideoDownloadStatusTask turns that -1 into 3 and stores it, and
            // VideoDownloadNotifier then reports 3 with code -1.
            ChatMsg failed = new ChatMsg();
            failed.setStatus(-1);
            failed.setClientMsgID(msg.getClientMsgID());
            failed.setChatFriend(msg.getChatFriend());
            Task.callInBackground(new VideoDownloadStatusTask(this, isSecret, failed, -1))
                    .continueWith(new VideoDownloadNotifier(this, -1), Task.UI_THREAD_EXECUTOR, null);
        }
    }

    /**
     * 取消视频下载.
     */
    public static void notifyVideoEvent(String clientMsgId) {
        // Cancels the WebProxyTasks job of kind 5 registered under this client id.
        WebProxyTasks.cancelWebProxyTask(5, clientMsgId);
    }

    /**
     * 取消视频下载.
     */
    public static void cancelVideoDownload(String clientMsgId) {
        // Stops only the FileDownloader job for this id; the stored status is not changed here.
        FileDownloader.cancel(clientMsgId);
    }

    /**
     * 视频下载进度更新通知
     */
    public final void notifyVideoDownloadProgress(final String clientMsgId,
                                                  final int status, final int progress) {
        // Building the notifier is all this method does; its onResult gives each ChatListener the
        // id, status and progress through onChatDelivered.
        new AsyncCollectionNotifier<Object>(this) {

            @Override
            protected void onResult(Object data, Collection<Callback> callbacks) {
                for (Callback callback : callbacks) {
                    if (callback instanceof ChatListener) {
                        ((ChatListener) callback).onChatDelivered(clientMsgId, status, progress);
                    }
                }
            }
        };
    }

    /**
     * 视频发送结果通知
     */
    public final void notifyVideoUploadProgress(final int videoStatus, final String clientMsgId,
                                                final int statusFlag, final int progress) {
        // Upload progress goes out through onChatSendError with all four values in order, whatever
        // the progress value.
        new AsyncCollectionNotifier<Object>(this) {

            @Override
            protected void onResult(Object data, Collection<Callback> callbacks) {
                for (Callback callback : callbacks) {
                    if (callback instanceof ChatListener) {
                        ((ChatListener) callback).onChatSendError(videoStatus, clientMsgId, statusFlag, progress);
                    }
                }
            }
        };
    }

    public static final class VideoDownloadNotifier implements Continuation<ChatMsg, Object> {

        final ChatVideoBusiness module;
        final int code;

        public VideoDownloadNotifier(ChatVideoBusiness module, int code) {
            this.module = module;
            this.code = code;
        }

        @Override
        public final Object then(Task<ChatMsg> task) throws Exception {
            // Each ChatListener receives this notifier's code plus the id, status and file path of
            // the message the background task returned.
            Collection values = module.values();
            ChatMsg chatMsg = task.getResult();
            Iterator iterator = values.iterator();
            while (true) {
                if (!iterator.hasNext())
                    return null;
                Callback callback = (Callback) iterator.next();
                if (!(callback instanceof ChatListener))
                    continue;
                ((ChatListener) callback).onChatSendDetail(code, null, chatMsg.getClientMsgID(),
                        chatMsg.getStatus().intValue(), chatMsg.getFilePath());
            }
        }
    }

    public static final class VideoDownloadStatusTask implements Callable<ChatMsg> {

        final ChatVideoBusiness module;
        final boolean isSecret;
        final ChatMsg msg;
        final int code;

        public VideoDownloadStatusTask(ChatVideoBusiness module, boolean isSecret, ChatMsg msg, int code) {
            this.module = module;
            this.isSecret = isSecret;
            this.msg = msg;
            this.code = code;
        }

        @Override
        public final ChatMsg call() throws Exception {
            int status;
            // Example: a secret message starts at 5, any other at 4. A message status other than 0
            // replaces that with 3, so the -1 from downloadVideo ends as 3 either way.
            if (isSecret) {
                status = 5;
            } else {
                status = 4;
            }
            if (msg.getStatus().intValue() != 0) {
                status = 3;
            }
            msg.setStatus(status);
            // Writes the row with message type 5, this task's code, the chosen status and the file
            // path, then passes the updated message on to the continuation.
            module.getChatManager().updateStatusAndPath(msg.getClientMsgID(), msg.getChatFriend(), 5, code,
                    status, msg.getFilePath());
            return msg;
        }
    }
}
