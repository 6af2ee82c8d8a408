/*
 * Turns send actions in one chat into stored and dispatched messages (text, group text, image,
 * voice, video, location, card, emoji and interactive) and reports each one to a ChatViewListener.
 * Each send method builds or reuses a client message id and hands the work to a CoreManager2
 * module. Group text is the exception: it writes through the DAO and calls JNI itself. The view is
 * then told through onMsgInserted or onMsgAdded, but only when it is non-null. Image sends are
 * handed to ThreadManager or a bolts background task, and they compare friendName with the value
 * captured at call time before touching the view. resendMsg routes a stored message back into the
 * matching send method by its type, and long text is cut into 1000-character chunks through
 * splitText, which shares splitOffset with sendTextMsg; isGroupChat is false until setGroupChat is
 * called and is passed to most module calls.
 */
package com.syvitia.android.linkmessenger.ui.chat.presenter;

import android.content.Intent;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.view.ChatView;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.utils.SpannableUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.app.common.media.MediaFileUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.account.AccountManager;
import com.syvitia.im.core.module.chat.ChatImgModule;
import com.syvitia.im.core.module.chat.ChatModule;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.chat.P2PChatManager;
import com.syvitia.im.core.module.chat.callback.MsgListener;
import com.syvitia.im.core.module.chat.convert.MsgConverter;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.util.ChatFilePaths;
import com.syvitia.im.core.module.chat.util.MsgContentParser;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.thread.AsyncResultCallable;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.DeviceUtils;
import com.syvitia.logging.FileUtils;
import com.syvitia.logging.Logger;
import com.syvitia.logging.ScreenUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatPresenter extends BasePresenter implements ChatView {

    /**
     * Receiver of all UI callbacks; every use checks it for null first, so a presenter with a null
     * view still stores and sends messages.
     */
    ChatViewListener view;

    /**
     * Chat partner or group id the presenter sends to; background image tasks compare it with
     * their captured copy before notifying the view, and reportSendStat uses it to tell group from
     * one-to-one.
     */
    String friendName;
    /**
     * Sender's account name, read in the constructor and refilled by ensureUserInfo when empty; it
     * seeds client message ids and is passed as the sender to the modules.
     */
    String userName;
    private String userNickName;
    boolean isGroupChat;

    /**
     * Number of characters the latest emoticon-aware chunk borrowed past its 1000-character
     * boundary; sendTextMsg resets it to 0 before splitting, and splitText starts the next chunk
     * that many characters later.
     */
    int splitOffset;
    /**
     * Screen size captured once at construction and used as the target bounds when sendImageFile
     * compresses an image.
     */
    int screenWidth, screenHeight;

    /**
     * Reads the account's name and nickname and the screen size once; isGroupChat stays false
     * until setGroupChat is called.
     */
    public ChatPresenter(ChatViewListener view, String friendName) {
        this.view = view;
        this.friendName = friendName;
        AccountManager account = CoreManager2.getInstance().getAccountManager();
        userName = account.getUserName();
        userNickName = account.getNickName();
        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
    }

    @Override
    public void removeDraft(String friendName) {
        // Uses the argument, not the field: nothing happens for null or when
        // isOnlineAndLoggedIn(false) returns false, otherwise P2PChatManager's static
        // requestOnlineInfo is called for that name.
        if (friendName != null && isOnlineAndLoggedIn(false)) {
            CoreManager2.getInstance().getP2PChatManager();
            P2PChatManager.requestOnlineInfo(friendName);
        }
    }

    @Override
    public String getFriendName() {
        return friendName;
    }

    @Override
    public boolean hasRedDot(long id) {
        // The id argument is not consulted; the result is true only when the red-dot module has
        // dot 13000101 and the config key chat_redots_13000101 is true, which is its default.
        if (CoreManager2.getInstance().getRedDotModule().hasRedDot(13000101)) {
            return SystemConfig.getInstance().getBoolean("chat_redots_13000101", true);
        }
        return false;
    }

    @Override
    public void sendImageFile(final String imagePath, final int sendState, final boolean original, final boolean compress) {
        // A null or empty path returns before any statistics are reported.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        reportSendStat();
        reportChatStat();
        // Captured so the task can tell whether the presenter has moved to another chat before it
        // touches the view.
        final String targetFriend = friendName;
        ThreadManager.getInstance().addCallableTask(new AsyncResultCallable() {
            @Override
            protected Object computeResult(Object param) {
                String path = imagePath;
                // When compression is requested but compressImage returns null, the uncompressed
                // file is sent instead.
                if (compress) {
                    String compressImagePath = MediaFileUtils.compressImage(ChatPresenter.this.getContext(), imagePath, screenWidth, screenHeight);
                    if (compressImagePath != null) {
                        path = compressImagePath;
                    }
                }

                // Original-quality sends are tagged with quality type 3, all others with 0.
                int qualityType = original ? 3 : 0;
                ChatMsg msg = CoreManager2.getInstance().getChatImgModule().createImgMsg(null, userName, targetFriend, path,
                        sendState, 1, isGroupChat, qualityType);
                // The view is shown the new message before sendImgMsg starts the upload.
                if (msg != null && view != null && targetFriend.equals(friendName)) {
                    view.onMsgAdded(msg, true, true);
                }
                Logger.d("ChatPresenter", "getImagMsg - " + System.currentTimeMillis());

                CoreManager2.getInstance().getChatImgModule().sendImgMsg(msg, userName, 1, path, false);
                Logger.d("ChatPresenter", "uploadMsgImage - " + System.currentTimeMillis());

                // The source file is removed whenever original is false, whether or not a
                // compressed copy was made.
                if (!original) {
                    FileUtils.delete(new File(imagePath));
                }
                return msg;
            }

            @Override
            protected void onResult(Object result) {
                // Receives the message returned by computeResult; only a status of 13, the value
                // cancelSendingMsgs writes before calling onMsgFailed, produces onMediaMsgUpdated
                // here.
                ChatMsg msg = (ChatMsg) result;
                if (msg != null && view != null && targetFriend.equals(friendName)) {
                    if (msg.getStatus() == 13) {
                        view.onMediaMsgUpdated(msg.getClientMsgID(), msg.getStatus(), false, msg.getFilePath(), msg.getHeight(), msg.getWidth());
                    }
                }
            }
        });
    }

    @Override
    public void sendSelectedPhotos(final int sendState) {
        // This local shadows the field, so comparing it with ChatPresenter.this.friendName detects
        // a chat switch while the task runs.
        final String friendName = this.friendName;
        reportSendStat();
        reportChatStat();
        // sendState reaches computeResult as param through the AsyncResultCallable constructor.
        ThreadManager.getInstance().addCallableTask(new AsyncResultCallable(sendState) {
            @Override
            protected Object computeResult(Object param) {
                Integer status = (Integer) param;

                // Snapshot of the current selection; with a count of 0 the arrays are empty and no
                // message is created or sent.
                int i, count = PhotoSelectManager.getInstance().getCount();
                String[] imgPath = new String[count];
                Integer[] quility = new Integer[count];
                ChatMsg[] msgs = new ChatMsg[count];

                for (i = 0; i < count; i++) {
                    SelectPhotoBean bean = PhotoSelectManager.getInstance().getSelectedPhoto(i);
                    imgPath[i] = bean.imagePath;
                    // Images for which getImageType returns 1 are always sent with quality 0; the
                    // others keep the qualityType stored on their SelectPhotoBean.
                    if (MediaFileUtils.getImageType(imgPath[i]) == 1) {
                        quility[i] = 0;
                    } else {
                        quility[i] = bean.qualityType;
                    }
                }
                // The selection is cleared right after the snapshot, so the rest of the task works
                // only from the local arrays.
                PhotoSelectManager.getInstance().clear();

                // All messages are created and shown to the view before any compression or upload
                // begins.
                for (i = 0; i < count; i++) {
                    ChatMsg msg = CoreManager2.getInstance().getChatImgModule().createImgMsg(null, userName,
                            friendName, imgPath[i], status, 1, isGroupChat, quility[i]);
                    msgs[i] = msg;
                    if (msg != null && view != null && friendName.equals(ChatPresenter.this.friendName)) {
                        view.onMsgAdded(msg, true, true);
                    }
                }

                ChatImgModule imgModule = CoreManager2.getInstance().getChatImgModule();
                // Posts each update to the bolts UI thread executor; only messages whose status is
                // 13 after sending are reported to the view.
                final MsgListener listener = new MsgListener() {
                    @Override
                    public void onMessage(final ChatMsg msg) {
                        if (msg != null) {
                            Task.call(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    if (view != null && friendName.equals(ChatPresenter.this.friendName)) {
                                        if (msg.getStatus() == 13) {
                                            view.onMediaMsgUpdated(msg.getClientMsgID(), msg.getStatus(), false, msg.getFilePath(), msg.getHeight(), msg.getWidth());
                                        }
                                    }
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        }
                    }
                };

                String myUsername = userName;
                // Two passes follow: first every non-null message gets its compressed file path
                // and is prepared, then each is sent and passed to the listener; null results from
                // createImgMsg are skipped in both.
                if (imgPath.length != 0) {
                    for (i = 0; i < msgs.length; ++i) {
                        ChatMsg msg = msgs[i];
                        if (msg == null) {
                            continue;
                        }
                        // The compressed path replaces the message's file path, while sendImgMsg
                        // below still receives the matching imgPath entry.
                        String filePath = ChatImgModule.compressImage(imgPath[i], msg.getClientMsgID(),
                                1, msg.getResereInt1());
                        msg.setFilePath(filePath);
                        ChatImgModule.prepareImageMsg(filePath, msg.getClientMsgID());
                    }
                    for (i = 0; i < msgs.length; ++i) {
                        ChatMsg msg = msgs[i];
                        if (msg == null) {
                            continue;
                        }
                        imgModule.sendImgMsg(msg, myUsername, 1, imgPath[i], true);
                        listener.onMessage(msg);
                    }
                }
                return null;
            }

            @Override
            protected void onResult(Object result) {
            }
        });
    }

    @Override
    public void sendCardMsg(String userId, int sendState) {
        // Card messages get an id built with the IGG_PERSONAL_CARD prefix; userId goes to
        // sendPersonalCardMsg along with a timestamp in seconds.
        reportSendStat();
        long time = System.currentTimeMillis();
        String msgId = ChatFileNameBuilder.buildClientMsgId("IGG_PERSONAL_CARD", userName, friendName, time);
        ChatMsg msg = CoreManager2.getInstance().getChatModule().sendPersonalCardMsg(friendName, userId, System.currentTimeMillis() / 1000L, msgId, sendState, isGroupChat);
        if (view != null) {
            view.onMsgInserted(msg, true);
        }
    }

    @Override
    public void sendVideoMsg(String thumbId, int sendState, int length) {
        reportSendStat();
        // In one-to-one chats isOnlineAndLoggedIn(true) is called, but its result does not stop
        // the send.
        if (!isGroupChat) {
            isOnlineAndLoggedIn(true);
        }
        ensureUserInfo();

        // thumbId names both files: the thumbnail and video paths are derived from it, and if
        // either file is missing the method logs and returns without notifying the view.
        String thumbPath = ChatFilePaths.getThumbPath(thumbId);
        if (!new File(thumbPath).exists()) {
            Logger.e("sendVideoMessage", "thumb is not exist");
            return;
        }
        String videoPath = ChatFilePaths.getVideoPath(thumbId);
        if (!new File(videoPath).exists()) {
            Logger.e("sendVideoMessage", "video is not exist");
            return;
        }

        ChatMsg video = CoreManager2.getInstance().getChatVideoModule().sendVideoMsg(userName, friendName, sendState,
                System.currentTimeMillis() / 1000L, thumbId, 0, length, thumbPath, videoPath, "", "", isGroupChat);
        if (view != null) {
            view.onMsgInserted(video, true);
        }
    }

    @Override
    public void sendLocationMsg(Intent intent, int sendState, String place, double x, double y, String url) {
        reportSendStat();
        // A non-null intent overrides all four explicit values, with missing coordinate extras
        // read as 0; resendMsg passes null so the stored values are used.
        if (intent != null) {
            place = intent.getStringExtra("map_location_name");
            x = intent.getDoubleExtra("longitude", 0);
            y = intent.getDoubleExtra("latitude", 0);
            url = intent.getStringExtra("map_url");
        }
        ChatMsg msg = CoreManager2.getInstance().getChatLocationModule().createLocationMsg(place, x, y, url, friendName, sendState, isGroupChat);
        if (view != null) {
            view.onMsgInserted(msg, true);
        }
    }

    @Override
    public void sendGroupTextMsg(String text, List<GroupMemberInfo> mentionedInfos) {
        reportSendStat();
        // Empty text sends nothing, though reportSendStat has already run.
        if (!TextUtils.isEmpty(text)) {
            ensureUserInfo();
            long time = System.currentTimeMillis();
            String msgId = ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", userName, friendName, time);

            ChatModule cm = CoreManager2.getInstance().getChatModule();
            String to = friendName;
            long createTime = System.currentTimeMillis() / 1000L;
            MsgConverter.getInstance();
            // Unlike the other sends, this path builds the message itself and saves it through the
            // DAO before the native send, so it is stored even when sending fails.
            ChatMsg msg = MsgConverter.createChatMsg(msgId, createTime, 86, to,
                    text, ChatFileNameBuilder.buildMentionedInfo(mentionedInfos), false);
            // Sender name and display name come from the current account rather than from the
            // cached userName and userNickName.
            msg.setGroupMemberName(CoreManager2.getInstance().getCurrentAccount().getUserName());
            msg.setGroupMemberDisplayName(CoreManager2.getInstance().getCurrentAccount().getNickName());
            msg.setLength(text.length());
            ChatFileNameBuilder.saveFilePath(msg, msg.getFilePath());

            cm.getChatDao().saveMsg(msg, false, true);

            final String content = MsgContentParser.buildTextContent(text, mentionedInfos);
            int ret;
            // When not logged in, ret takes the module's getSendFailCode value instead of calling
            // JNI.
            if (CoreManager2.getInstance().getLoginModule().isLogined()) {
                // 此方法为JNI调用。
                ret = JavaCallC.SendTextMsg(CoreManager2.getInstance().getCurrentAccount().getUserName(),
                        to, msg.getMsgType(), msgId, content, 0, "");
            } else {
                ret = cm.getSendFailCode();
            }
            // Any nonzero ret queues the message with saveResend, and every code except -10000
            // also sets status 13 in memory and in the table; for example, ret -10000 leaves the
            // status unchanged but still queues the resend.
            if (ret != 0) {
                if (ret != -10000) {
                    msg.setStatus(13);
                    cm.getChatDao().updateStatusInTable(msg.getChatFriend(), msgId, 13);
                }
                cm.getChatDao().saveResend(msg);
            }
            if (view != null) {
                view.onMsgInserted(msg, true);
            }
        }
    }

    @Override
    public void sendTextMsg(String msgId, int sendState, String text, boolean allowSplit, String mentionedInfos) {
        // Null or empty text returns at once; whitespace-only text is not caught here and takes
        // the single-message path untrimmed.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String trimmedText = text.trim();
        // Only trimmed text longer than 1000 characters with allowSplit set is cut, and the
        // caller's msgId is unused on this path; each chunk re-enters this method with allowSplit
        // false and a null id, so it gets a fresh id and is sent as one message.
        if (!TextUtils.isEmpty(trimmedText) && trimmedText.length() > 1000 && allowSplit) {
            // count always adds one: 2500 characters give 3 chunks, and with no emoticon shift
            // exactly 2000 also give 3, where the last piece is empty so splitText returns null
            // and it is skipped.
            int count = (trimmedText.length() / 1000) + 1;
            splitOffset = 0;
            for (int i = 0; i < count; ++i) {
                String msg;
                if (i < count - 1) {
                    // If splitText throws, this chunk falls back to a plain 1000-character cut
                    // that ignores splitOffset.
                    try {
                        msg = splitText(trimmedText, i, false);
                    } catch (Exception e) {
                        msg = trimmedText.substring(i * 1000, i * 1000 + 1000);
                    }
                    sendTextMsg(null, sendState, msg, false, mentionedInfos);
                }
                if (i == count - 1) {
                    try {
                        msg = splitText(trimmedText, i, true);
                    } catch (Exception e) {
                        msg = trimmedText.substring(i * 1000, trimmedText.length());
                    }
                    if (msg != null) {
                        sendTextMsg(null, sendState, msg, false, mentionedInfos);
                    }
                }
            }
        } else {
            reportSendStat();
            ensureUserInfo();
            // A caller-supplied id is kept, as resendMsg does with the stored client id.
            if (TextUtils.isEmpty(msgId)) {
                long time = System.currentTimeMillis();
                msgId = ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", userName, friendName, time);
            }
            ChatMsg msg = CoreManager2.getInstance().getChatModule().sendTextMsg(userName, friendName, text,
                    sendState, 1, 0,
                    System.currentTimeMillis() / 1000L, msgId, mentionedInfos, isGroupChat);
            if (view != null) {
                view.onMsgInserted(msg, true);
            }
        }

    }

    // Cuts a 1000-char chunk, extending it so that an emoticon code at the boundary is not split.
    private String splitText(final String text, final int index, final boolean last) {
        String msg;
        if (!last) {
            // The chunk starts splitOffset characters late so text already borrowed by the
            // previous chunk is not sent twice.
            msg = text.substring(index * 1000 + splitOffset, index * 1000 + splitOffset + 1000);
            // Only the last 13 characters are checked for an opening parenthesis; the text after
            // the final ( becomes the left half of a possible emoticon.
            String last13Msg = msg.substring(msg.length() - 13, msg.length());
            if (last13Msg.contains("(")) {
                String[] _last13Msgs = last13Msg.split("\\(");
                String last13MsgLeft = "(" + _last13Msgs[_last13Msgs.length - 1];
                int rightEnd = index * 1000 + splitOffset + 1000 + 13;
                rightEnd = text.length() <= rightEnd ? text.length() : rightEnd;
                // The right half is searched for in up to 13 characters after the chunk, clipped
                // at the end of the text.
                last13Msg = text.substring(index * 1000 + splitOffset + 1000, rightEnd);
                if (last13Msg.contains("/)")) {
                    // The right half runs to the first ) in that window, and if the joined halves
                    // form an emoticon the chunk is extended by the right half; for example, a
                    // chunk ending in (ab followed by c/) gives halves (ab and c/), and if (abc/)
                    // is an emoticon the chunk grows by 3 and splitOffset becomes 3.
                    String[] _last13Msgs2 = last13Msg.split("\\)");
                    String last13MsgRight = _last13Msgs2[0] + ")";
                    if (SpannableUtils.isEmoticon(last13MsgLeft + last13MsgRight)) {
                        splitOffset = last13MsgRight.length();
                        msg = msg.substring(0, msg.length() - last13MsgLeft.length()) + last13MsgLeft + last13MsgRight;
                    }
                }
            }
        } else {
            // For the last chunk, a remainder whose length equals splitOffset was fully borrowed
            // by the previous chunk, so null is returned and nothing more is sent.
            String lastOffsetMessage = text.substring(index * 1000, text.length());
            if (lastOffsetMessage.length() == splitOffset) {
                msg = null;
            } else {
                msg = text.substring(index * 1000 + splitOffset, text.length());
            }
        }
        return msg;
    }

    /**
     * Reloads each of userName and userNickName from AccountManager only when it is null or empty;
     * non-empty cached values are kept.
     */
    private void ensureUserInfo() {
        if (TextUtils.isEmpty(userName)) {
            userName = CoreManager2.getInstance().getAccountManager().getUserName();
        }
        if (TextUtils.isEmpty(userNickName)) {
            userNickName = CoreManager2.getInstance().getAccountManager().getNickName();
        }
    }

    @Override
    public void sendEmojiMsg(String clientMsgID, int sendState, String groupName, String name, String url, boolean isResend) {
        reportSendStat();
        // A missing id is generated with the IGG_EMOJI prefix; callers may instead pass a stored
        // id.
        if (TextUtils.isEmpty(clientMsgID)) {
            long time = System.currentTimeMillis();
            clientMsgID = ChatFileNameBuilder.buildClientMsgId("IGG_EMOJI", userName, friendName, time);
        }
        // The md5 argument is simply name followed by url, so name smile with url u gives smileu.
        String md5 = name + url;
        ChatMsg msg = CoreManager2.getInstance().getChatEmojiModule().createEmojiMsg(clientMsgID, userName, friendName,
                sendState, groupName, md5, url, isResend, isGroupChat);
        if (view != null) {
            view.onMsgInserted(msg, true);
        }
    }

    @Override
    public void setGroupChat(boolean isGroupChat) {
        this.isGroupChat = isGroupChat;
    }

    @Override
    public void resendMsg(ChatMsg msg) {
        int sendState;
        // Messages with a group member name resend with state 2, all others with 1.
        if (!TextUtils.isEmpty(msg.getGroupMemberName())) {
            sendState = 2;
        } else {
            sendState = 1;
        }
        switch (msg.getMsgType()) {
            case 1:
                // Text is resent with allowSplit true and the stored file path as mention data, so
                // text still over 1000 characters after trimming is cut into chunks with new ids.
                sendTextMsg(msg.getClientMsgID(), sendState, msg.getContent(), true, msg.getFilePath());
                break;
            case 2:
                sendVoiceMsg(msg.getClientMsgID(), sendState, msg.getLength());
                break;
            case 3:
                // The stored reserve int is passed as the quality type and the stored file path as
                // the image path, with the original client id kept.
                sendImageMsg(msg.getClientMsgID(), sendState, msg.getResereInt1().intValue(), msg.getFilePath());
                break;
            case 5:
                if (!isGroupChat) {
                    isOnlineAndLoggedIn(true);
                }
                // The client id is passed as sendVideoMsg's thumbId, from which both the thumbnail
                // and video paths are derived.
                sendVideoMsg(msg.getClientMsgID(), sendState, msg.getLength().intValue());
                break;
            case 6:
                reportSendStat();
                // Emoji resends call createEmojiMsg directly with the stored fields rather than
                // going through sendEmojiMsg.
                ChatMsg emoji = CoreManager2.getInstance().getChatEmojiModule().createEmojiMsg(msg.getClientMsgID(), userName,
                        friendName, sendState, msg.getFilePath(), msg.getUrl(), msg.getMd5(),
                        msg.getIsGif().intValue() == 2, isGroupChat);
                if (view != null) {
                    view.onMsgInserted(emoji, true);
                }
                break;
            case 48:
                try {
                    // Location data is stored as JSON in the file path; a parse failure leaves the
                    // message unsent.
                    JSONObject json = new JSONObject(msg.getFilePath());
                    String mapUrl = json.getString("map_url");
                    sendLocationMsg(null, sendState, json.getString("map_location_name"), json.getDouble("longitude"),
                            json.getDouble("latitude"), mapUrl);
                } catch (JSONException e) {
                    // malformed location data: nothing to resend
                }
                break;
            case 85:
                // The stored content is passed back as the card's userId.
                sendCardMsg(msg.getContent(), sendState);
                break;
            // Other message types are ignored.
            default:
                break;
        }
    }

    @Override
    public void sendInteractiveMsg(int intType, int flag) {
        // Only group chats send interactive messages; in one-to-one chats the call does nothing.
        if (!isGroupChat) {
            return;
        }
        long time = System.currentTimeMillis();
        String msgId = ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", userName, friendName, time);
        // The payload is a JSON object with keys type and value, sent as message text with the
        // fixed arguments 1, 31 and 2; a JSONException drops the send silently.
        JSONObject json = new JSONObject();
        try {
            json.put("type", intType);
            json.put("value", flag);
        } catch (JSONException e) {
            return;
        }
        String text = json.toString();

        ChatMsg msg = CoreManager2.getInstance().getChatModule().sendTextMsg(userName, friendName, text, 1,
                31, 2, System.currentTimeMillis() / 1000L, msgId, "", isGroupChat);
        if (view != null) {
            view.onMsgInserted(msg, true);
        }

    }

    @Override
    public void cancelSendingMsgs() {
        // Each message returned by getPendingMsgs for this chat (called with 11) has its native
        // task cancelled, is set to 13 in memory and in the DAO, and is reported through
        // onMsgFailed.
        for (ChatMsg msg : CoreManager2.getInstance().getChatMsgDao().getPendingMsgs(friendName, 11)) {
            // 取消正在进行的发送任务
            JavaCallC.MyTestWebProxy_CancleTask(msg.getClientMsgID());
            msg.setStatus(13);
            CoreManager2.getInstance().getChatMsgDao().updateMsgStatus(msg.getClientMsgID(), 13);
            if (view != null) {
                view.onMsgFailed(msg.getClientMsgID(), 13, false);
            }
        }
    }

    @Override
    public void sendVoiceMsg(String clientMsgID, int sendState, int length) {
        reportSendStat();
        ensureUserInfo();
        // Without an available SD card a toast is shown and nothing is sent; statistics have
        // already been reported by then.
        if (!DeviceUtils.isSdCardAvailable()) {
            ToastUtils.showToast(R.string.send_voice_sdcard_error);
            return;
        }
        // The client id doubles as the key for the recorded voice file's path.
        String voicePath = MediaFileUtils.getVoicePath(clientMsgID);
        ChatMsg msg = CoreManager2.getInstance().getChatVoiceModule().uploadVoice(userName, friendName, sendState, voicePath,
                length, System.currentTimeMillis() / 1000L, clientMsgID, isGroupChat);
        if (view != null) {
            view.onMsgInserted(msg, true);
        }
    }

    @Override
    public void sendImageMsg(String clientMsgId, int sendState, int qualityType, String path) {
        reportSendStat();
        reportChatStat();
        // A stored id is reused on resend; otherwise a new one with the IGG_MSGIMG prefix is
        // built.
        if (TextUtils.isEmpty(clientMsgId)) {
            long time = System.currentTimeMillis();
            clientMsgId = ChatFileNameBuilder.buildClientMsgId("IGG_MSGIMG", userName, friendName, time);
        }

        final String msgId = clientMsgId;
        final String targetFriend = friendName;

        // Creation and upload run on the bolts background executor, so onMsgAdded is called from
        // that thread; the continuation runs on the UI thread and reports only status 13 through
        // onMediaMsgUpdated.
        Task.callInBackground(new Callable<ChatMsg>() {
            @Override
            public ChatMsg call() throws Exception {
                ChatMsg msg = CoreManager2.getInstance().getChatImgModule().createImgMsg(msgId, userName, targetFriend, path,
                        sendState, 1, isGroupChat, qualityType);
                if (view != null && targetFriend.equals(friendName)) {
                    view.onMsgAdded(msg, true, true);
                }
                Logger.d("ChatPresenter", "getImagMsg - " + System.currentTimeMillis());

                CoreManager2.getInstance().getChatImgModule().sendImgMsg(msg, userName, 1, path, false);
                Logger.d("ChatPresenter", "uploadMsgImage - " + System.currentTimeMillis());
                return msg;
            }
        }).continueWith(new Continuation<ChatMsg, Object>() {
            @Override
            public Object then(Task<ChatMsg> task) throws Exception {
                ChatMsg msg = task.getResult();
                if (view != null && targetFriend.equals(friendName)) {
                    if (msg.getStatus() == 13) {
                        view.onMediaMsgUpdated(msg.getClientMsgID(), msg.getStatus(), false, msg.getFilePath(), msg.getHeight(), msg.getWidth());
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Records one event, and only when a network is available.
     */
    private void reportChatStat() {
        if (DeviceUtils.isNetworkAvailable(getContext())) {
            StatisticsAgent.getInstance().onEvent("09000024");
        }
    }

    /**
     * Requires an available network; group versus one-to-one is decided by
     * ChatUpdateModule.isGroupId(friendName), not by the isGroupChat flag.
     */
    private void reportSendStat() {
        if (DeviceUtils.isNetworkAvailable(getContext())) {
            CoreManager2.getInstance().getChatUpdateModule();
            if (!ChatUpdateModule.isGroupId(friendName)) {
                StatisticsAgent.getInstance().onEvent("09000014");
            } else {
                StatisticsAgent.getInstance().onEvent("09000016");
            }
        }
    }
}
