/*
 * Builds and sends outgoing chat messages for the one conversation named by friendName: text
 * (split into chunks when long), single and batched images, video, voice, emoji, location,
 * personal cards, at-mention text and small JSON notices. Most send paths create a ChatMsg, save
 * it to the message store and send it through JavaCallC, WebProxyTasks or P2PChatManager when
 * logged in, otherwise taking the chat manager's net error code. On failure they set status 13,
 * then hand the message to the view listener. Image work runs off the calling thread through
 * ThreadManager or bolts Task, and only touches the view if friendName is unchanged. appendMsg
 * resends a stored message by routing it on its msgType to the matching send method, and
 * groupChat, set by setInputEnabled, picks the P2PChatManager branch in several of them.
 */
package com.syvitia.android.linkmessenger.ui.chat.input.impl;

import android.content.Intent;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.input.ChatView;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.chat.ChatEmojiModule;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.ChatImgModule;
import com.syvitia.im.core.module.chat.ChatManager;
import com.syvitia.im.core.module.chat.ChatVideoBusiness;
import com.syvitia.im.core.module.chat.P2PChatManager;
import com.syvitia.im.core.module.chat.callback.ChatMsgListener;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.helper.ChatXmlUtil;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.chat.helper.VideoFileHelper;
import com.syvitia.im.core.module.chat.sysmsg.MsgConverter;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.WebProxyTasks;
import com.syvitia.im.core.thread.AsyncResultCallable;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.im.core.util2.AgeUtils;
import com.syvitia.im.core.util2.JsonUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-conversation presenter; the constructor reads the account's user and nick names and the
 * screen size once, and the send methods below reuse them.
 */
public final class ChatInputControllerImpl extends BasePresenter implements ChatView {
    /**
     * Conversation target. Background tasks copy it when they start and compare the copy against
     * this field before calling the view, so a later setFriendName stops stale updates.
     */
    String friendName;
    /**
     * Receives every result; each use below is null-checked, so a null listener only silences
     * updates.
     */
    ChatView.ChatListener view;
    /**
     * Sender name used in message keys and send calls; ensureUserInfo refills it when empty.
     */
    String userName;
    private String nickName;
    /**
     * Screen width and the height below are passed to StorageUtil.saveImageToGallery in
     * updateMsgState.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Written only by setInputEnabled; when true, video, emoji and card sends take the
     * P2PChatManager branch with secret-chat settings, and the flag is also passed to message
     * builders.
     */
    boolean groupChat;
    /**
     * Characters already pulled forward into earlier text chunks by getTextChunk; sendTextMsg
     * resets it to 0 before each split send.
     */
    int splitOffset;
    /**
     * Names read here may be empty; ensureUserInfo fetches them again before most sends.
     */
    public ChatInputControllerImpl(ChatListener basicViewListener, String friendName) {
        view = basicViewListener;
        this.friendName = friendName;
        AccountModule accountModule = ImCoreProvider.getInstance().getAccountModule();
        userName = accountModule.getUserName();
        nickName = accountModule.getNickName();
        screenWidth = DisplayUtil.getScreenWidth();
        screenHeight = DisplayUtil.getScreenHeight();
    }

    @Override
    public final void showTitle(String title) {
        // Online info is requested only for a non-null title, and only when isOnlineAndLoggedIn(false)
        // passes.
        if (title != null && isOnlineAndLoggedIn(false)) {
            ImCoreProvider.getInstance().getChatManager();
            ChatManager.requestOnlineInfo(title);
        }
    }

    @Override
    public final void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    @Override
    public final String getFriendName() {
        return friendName;
    }

    /**
     * The key argument does not affect the result: true only when feature 13000101 is enabled and
     * the config flag "chat_redots_13000101" is true, which defaults to true when unset.
     */
    @Override
    public final boolean isMsgDeleted(long key) {
        if (ImCoreProvider.getInstance().getFeatureModule().isFeatureEnabled(13000101L)) {
            return ConfigManager.getInstance().getBoolean("chat_redots_13000101", true);
        }
        return false;
    }

    /**
     * Treats clientMsgId as the path of an image file: saves it to the gallery scaled to the
     * screen size, builds and shows an image message from the saved path, uploads it, then deletes
     * the original file. An empty id returns before any statistics are reported.
     */
    @Override
    public final void updateMsgState(final String clientMsgId, final int chatType, boolean resend) {
        if (TextUtils.isEmpty(clientMsgId)) {
            return;
        }
        reportChatStat();
        reportImageStat();
        // Copied so the task keeps sending to the conversation that was open when it started, even
        // if friendName changes meanwhile.
        final String friendName = this.friendName;
        ThreadManager.getInstance().addCallableTask(new AsyncResultCallable() {

            @Override
            protected Object computeResult(Object arg) {
                ChatMsg sendMsg;
                String filePath = clientMsgId;
                filePath = StorageUtil.saveImageToGallery(getContext(), clientMsgId, screenWidth, screenHeight);
                // When the gallery save returns null, the message and upload fall back to the
                // original file path.
                if (filePath == null) {
                    filePath = clientMsgId;
                }
                sendMsg = ImCoreProvider.getInstance().getChatImgModule().createImgMsg(null,
                        userName, friendName, filePath, chatType, 1, groupChat, 0);
                if (sendMsg != null) {
                    if (view != null && friendName.equals(ChatInputControllerImpl.this.friendName)) {
                        view.onMsgSent(sendMsg, true, true);
                    }
                }
                AppLogger.logDebug("ChatPresenter", "getImagMsg - " + System.currentTimeMillis());
                //上传图片
                if (sendMsg != null) {
                    ImCoreProvider.getInstance().getChatImgModule()
                            .sendImgMsg(sendMsg, userName, 1, filePath, false);
                }
                AppLogger.logDebug("ChatPresenter", "uploadMsgImage - " + System.currentTimeMillis());
                //删除原始文件
                FileUtils.deleteFileOrDir(clientMsgId);
                return sendMsg;
            }

            // Receives the value computeResult returned; only a message that ended with status 13
            // is passed to onMediaMsgSent.
            @Override
            protected void onResult(Object result) {
                ChatMsg sendMsg = (ChatMsg) result;
                if (sendMsg != null && view != null && friendName.equals(ChatInputControllerImpl.this.friendName)) {
                    if(sendMsg.getStatus() == 13){
                        view.onMediaMsgSent(sendMsg.getClientMsgID(), sendMsg.getStatus(), false,
                                sendMsg.getFilePath(), sendMsg.getHeight(), sendMsg.getWidth());
                    }
                }
            }
        });
    }

    /**
     * Sends every photo currently held by PhotoSelectionManager as image messages in one batch,
     * working in a background task.
     */
    @Override
    public final void showError(final int chatType) {
        final String friendName = this.friendName;
        reportChatStat();
        reportImageStat();
        // chatType travels as the task argument and is read back as an Integer in computeResult.
        ThreadManager.getInstance().addCallableTask(new AsyncResultCallable(chatType) {

            @Override
            protected Object computeResult(Object arg) {
                final Integer chatType = (Integer) arg;
                // The count is read once and sizes all three arrays, so photos added during the
                // task are not part of this batch.
                final int count = PhotoSelectionManager.getInstance().getCount();
                final String[] filePath = new String[count];
                final Integer[] qualityType = new Integer[count];
                final ChatMsg[] sendMsg = new ChatMsg[count];
                for (int i = 0; i < filePath.length; i++) {
                    SelectPhotoBean photo = PhotoSelectionManager.getInstance().getPhoto(i);
                    filePath[i] = photo.imagePath;
                    // Images whose format code is 1 are forced to quality 0; all others keep the
                    // quality chosen in the selection.
                    if (StorageUtil.getImageFormat(filePath[i]) == 1) {
                        qualityType[i] = 0;
                    } else {
                        qualityType[i] = photo.qualityType;
                    }
                }
                // Cleared only after every path and quality has been copied into the local arrays.
                PhotoSelectionManager.getInstance().clearData();
                for (int i = 0; i < filePath.length; i++) {
                    // All messages are created and shown before any compression or upload starts,
                    // so the whole batch appears in the view at once.
                    ChatMsg msg = ImCoreProvider.getInstance().getChatImgModule().createImgMsg(null,
                            userName, friendName, filePath[i], chatType, 1, groupChat, qualityType[i]);
                    sendMsg[i] = msg;
                    if (msg != null) {
                        if (view != null && friendName.equals(ChatInputControllerImpl.this.friendName)) {
                            view.onMsgSent(msg, true, true);
                        }
                    }
                }

                ChatImgModule chatImgModule = ImCoreProvider.getInstance().getChatImgModule();
                String uploadId = userName;
                // Invoked by the loop below right after each upload call; it posts to the UI
                // thread only for non-null messages, and only status 13 reaches onMediaMsgSent.
                ChatMsgListener listener = new ChatMsgListener() {

                    @Override
                    public final void onChatMsg(final ChatMsg resultMsg) {
                        if (resultMsg != null) {
                            // The view update is handed to Task.call with Task.UI_THREAD_EXECUTOR rather than run
                            // inside this task.
                            Task.call(new Callable<Object>() {

                                @Override
                                public Object call() throws Exception {
                                    if (view != null && friendName.equals(ChatInputControllerImpl.this.friendName)) {
                                        if(resultMsg.getStatus() == 13){
                                            view.onMediaMsgSent(resultMsg.getClientMsgID(), resultMsg.getStatus(), false,
                                                    resultMsg.getFilePath(), resultMsg.getHeight(), resultMsg.getWidth());
                                        }
                                    }
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        }
                    }
                };
                // With an empty selection nothing is compressed or uploaded and the task returns
                // null.
                if (filePath.length != 0) {
                    for (int i = 0; i < sendMsg.length; i++) {
                        ChatMsg pMsg = sendMsg[i];
                        // Compression uses the message id and the quality stored in resereInt1,
                        // and the message's file path is switched to the compressed copy before
                        // prepareImageMsg runs.
                        String cutOutPath = ChatImgModule.compressImage(filePath[i], pMsg.getClientMsgID(),
                                1, pMsg.getResereInt1());
                        pMsg.setFilePath(cutOutPath);
                        ChatImgModule.prepareImageMsg(cutOutPath, pMsg.getClientMsgID());
                    }

                    // Uploads happen in a second pass, after every image has been compressed; the
                    // original path is passed as the source argument while the message carries the
                    // compressed path.
                    for (int i = 0; i < sendMsg.length; i++) {
                        ChatMsg resultMsg = sendMsg[i];
                        chatImgModule.sendImgMsg(resultMsg, uploadId, 1, filePath[i], true);
                        listener.onChatMsg(resultMsg);
                    }
                }
                return null;
            }

            @Override
            protected void onResult(Object result) {
            }
        });
    }

    /**
     * Sends a video whose thumbnail and video files are found from clientMsgId through
     * VideoFileHelper; if either file is missing it logs and returns without creating a message.
     */
    @Override
    public final void updateUnreadCount(String clientMsgId, int chatType, int length) {
        reportChatStat();
        if (!groupChat) {
            isOnlineAndLoggedIn(true);
        }
        ensureUserInfo();

        String thumbPath = VideoFileHelper.getThumbnailPath(clientMsgId);
        if (!new File(thumbPath).exists()) {
            AppLogger.logError("sendVideoMessage", "thumb is not exist");
            return;
        }
        String videoPath = VideoFileHelper.getVideoFilePath(clientMsgId);
        if (!new File(videoPath).exists()) {
            AppLogger.logError("sendVideoMessage", "video is not exist");
            return;
        }

        ChatVideoBusiness videoBusiness = ImCoreProvider.getInstance().getChatVideoBusiness();
        String userName = this.userName;
        String friendName = this.friendName;
        // Creation time is in seconds; the message type passed to createMsg is 5.
        long date = System.currentTimeMillis() / 1000;
        boolean groupChat = this.groupChat;
        AppLogger.logDebug("ChatVideoBuss", "Begin uploadVideo");
        MsgConverter.getInstance();
        ChatMsg msg = MsgConverter.createMsg(clientMsgId, date, 5, friendName, thumbPath, videoPath, groupChat);
        msg.setUrl("");
        msg.setLength(length);
        // The height field carries the video file's size as returned by FileUtils.getPathSize,
        // cast to int.
        msg.setHeight((int) FileUtils.getPathSize(videoPath));
        // For chatType 2 the sender's user name is stored as the group member name.
        if (chatType == 2) {
            msg.setGroupMemberName(ImCoreProvider.getInstance().getAccountInfo().getUserName());
        }

        int sendResult = 0;
        // Secret-chat time and copy flag come from the friend's settings; when the friend is not
        // found the time stays 0.
        if (groupChat) {
            Friend friend = ImCoreProvider.getInstance().getFriendModule().findFriendByName(friendName);
            int secretTime = 0;
            if (friend != null) {
                secretTime = FriendSettingUtils.getSecretChatTime(friend);
                msg.setCopyEnable(FriendSettingUtils.isSecretChatCopy(friend));
            }
            msg.setDestroyDuration(secretTime);
            videoBusiness.controller.getMsgStore().saveMsg(msg, false, true);
            int secretChatCopy = FriendSettingUtils.isSecretChatCopy(friend) ? 1 : 0;
            if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                //取消已存在的同一任务
                if (JavaCallC.MyTestWebProxy_QueryTask(clientMsgId)) {
                    JavaCallC.MyTestWebProxy_CancleTask(clientMsgId);
                }
                // A false return from sendRepeatedFile becomes sendResult -1, which the failure
                // block below handles.
                if (!WebProxyTasks.sendRepeatedFile(userName, friendName, videoPath, clientMsgId, secretChatCopy,
                        secretTime, ChatVideoBusiness.buildVideoParam(length))) {
                    sendResult = -1;
                }
            } else {
                sendResult = videoBusiness.core.getChatManager().getNetErrorCode();
            }
        } else {
            // In this branch the result of uploadVideo is not checked, so sendResult stays 0
            // whenever the user is logged in.
            videoBusiness.controller.getMsgStore().saveMsg(msg, false, true);
            if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                WebProxyTasks.uploadVideo(clientMsgId, userName, friendName, 0, length, thumbPath, videoPath,
                        "", "", "");
            } else {
                sendResult = videoBusiness.core.getChatManager().getNetErrorCode();
            }
        }
        // Failure in the groupChat branch is reported to P2PChatManager with -1; otherwise status
        // 13 is set both on the object and in the store.
        if (sendResult != 0) {
            if (groupChat) {
                ImCoreProvider.getInstance().getP2PChatManager().onSendP2PMsgResult(-1, msg.getChatFriend(), msg.getClientMsgID());
            } else {//更新消息为已发送失败
                msg.setStatus(13);
                videoBusiness.controller.getMsgStore().updateMsgStatus(clientMsgId, 13);
            }
        }
        // onMsgFailed(msg, true) is the common hand-off used after every send here, whether or not
        // sending succeeded.
        if (view != null) {
            view.onMsgFailed(msg,true);
        }
    }

    /**
     * Sends a voice recording whose file is found from title by StorageUtil.getVoicePath; when the
     * SD card is not mounted it only shows a toast and sends nothing.
     */
    @Override
    public final void updateMsgProgress(String title, int chatType, int length) {
        reportChatStat();
        ensureUserInfo();
        if (!NetworkUtils.isSdcardMounted()) {
            ToastUtil.showToastRes(R.string.send_voice_sdcard_error);
        } else {
            String userName = this.userName;
            String friendName = this.friendName;
            String filePath = StorageUtil.getVoicePath(title);
            long date = System.currentTimeMillis() / 1000;
            // Creation time is in seconds; the view receives whatever message uploadVoice returns.
            ChatMsg msg = ImCoreProvider.getInstance().getVoiceModule().uploadVoice(userName, friendName,
                    chatType, filePath, length, date, title, groupChat);
            if (view != null) {
                view.onMsgFailed(msg, true);
            }
        }
    }

    /**
     * When data is non-null its extras replace longitude, latitude and url and supply the name,
     * with 0 for missing coordinates; with null data (as appendMsg passes) the given values are
     * used.
     */
    @Override
    public final void sendLocation(Intent data, int chatType, String location, double longitude,
            double latitude, String url) {
        reportChatStat();
        String name;
        String force = url;
        if (null != data) {
            name = data.getStringExtra("map_location_name");
            longitude = data.getDoubleExtra("longitude", 0);
            latitude = data.getDoubleExtra("latitude", 0);
            force = data.getStringExtra("map_url");
        } else {
            name = location;
        }

        ChatMsg msg = ImCoreProvider.getInstance().getChatLocationModule().createLocationMsg(name,
                longitude, latitude, force, friendName, chatType, groupChat);
        if (view != null) {
            view.onMsgFailed(msg, true);
        }
    }

    /**
     * Sends text that mentions group members as message type 86; empty content returns before the
     * message is built, after statistics are reported.
     */
    @Override
    public final void showGroupMembers(String content, List<GroupMemberInfo> atUsers) {
        reportChatStat();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ensureUserInfo();
        long date = System.currentTimeMillis();
        String key = ChatMsgUtils.buildMsgKey("IGG_TEXT", userName,
                friendName, date);
        String friendName = this.friendName;
        long createTime = System.currentTimeMillis() / 1000;

        ChatManager chatManager = ImCoreProvider.getInstance().getChatManager();
        MsgConverter.getInstance();
        // The joined member list is stored in the file-path slot, which setAtUsers reads back on
        // the next lines.
        ChatMsg pMsg = MsgConverter.createMsg(key, createTime, 86,
                friendName, content, ChatMsgUtils.joinGroupMembers(atUsers), false);

        // The member name is set to the account's user name and the display name to its nick name.
        pMsg.setGroupMemberName(ImCoreProvider.getInstance().getAccountInfo().getUserName());
        pMsg.setGroupMemberDisplayName(ImCoreProvider.getInstance().getAccountInfo().getNickName());
        pMsg.setLength(content.length());
        ChatMsgUtils.setAtUsers(pMsg, pMsg.getFilePath());
        // Saved before sending, so the message exists in the store even when sending fails.
        chatManager.controller.getMsgStore().saveMsg(pMsg, false, true);

        int sendResult = 0;
        // The text actually sent is XML built from content and atUsers, not the plain content.
        String xml = ChatXmlUtil.buildGroupMemberXml(content, atUsers);
        if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
            sendResult = JavaCallC.SendTextMsg(ImCoreProvider.getInstance().getAccountInfo().getUserName(),
                    friendName, pMsg.getMsgType(), key, xml, 0, "");
        } else {
            sendResult = chatManager.getNetErrorCode();
        }
        // A result of -10000 leaves the stored status unchanged, but the update is still broadcast
        // through notifyMsgUpdate.
        if (sendResult != 0) {//消息发送是被的
            if (sendResult != -10000) {//更新消息为已发送失败
                pMsg.setStatus(13);
                chatManager.getMsgManager().updateMsgStatusInTable(pMsg.getChatFriend(), key, 13);
            }
            chatManager.notifyMsgUpdate(pMsg);
        }
        if (view != null) {
            view.onMsgFailed(pMsg, true);
        }
    }

    /**
     * Text longer than 1000 characters after trimming, with split true, is sent as several
     * messages by recursive calls with split false; otherwise one message is sent with the
     * untrimmed content.
     */
    @Override
    public final void sendTextMsg( String clientMsgId, int chatType, String content, boolean split, String filePath) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String text = content.trim();
        if(!TextUtils.isEmpty(text) && text.length() > 1000 && split){
            // Chunk count is length/1000 + 1; for 2500 characters that is 3: two 1000-character
            // chunks and a last one of 500, minus any characters pulled forward.
            int splitCount = text.length()/1000 + 1;//需要分割成的条数
            String splitMsg = null;
            // Reset here because getTextChunk accumulates into this field across the chunks of one
            // send.
            splitOffset = 0;
            for (int i = 0; i < splitCount; i++) {
                if(i<splitCount-1){//发前面的
                    try {
                        splitMsg = getTextChunk(text,i,false);
                    } catch (Exception e) {
                        // Fallback plain slice that ignores splitOffset, used when getTextChunk
                        // throws, for example when an extended start runs past the end of the
                        // text.
                        splitMsg = text.substring(i* 1000,(i+1)* 1000);
                    }
                    // A null id gives each chunk its own timestamp key, and split false stops
                    // further recursion.
                    sendTextMsg(null, chatType, splitMsg, false, filePath);
                }
                if(i==splitCount-1){
                    try {
                        splitMsg = getTextChunk(text,i,true);
                    } catch (Exception e) {
                        splitMsg = text.substring(i* 1000,text.length());
                    }
                    // For exactly 2000 characters the count is 3, the last slice is empty and
                    // getTextChunk returns null, so no empty third message is sent.
                    if (splitMsg != null) {
                        sendTextMsg(null, chatType, splitMsg, false, filePath);
                    }
                }
            }
        }else{
            reportChatStat();

            ensureUserInfo();
            String key;
            // New messages get a timestamp key; a resend from appendMsg keeps the stored client
            // id.
            if (TextUtils.isEmpty(clientMsgId)) {
                long date = System.currentTimeMillis();
                key = ChatMsgUtils.buildMsgKey("IGG_TEXT", userName, friendName, date);
            } else {
                key = clientMsgId;
            }

            long createTime = System.currentTimeMillis() / 1000;
            ChatMsg msg = ImCoreProvider.getInstance().getChatManager().sendMsg(userName, friendName,
                    content, chatType, 1, 0, createTime, key, filePath, groupChat);
            if (view != null) {
                view.onMsgFailed(msg, true);
            }
        }
    }

    /**
     * Returns chunk i starting at splitOffset + i*1000. A non-last chunk may be lengthened so an
     * emoticon is not cut in half, and the extra length is added to splitOffset so the next chunk
     * starts after it.
     */
    private String getTextChunk(String content, int i, boolean last) {
        int replaceLen = 13;
        if(!last){
            int start = splitOffset + i*1000;
            String splitMsg = content.substring(start,start+1000);
            //检测是否是表情
            String splitChr = splitMsg.substring(splitMsg.length()-replaceLen,splitMsg.length());
            if(splitChr.contains("(")){

                // Splitting on "(" keeps the text after the last "(", which is rebuilt as the
                // emoticon's opening part.
                String[] strs = splitChr.split("\\(");
                splitChr = "("+strs[strs.length-1];
                int end1  = start+1000+replaceLen;
                // The look-ahead window is up to 13 characters past the boundary, clamped to the
                // end of the text.
                int end = content.length()<=end1?content.length():end1;
                String nextSplitMsg = content.substring(start+1000,end);
                if(nextSplitMsg.contains("/)")){
                    // Keeps everything before the first ")" in the look-ahead and restores the
                    // ")". If the chunk ends in "(sm" and the next text is "ile/)ab", the pieces
                    // are "(sm" and "ile/)".
                    String[] strs1 = nextSplitMsg.split("\\)");
                    nextSplitMsg = strs1[0]+")";
                    // The chunk is lengthened only when EllipsizeUtils accepts the joined text; in
                    // that case splitOffset grows by 5 and the chunk becomes 1005 characters.
                    if(EllipsizeUtils.containsEmoticon(splitChr+nextSplitMsg)){
                        splitOffset += nextSplitMsg.length();
                        //合并最后一个表情
                        splitMsg = splitMsg.substring(0,splitMsg.length()-splitChr.length());
                        splitMsg = splitMsg+splitChr+nextSplitMsg;
                    }
                }
            }
            return splitMsg;
        }else{
            String splitMsg1 = content.substring(i*1000,content.length());
            int splitLen1 = splitMsg1.length();
            // Returns null when everything after i*1000 has already been pulled into earlier
            // chunks.
            if(splitLen1==splitOffset){
                return null;
            }
            return content.substring(splitOffset + i*1000,content.length());
        }
    }

    /**
     * Fills only empty fields, so names read in the constructor are kept.
     */
    private void ensureUserInfo() {
        if (TextUtils.isEmpty(userName)) {
            userName = ImCoreProvider.getInstance().getAccountModule().getUserName();
        }
        if (TextUtils.isEmpty(nickName)) {
            nickName = ImCoreProvider.getInstance().getAccountModule().getNickName();
        }
    }

    /**
     * Sends an emoji as message type 6 whose url is faceUrl followed by md5.
     */
    @Override
    public final void sendShareMsg(String clientMsgId, int chatType, String filePath, String faceUrl,
            String md5, boolean sendEmoj) {
        reportChatStat();
        // An empty id is replaced here, so the key below is always clientMsgId.
        if (TextUtils.isEmpty(clientMsgId)) {
            clientMsgId = ChatMsgUtils.buildMsgKey("IGG_EMOJI", this.userName, this.friendName,
                    System.currentTimeMillis());
        }
        String url = faceUrl + md5;
        ChatEmojiModule emojiModule = ImCoreProvider.getInstance().getChatEmojiModule();
        String userName = this.userName;
        String friendName = this.friendName;
        boolean groupChat = this.groupChat;
        long date = System.currentTimeMillis();
        String key;
        if (TextUtils.isEmpty(clientMsgId)) {
            key = ChatMsgUtils.buildMsgKey("IGG_EMOJI", userName, friendName, date);
        } else {
            key = clientMsgId;
        }
        MsgConverter.getInstance();
        ChatMsg msg = MsgConverter.createMsg(key, System.currentTimeMillis() / 1000, 6, friendName, null,
                filePath, groupChat);
        msg.setUrl(url);
        msg.setLength(0);
        msg.setMd5(md5);
        if (chatType == 2) {
            msg.setGroupMemberName(ImCoreProvider.getInstance().getAccountInfo().getUserName());
        }

        int sendResult = 0;
        // The groupChat branch sends md5 and faceUrl as a JSON map through P2PChatManager, along
        // with the secret-chat time and copy flag.
        if (groupChat) {
            Friend friend = ImCoreProvider.getInstance().getFriendModule().findFriendByName(friendName);
            int secretTime = 0;
            if (friend != null) {
                secretTime = FriendSettingUtils.getSecretChatTime(friend);
                msg.setCopyEnable(FriendSettingUtils.isSecretChatCopy(friend));
            }
            msg.setDestroyDuration(secretTime);
            int secretChatCopy = FriendSettingUtils.isSecretChatCopy(friend) ? 1 : 0;
            emojiModule.controller.getMsgStore().saveMsg(msg, false, true);
            HashMap<String, String> map = new HashMap<>();
            map.put("md5", msg.getMd5());
            map.put("faceUrl", msg.getUrl());
            if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                sendResult = ImCoreProvider.getInstance().getP2PChatManager().sendP2PTextMsg(friendName, userName, key, JsonUtils.mapToJson(map), key, 1,
                        secretTime, secretChatCopy);
            } else {
                sendResult = emojiModule.core.getChatManager().getNetErrorCode();
            }
        } else {
            emojiModule.controller.getMsgStore().saveMsg(msg, false, true);
            if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                // The result of UpEmoj is not checked, so a logged-in one-to-one send always
                // leaves sendResult at 0.
                JavaCallC.UpEmoj(friendName, filePath, md5, "", key);
            } else {
                sendResult = emojiModule.core.getChatManager().getNetErrorCode();
            }
        }
        // groupChat failures go to onSendP2PMsgResult with -1; other failures set status 13 unless
        // the result is -10000, and are always broadcast through notifyMsgUpdate.
        if (sendResult != 0) {//消息发送是被的
            if (groupChat) {
                ImCoreProvider.getInstance().getP2PChatManager().onSendP2PMsgResult(-1, msg.getChatFriend(), msg.getClientMsgID());
            } else {
                if (sendResult != -10000) {//更新消息为已发送失败
                    msg.setStatus(13);
                    emojiModule.controller.getMsgStore().updateMsgStatus(key, 13);
                }
                emojiModule.controller.getChatManager().notifyMsgUpdate(msg);
            }
        }
        if (view != null) {
            view.onMsgFailed(msg, true);
        }
    }

    /**
     * Sends one image; a missing id gets a new "IGG_MSGIMG" key, and a given id (a resend) is
     * reused.
     */
    @Override
    public final void sendImage(final String clientMsgId, final int chatType, final int qualityType, final String filePath) {
        reportChatStat();
        reportImageStat();

        final String msgId = TextUtils.isEmpty(clientMsgId) ? ChatMsgUtils
                .buildMsgKey("IGG_MSGIMG", userName, friendName, System.currentTimeMillis()) : clientMsgId;
        final String friendName = this.friendName;
        // The image is created, shown and uploaded inside the task. The continuation then runs on
        // Task.UI_THREAD_EXECUTOR.
        Task.callInBackground(new Callable<ChatMsg>() {

            @Override
            public ChatMsg call() throws Exception {
                ChatMsg chatMsg = ImCoreProvider.getInstance().getChatImgModule().createImgMsg(msgId,
                        userName, friendName, filePath, chatType, 1, groupChat, qualityType);
                // The view is called from the background thread here, before the upload starts.
                if (view != null && friendName.equals(ChatInputControllerImpl.this.friendName)) {
                    view.onMsgSent(chatMsg, true, true);
                }

                AppLogger.logDebug("ChatPresenter", "getImagMsg - " + System.currentTimeMillis());
                ImCoreProvider.getInstance().getChatImgModule().sendImgMsg(chatMsg, userName, 1,
                        filePath, false);
                AppLogger.logDebug("ChatPresenter", "uploadMsgImage - " + System.currentTimeMillis());

                return chatMsg;
            }

        }).continueWith(new Continuation() {

            // Reports onMediaMsgSent only when the message ended with status 13 and the
            // conversation is unchanged.
            @Override
            public Object then(Task task) throws Exception {
            	ChatMsg result = (ChatMsg) task.getResult();
                if (view != null && friendName.equals(ChatInputControllerImpl.this.friendName)) {
                    if (result.getStatus() == 13) {
                        view.onMediaMsgSent(result.getClientMsgID(), result.getStatus(), false,
                                result.getFilePath(), result.getHeight(), result.getWidth());
                    }
                }
                return null;
            }

        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * The flag passed in becomes groupChat and is not tied to any widget state.
     */
    @Override
    public void setInputEnabled(boolean enabled) {
        this.groupChat = enabled;
    }

    /**
     * Resends a stored message through the send method for its msgType. chatType is 2 when a group
     * member name is present, otherwise 1, and types not listed are ignored.
     */
    @Override
    public final void appendMsg(ChatMsg msg) {
        int chatType = 1;
        if (!TextUtils.isEmpty(msg.getGroupMemberName())) {
            chatType = 2;
        }
        switch (msg.getMsgType()) {
        case 6:
            // The stored url already ends in md5, so that suffix is removed before it is passed as faceUrl.
            String faceUrl = msg.getUrl();
            if (faceUrl != null && msg.getMd5() != null && faceUrl.endsWith(msg.getMd5())) {
                faceUrl = faceUrl.substring(0, faceUrl.length() - msg.getMd5().length());
            }
            // The emoji flag passed is true only when isGif is 2.
            sendShareMsg(msg.getClientMsgID(), chatType, msg.getFilePath(), faceUrl,
                         msg.getMd5(),
                         msg.getIsGif() == 2
                        );
            break;
        case 3:
            // Image quality is taken from resereInt1, the same field the batch path compresses
            // with.
            sendImage(msg.getClientMsgID(), chatType, msg.getResereInt1(), msg.getFilePath());
            break;
        case 2:
            // The client id doubles as the voice file name that updateMsgProgress resolves.
            updateMsgProgress(msg.getClientMsgID(), chatType, msg.getLength());
            break;
        case 1:
            // split true means a long stored text may be resent as several new messages with new
            // keys.
            sendTextMsg(msg.getClientMsgID(), chatType, msg.getContent(), true, msg.getFilePath());
            break;
        case 5:
            if (!groupChat) {
                isOnlineAndLoggedIn(true);
            }
            updateUnreadCount(msg.getClientMsgID(), chatType, msg.getLength());
            break;
        case 48:
            try {
                // The file path holds a JSON object whose keys match the Intent extras read in
                // sendLocation; a missing key throws, and the message is then not resent.
                JSONObject map_json = new JSONObject(msg.getFilePath());
                String url = map_json.getString("map_url");
                String map_name = map_json.getString("map_location_name");
                double longitude = map_json.getDouble("longitude");
                double latitude = map_json.getDouble("latitude");
                sendLocation(null, chatType, map_name, longitude, latitude, url);
            } catch (JSONException e) {
                //位置数据无效时不重发
            }
            break;
        case 85:
            // The message's content holds the card's user name.
            onSendFailed(msg.getContent(), chatType);
            break;
        default:
                break;
        }
    }

    /**
     * Only in groupChat mode: sends {"type":type,"value":value} as message type 31, for example
     * type 1 and value 30 give {"type":1,"value":30}. Otherwise it does nothing.
     */
    @Override
    public final void setUnreadCount(int type, int value) {
        if (groupChat) {
            long date = System.currentTimeMillis();
            String key = ChatMsgUtils.buildMsgKey("IGG_TEXT" ,userName, friendName, date);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", type);
                jsonObject.put("value", value);
            } catch (JSONException e) {
                return;
            }
            String content = jsonObject.toString();
            ChatMsg msg = ImCoreProvider.getInstance().getChatManager().sendMsg(userName,
                    friendName, content, 1, 31,
                    2, System.currentTimeMillis() / 1000, key, "", groupChat);
            if (view != null) {
                view.onMsgFailed(msg, true);
            }
        }
    }

    /**
     * Sends a personal card for useName as message type 85; the view always gets pMsg, which is
     * null when the user cannot be resolved.
     */
    @Override
    public final void onSendFailed(final String useName, final int chatType) {
        reportChatStat();

        long date = System.currentTimeMillis();
        String key = ChatMsgUtils.buildMsgKey("IGG_PERSONAL_CARD", userName, friendName, date);

        ChatManager chatManager = ImCoreProvider.getInstance().getChatManager();
        boolean isGroupChat = groupChat;
        String to_name = friendName;
        long createTime = System.currentTimeMillis() / 1000;
        Friend friend;
        // An empty name or another user's name is looked up among friends; the account's own name
        // is turned into a Friend built from AccountInfo.
        if (TextUtils.isEmpty(useName)
                || !useName.equals(ImCoreProvider.getInstance().getAccountInfo().getUserName())) {
            friend = ImCoreProvider.getInstance().getFriendModule()
                    .findFriendByName(useName);
        } else {
            friend = new Friend();
            AccountInfo acc = ImCoreProvider.getInstance().getAccountInfo();
            friend.setUserName(acc.getUserName());
            friend.setNickName(acc.getNickName());
            friend.setPcSmallImgUrl(acc.getPcSmallHeadImgUrl());
            friend.setBirthDay(acc.getBirthDay());
            friend.setBirthMonth(acc.getBirthMonth());
            friend.setBirthYear(acc.getBirthYear());
            friend.setSex(acc.getSex());
        }
        ChatMsg pMsg = null;
        if (friend != null) {
            MsgConverter.getInstance();
            pMsg = MsgConverter.createMsg(key, createTime,
                    85, to_name, friend.getUserName(), friend.getNickName(),
                    isGroupChat);
            int sendResult = 0;
            if (chatType == 2) {
                pMsg.setGroupMemberName(ImCoreProvider.getInstance().getAccountInfo().getUserName());
                // Unlike showGroupMembers, the display name here is also the user name.
                pMsg.setGroupMemberDisplayName(ImCoreProvider.getInstance().getAccountInfo().getUserName());
            }
            pMsg.setUrl(friend.getPcSmallImgUrl());
            // Length flags a group-link contact with 1, otherwise 0, and the height field on the
            // next line carries the sex value.
            pMsg.setLength(ContactNameUtil.isGroupLinkContact(friend) ? 1 : 0);
            pMsg.setHeight(friend.getSex());
            // Seq carries the age; if any birth part is 0 it is -1, so a birth date of 0/5/12
            // gives -1.
            if (friend.getBirthYear() == 0 || friend.getBirthMonth() == 0 || friend.getBirthDay() == 0) {
                pMsg.setSeq((long) -1);
            } else {
                pMsg.setSeq((long) AgeUtils.calculateAge(friend.getBirthYear(), friend.getBirthMonth(),
                        friend.getBirthDay()));
            }
            int secretTime = 0;
            int destorySecretTime = 0;
            int secretChatCopy = 0;
            // The XML is built from pMsg after the card fields above are set and before the
            // secret-chat fields are added.
            String xml = ChatXmlUtil.createPersonalCard(pMsg);

            // In groupChat mode secret-chat settings come from the conversation partner (to_name),
            // not from the card's user.
            if (isGroupChat) {
                Friend friend1 = chatManager.core.getFriendModule()
                        .findFriendByName(to_name);

                if (friend1 != null) {
                    secretTime = FriendSettingUtils.getSecretChatTime(friend1);
                }
                pMsg.setDestroyDuration(secretTime);
                pMsg.setCopyEnable(FriendSettingUtils.isSecretChatCopy(friend1));
                secretChatCopy = FriendSettingUtils.isSecretChatCopy(friend1) ? 1 : 0;
                destorySecretTime = secretTime;
                chatManager.controller.getMsgStore().saveMsg(pMsg, false, true);

                if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                    sendResult = chatManager.core.getP2PChatManager().sendP2PTextMsg(to_name,
                            ImCoreProvider.getInstance().getAccountInfo().getUserName(), key, xml,
                            key, 5, destorySecretTime, secretChatCopy);
                } else {
                    sendResult = chatManager.getNetErrorCode();
                }
            } else {
                chatManager.controller.getMsgStore().saveMsg(pMsg, false, true);
                if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                    sendResult = JavaCallC.SendTextMsg(ImCoreProvider.getInstance().getAccountInfo().getUserName(),
                            to_name, 85, key, xml, 5, "");
                } else {
                    sendResult = chatManager.getNetErrorCode();
                }
            }
            // Same handling as the other sends: -10000 keeps the stored status, and any non-zero
            // result is broadcast.
            if (sendResult != 0) {//消息发送是被的
                if (sendResult != -10000) {//更新消息为已发送失败
                    pMsg.setStatus(13);
                    chatManager.getMsgManager().updateMsgStatusInTable(pMsg.getChatFriend(), key, 13);
                }
                chatManager.notifyMsgUpdate(pMsg);
            }
        }
        if (view != null) {
            view.onMsgFailed(pMsg, true);
        }
    }

    /**取消状态为11的消息的代理任务，并将其状态置为13*/
    @Override
    public void scrollToBottom() {
        // Only pending messages of the current conversation with status 11 are affected, and the
        // view is told about each one.
        List<ChatMsg> msgList = ImCoreProvider.getInstance().getMsgDao().getPendingMsgs(friendName, 11);
        for (ChatMsg msg : msgList) {
            JavaCallC.MyTestWebProxy_CancleTask(msg.getClientMsgID());
            msg.setStatus(13);
            ImCoreProvider.getInstance().getMsgDao().updateMsgStatus(msg.getClientMsgID(), 13);
            if (view != null) {
                view.onMsgStateChanged(msg.getClientMsgID(), 13, false);
            }
        }
    }

    /**
     * Logs event "09000024" only when reporting is enabled.
     */
    private void reportImageStat() {
        if (NetworkUtils.isReportEnabled(getContext())) {
            StatisticsAgent.getInstance().onEvent("09000024");
        }
    }

    /**
     * When reporting is enabled, prepares the session first, then logs "09000016" for a group id
     * and "09000014" otherwise.
     */
    private void reportChatStat() {
        if (NetworkUtils.isReportEnabled(getContext())) {
            ImCoreProvider.getInstance().prepareSession();
            if (!ChatGroupUtils.isGroupId(friendName)) {
                StatisticsAgent.getInstance().onEvent("09000014");
            } else {
                StatisticsAgent.getInstance().onEvent("09000016");
            }
        }
    }
}
