/*
 * Prepares, stores, uploads and downloads image chat messages, and reports the results to
 * VoipCallback listeners. createImgMsg records the picture's size and inserts the row. sendImgMsg
 * may first compress the file. It then rewrites path, size and status in the chat table and
 * uploads through either the secret-chat module or WebProxyTaskManager, with the same failure and
 * resend handling as the other chat modules. ImgUploadResultTask stores the upload answer, sends a
 * statistics event when the status is not 12, and notifies listeners. ImgDownloadStatusTask and
 * ImgDownloadNotifier handle the download side. All database access uses a ChatDBHelper cached on
 * first use.
 */
package com.syvitia.im.core.module.chat;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.chat.VoipCallback;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.convert.MsgConverter;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.download.FileDownloader;
import com.syvitia.im.core.module.system.WebProxyTaskManager;
import com.syvitia.im.core.report.ClientErrorFileEvent;
import com.syvitia.im.core.thread.AsyncResultCallable;
import com.syvitia.im.core.util2.JsonUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class ChatImgModule extends EntityModule {

    private final String TAG = "ChatImgModule";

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
     * Decodes the file with its rotation applied. A null bitmap and a recycled one both come back
     * as null, so callers test a single case.
     */
    private static Bitmap getBitmap(String path) {
        Bitmap src = com.syvitia.app.common.util.ImageUtils.decodeBitmap(path, 180, 300, com.syvitia.app.common.util.ImageUtils.getRotation(path));
        if (src == null || src.isRecycled()) {
            return null;
        } else {
            return src;
        }
    }

    /**
     * Copies the bitmap's width and height onto the message. When isRecycle is true the bitmap is
     * recycled and null is returned, so the caller must not use it afterwards.
     */
    private static Bitmap applyBitmapSize(ChatMsg msg, Bitmap src, boolean isRecycle) {
        msg.setWidth(src.getWidth());
        msg.setHeight(src.getHeight());
        if (isRecycle) {
            src.recycle();
            src = null;
        }
        return src;
    }

    /**
     * Returns a bare message holding the image size and a file path, or null when the image cannot
     * be decoded. It tries to compress into the chat image path for clientMsgId. The limit is
     * 153600 for a landscape image and 102400 otherwise.
     */
    public static ChatMsg prepareImageMsg(String srcFileName, String clientMsgId) {
        String destFileName = com.syvitia.app.common.util.FileUtils.getChatImgPath(clientMsgId, 2);

        ChatMsg msg = new ChatMsg();
        Bitmap bitmap = getBitmap(srcFileName);
        if (bitmap == null) {
            msg = null;
        } else {
            // false keeps the bitmap alive, because compressToFile still needs it a few lines
            // later.
            applyBitmapSize(msg, bitmap, false);

            long scaleSize;
            boolean IsLandscape = com.syvitia.app.common.util.ImageUtils.isLandscape(bitmap.getWidth(), bitmap.getHeight());
            if (IsLandscape) {
                scaleSize = 153600L;
            } else {
                scaleSize = 102400L;
            }

            boolean bScale = com.syvitia.app.common.util.ImageUtils.compressToFile(bitmap, FileUtils.getFileSize(srcFileName), scaleSize, destFileName, false);
            // When compression reports failure, the message keeps the source file path.
            if (bScale) {
                msg.setFilePath(destFileName);
            } else {
                msg.setFilePath(srcFileName);
            }
        }

        return msg;
    }

    /**
     * Creates and stores an image message and returns it, even when no file was given. A null or
     * empty clientMsgId gets a fresh id built from the user names and the current time.
     */
    public ChatMsg createImgMsg(String clientMsgId, String myUserName, String toUserId, String filePath, int chatType, int isOrginal, boolean secret, int sourceType) {
        String clientId;
        long timeStamp = System.currentTimeMillis();
        if (TextUtils.isEmpty(clientMsgId)) {
            clientId = ChatFileNameBuilder.buildClientId("IGG_MSGIMG", myUserName, toUserId, timeStamp);
        } else {
            clientId = clientMsgId;
        }

        MsgConverter.getInstance();
        // Type 3 marks an image message; the timestamp is in seconds.
        ChatMsg msg = MsgConverter.createChatMsg(clientId, System.currentTimeMillis() / 1000, 3, toUserId, null, filePath, secret, sourceType);
        Bitmap bitmap = getBitmap(filePath);
        if (bitmap != null) {
            // The bitmap is decoded only to record its width and height, and is recycled straight
            // away. An undecodable file leaves the size unset.
            applyBitmapSize(msg, bitmap, true);
        }
        // No server URL exists before upload, and images carry no length.
        msg.setUrl(null);
        msg.setLength(0);
        //如果是gif图片新增gif type
        if (sourceType == 3) {
            msg.setIsGif(2);
        }
        if (chatType == 2) {
            msg.setGroupMemberName(CoreManager2.getInstance().getUserInfo().getUserName());
        }

        // An empty path sets status 17 and skips the insert; only a non-empty path is stored.
        if (TextUtils.isEmpty(filePath)) {
            msg.setStatus(17);
            getChatDao().updateMsgStatus(clientId, 17);
        } else {
            // A secret image copies the friend's self-destruct time and copy permission before the
            // insert. Without a friend record, the duration stays 0.
            if (msg.getSecret()) {// 阅后即焚
                int timing = 0;
                Friend myFriend = com.syvitia.im.core.CoreManager2.getInstance().getFriendModule().getFriend(msg.getChatFriend());
                if (myFriend != null) {
                    timing = ChatFileChecker.getDestroyDuration(myFriend);
                    msg.setCopyEnable(ChatFileChecker.isCopyEnable(myFriend));
                }

                msg.setDestroyDuration(timing);
                getChatDao().insertMsg(msg, false);
            } else {
                getChatDao().insertMsg(msg, false);
            }
        }

        return msg;
    }

    /**
     * Builds the extra JSON for secret image sends: Type is always "3", and Image_GIF is "1" when
     * the flag is true and "0" otherwise. A null or empty result from mapToJson becomes an empty
     * string.
     */
    public static String buildGifExtra(boolean isOrgImg) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Type", "3");
        map.put("Image_GIF", isOrgImg ? "1" : "0");
        String content = JsonUtils.mapToJson(map);
        if (!TextUtils.isEmpty(content)) {
            return content;
        } else {
            return "";
        }
    }

    /**
     * Sends an image message that was already created and returns it; a null msg is returned as
     * is. Outside the chatting screen, the file is first compressed according to the message's
     * source type, and the resulting path is stored on the message.
     */
    public ChatMsg sendImgMsg(ChatMsg msg, String myUserName, int request, String filePath, boolean isChatting) {
        if (msg != null) {
            if (!isChatting) {
                String compressedPath = compressImage(filePath, msg.getClientMsgID(), 1, msg.getResereInt1());
                msg.setFilePath(compressedPath);
                prepareImageMsg(compressedPath, msg.getClientMsgID());
            }
            Logger.debug(TAG, "path " + msg.getFilePath());
            // Written before the upload starts: its answer sets the status, and must not be overwritten.
            ChatDBHelper chatDBHelper = getChatDao();
            String chatFriend = msg.getChatFriend();
            String clientMsgID = msg.getClientMsgID();
            String savedPath = msg.getFilePath();
            int status = msg.getStatus();
            Integer height = msg.getHeight();
            Integer width = msg.getWidth();
            // The table name comes from the chat friend, so without one the row update is skipped
            // entirely.
            if (!TextUtils.isEmpty(chatFriend)) {
                // quotes are doubled so the values stay inside their SQL string literals
                StringBuilder builder = new StringBuilder();
                builder.append("update ");
                builder.append(ChatFileNameBuilder.getTableName(chatFriend));
                builder.append(" set ");
                builder.append(ChatMsgDao.Properties.FilePath.columnName).append("='")
                        .append(String.valueOf(savedPath).replace("'", "''")).append("'");
                builder.append(",");
                // Height and width are appended as boxed Integers; a null one is written as SQL
                // null.
                builder.append(ChatMsgDao.Properties.Height.columnName).append("=").append(height);
                builder.append(",");
                builder.append(ChatMsgDao.Properties.Status.columnName).append("=").append(status);
                builder.append(",");
                builder.append(ChatMsgDao.Properties.Width.columnName).append("=").append(width);
                builder.append(" where ").append(ChatMsgDao.Properties.ClientMsgID.columnName).append("='")
                        .append(String.valueOf(clientMsgID).replace("'", "''")).append("'");
                chatDBHelper.getChatMsgDao(chatFriend).execSql(builder.toString());
            }
            int result;
            // 先上传图片协议
            if (msg.getSecret()) {
                Friend myFriend = com.syvitia.im.core.CoreManager2.getInstance().getFriendModule().getFriend(msg.getChatFriend());
                // The friend's copy permission decides whether a read receipt is requested, as 1
                // or 0.
                int needReceipt = ChatFileChecker.isCopyEnable(myFriend) ? 1 : 0;
                if (com.syvitia.im.core.CoreManager2.getInstance().getLoginModule().isLogined()) {
                    // Source type 3 is treated as a GIF when building the extra JSON.
                    boolean isGif = msg.getResereInt1() == 3;
                    result = controller.getSecretChatModule().sendP2PMediaMsg(myUserName, msg.getChatFriend(), msg.getFilePath(), msg.getClientMsgID(), needReceipt, msg.getDestroyDuration(), buildGifExtra(isGif));
                } else {
                    result = controller.getChatModule().getSendFailCode();
                }
            } else {
                if (com.syvitia.im.core.CoreManager2.getInstance().getLoginModule().isLogined()) {
                    // The original path is passed only when getRotation reports 0 for it. For a
                    // rotated picture, an empty string is sent instead.
                    String originalPath = com.syvitia.app.common.util.ImageUtils.getRotation(filePath) == 0 ? filePath : "";
                    result = WebProxyTaskManager.uploadFile(myUserName, msg.getChatFriend(), msg.getFilePath(), msg.getClientMsgID(), 1, msg.getResereInt1(), originalPath);
                } else {
                    result = controller.getChatModule().getSendFailCode();
                }
            }

            // mark as failed unless the code is -10000, then keep the message for resending
            if (result != 0) {
                if (result != -10000) {
                    msg.setStatus(13);
                    getChatDao().updateMsgStatus(msg.getClientMsgID(), 13);
                }
                getChatDao().saveResend(msg);
            }
        }
        return msg;
    }

    /**
     * Returns the path of a prepared copy in the chat image folder for clientMsgID, srcImg when no
     * copy exists afterwards, or null for an empty source. Source type 1 is copied, or rotated
     * when getRotation reports a nonzero angle. Every other type is scaled.
     */
    public static String compressImage(String srcImg, String clientMsgID, int fileType, int sourceType) {
        if (TextUtils.isEmpty(srcImg)) {
            return null;
        }
        boolean scaleJpg = true;
        String destImgPath = com.syvitia.app.common.util.FileUtils.getChatImgPath(clientMsgID, 1);
        if (sourceType == 1) {
            int iRotate = com.syvitia.app.common.util.ImageUtils.getRotation(srcImg);
            if (iRotate == 0) {
                FileUtils.copyFile(srcImg, destImgPath);
            } else {
                com.syvitia.app.common.util.ImageUtils.rotateImage(iRotate, srcImg, destImgPath);
            }
        } else {
            // Example: type 0 scales with scaleJpg true, while type 2 or 3 scales with it false.
            if (sourceType != 0) {
                scaleJpg = false;
            }
            // scaleImage's return value replaces destImgPath, so an empty or missing result falls
            // back to srcImg below.
            destImgPath = com.syvitia.app.common.util.FileUtils.scaleImage(srcImg, destImgPath, scaleJpg);
            //resize compress 压缩成功
            if (!TextUtils.isEmpty(destImgPath) && FileUtils.exists(destImgPath)) {
                return destImgPath;
            } else { // 压缩失败
                return srcImg;
            }
        }
        // 压缩成功
        if (!TextUtils.isEmpty(destImgPath) && FileUtils.exists(destImgPath)) {
            return destImgPath;
        } else { // 压缩失败
            return srcImg;
        }

    }

    /**
     * Delegates to FileDownloader.cancel for the given path.
     */
    public static void removeImage(String path) {
        FileDownloader.cancel(path);
    }

    /**
     * Handles an image upload answer. computeResult stores it and returns the message, and
     * onResult reports that message to the listeners.
     */
    public static final class ImgUploadResultTask extends AsyncResultCallable {
        final ChatImgModule module;

        public ImgUploadResultTask(ChatImgModule module, ChatMsg msg) {
            super(msg);
            this.module = module;
        }

        @Override
        protected final Object computeResult(Object value) {
            ChatMsg msg = (ChatMsg)value;
            // Any status other than 12 is handled as a failure. If the row still exists, a
            // statistics event records user, content, network, elapsed time, file size and path.
            // Example: a row stamped 1000 s, checked at 1030 s, gives uploadTime:30s.
            if(msg.getStatus().intValue() != 12) {
                ChatMsg chatMsg = this.module.getChatDao().getMsgByClientId(msg.getChatFriend(), msg.getClientMsgID());
                if(chatMsg != null) {
                    String content = "userName:" + CoreManager2.getInstance().getUserInfo().getUserName() + ",msg:" + msg.getContent() + ",net:" + DeviceUtils.getNetTypeName(DeviceUtils.getNetType(this.module.getContext())) + ",uploadTime:" + (System.currentTimeMillis() / 1000L - chatMsg.getTimeStamp().longValue()) + "s" + ",fileSize:" + com.syvitia.app.common.util.FileUtils.formatFileSize(FileUtils.getFileSize(chatMsg.getFilePath())) + ",filePath:" + chatMsg.getFilePath();
                    ClientErrorFileEvent event = new ClientErrorFileEvent();
                    event.location = "uploadImage";
                    event.errorType = "common";
                    event.code = msg.getStatus();
                    event.info = "chat";
                    event.stackTrace = content;
                    Logger.warn("ChatImgModule", content);
                    StatisticsAgent.getInstance().onEvent(event);
                }
            }

            ChatDBHelper chatDao = this.module.getChatDao();
            // Status, timestamp and server id are unboxed here, so each must be non-null.
            chatDao.updateSendResult(msg.getClientMsgID(), msg.getChatFriend(), msg.getStatus().intValue(), msg.getTimeStamp().longValue(), msg.getServerMsgID().intValue(), msg.getUrl());
            return msg;
        }

        @Override
        protected final void onResult(Object value) {
            ChatMsg msg = (ChatMsg)value;
            Collection entities = this.module.getEntities();
            Iterator itr = entities.iterator();

            while(itr.hasNext()) {
                CallbackTarget target = (CallbackTarget)itr.next();
                // Entities that are not VoipCallback are skipped rather than cast.
                if (target instanceof VoipCallback) {
                    VoipCallback callback = (VoipCallback)target;
                    // The source type, taken from getResereInt1, is reported first, so listeners
                    // can tell GIFs from other images.
                    callback.onImgSendResult(msg.getResereInt1().intValue(), msg.getChatFriend(), msg.getClientMsgID(), msg.getServerMsgID().intValue(), msg.getStatus().intValue());
                }
            }

        }
    }

    /**
     * Continuation that reads the ChatMsg result of the preceding task and reports the finished
     * download, with this code, to each VoipCallback entity.
     */
    public static final class ImgDownloadNotifier implements Continuation {
        final ChatImgModule module;
        final int code;

        public ImgDownloadNotifier(ChatImgModule module, int code) {
            this.module = module;
            this.code = code;
        }

        @Override
        public Object then(Task task) throws Exception {
            Collection entities = this.module.getEntities();
            ChatMsg msg = (ChatMsg)task.getResult();
            Iterator itr = entities.iterator();

            while(itr.hasNext()) {
                CallbackTarget callback = (CallbackTarget)itr.next();
                if (callback instanceof VoipCallback) {
                    ((VoipCallback)callback).onFileDownloaded(this.code, (String)null, msg.getClientMsgID(), msg.getStatus().intValue(), msg.getFilePath());
                }
            }

            return null;
        }
    }

    /**
     * Callable that stores a download outcome for an image row (type 3) and returns the updated
     * message.
     */
    public static final class ImgDownloadStatusTask implements Callable {
        final ChatImgModule module;
        final ChatMsg msg;
        final int code;

        public ImgDownloadStatusTask(ChatImgModule module, ChatMsg msg, int code) {
            this.module = module;
            this.msg = msg;
            this.code = code;
        }

        @Override
        public Object call() throws Exception {
            // A prior status of 0 becomes 5, and any other value becomes 3; for example, a prior
            // status of 7 is stored as 3.
            int status = 3;
            if(this.msg.getStatus().intValue() == 0) {
                status = 5;
            }

            this.msg.setStatus(status);
            ChatDBHelper chatDao = this.module.getChatDao();
            chatDao.updateSendStatus(this.msg.getClientMsgID(), this.msg.getChatFriend(), 3, this.code, status, this.msg.getFilePath());
            Logger.debug("ChatImgModule", "onHttpDownload " + this.code);
            return this.msg;
        }
    }
}
