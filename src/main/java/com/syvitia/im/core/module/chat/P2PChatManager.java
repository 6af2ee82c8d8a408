/*
 * Drives secret one-to-one chat. It sends text and media through native and web-proxy calls,
 * stores send results and session start or cancel events in the chat database, and tells
 * registered SecretChatCallback listeners through UI-thread continuations or
 * CollectionResultHandler. Peer status notices wait in p2pNotifyMap until a send or an online-info
 * reply consumes them through handleP2PNotify, or until cleanupRunnable dispatches them after 60
 * seconds. Failed sends are retried from the resend table or from an in-memory cache. Read notices
 * are gathered for 800 ms by delayNotifyP2P and sent as one native batch by collectOrSendP2P.
 */
package com.syvitia.im.core.module.chat;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.app.common.file.FileUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.listener.SecretChatCallback;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.ResendTable;
import com.syvitia.im.core.util2.JsonUtils;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.convert.MsgConverter;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.module.chat.model.P2PMessage;
import com.syvitia.im.core.module.chat.model.P2PNotifyBean;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.util.ChatFilePaths;
import com.syvitia.im.core.module.chat.util.MsgContentParser;
import com.syvitia.im.core.module.contact.FriendFlagBuilder;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.WebProxyTasks;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.Logger;
import com.syvitia.util.StringUtils;
import com.syvitia.util.xml.SimpleXmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class P2PChatManager extends EntityModule {

    public static String VALUE_FALSE = "0";
    public static String VALUE_TRUE = "1";


    // 待处理的P2P状态通知，以好友用户名为键
    public HashMap<String, P2PNotifyBean> p2pNotifyMap = new HashMap<>();

    /**
     * handleP2PNotify reads p2pNotifyMap only while this is true; it is cleared together with
     * removing cleanupRunnable from handler.
     */
    public boolean isCleanupScheduled;
    /**
     * Posts and removes cleanupRunnable. It must be assigned before either happens, because it
     * starts out null.
     */
    public Handler handler;
    // 每秒检查一次，超过60秒仍未处理的通知直接分发
    public final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty map ends the once-a-second polling loop.
            if (p2pNotifyMap.size() == 0) {
                handler.removeCallbacks(cleanupRunnable);
                isCleanupScheduled = false;
            } else if (p2pNotifyMap != null && p2pNotifyMap.size() != 0) {
                List<String> timeoutList = new ArrayList<>();
                Iterator<Map.Entry<String, P2PNotifyBean>> iterator = p2pNotifyMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, P2PNotifyBean> entry = iterator.next();
                    P2PNotifyBean value = entry.getValue();
                    // 60 * 1000 = 60000 ms. A notice received at time T is dispatched on the first
                    // run at or after T + 60000 if nothing has consumed it by then.
                    if (System.currentTimeMillis() - value.recvTime >= 60 * 1000) {
                        timeoutList.add(entry.getKey());
                        // Marked consumed before dispatch, so handleP2PNotify skips it from now
                        // on.
                        value.isCanRemove = true;
                        dispatchP2PCommand(value.cmdId, value.message);
                    } else if (value.isCanRemove) {
                        timeoutList.add(entry.getKey());
                    }

                }

                // Keys are removed after the loop, so the map is not changed while its entry
                // iterator is in use.
                for (String key : timeoutList) {
                    p2pNotifyMap.remove(key);
                }

                // The runnable reposts itself every 1000 ms while any entry remains.
                if (p2pNotifyMap.size() > 0) {
                    handler.postDelayed(cleanupRunnable, 1000);
                } else {
                    handler.removeCallbacks(cleanupRunnable);
                    isCleanupScheduled = false;
                }

            } else {
                isCleanupScheduled = false;
                handler.removeCallbacks(cleanupRunnable);

            }
        }
    };


    private ChatDBHelper chatManager;

    /**
     * Loads the helper from CoreManager2 on the first call and returns the cached instance
     * afterwards; most database work in this class goes through it.
     */
    public final ChatDBHelper getChatManager() {
        if (chatManager == null) {
            chatManager = CoreManager2.getInstance().getChatDBHelper();
        }
        return chatManager;
    }

    /**
     * 发送阅后即焚文本消息
     */
    public final int sendP2PTextMsg(String toUserName, String friendName, String msgID, String szContent, String msgSource, int nRspCallbackAddr, int nNotifyCallbackAddr, int nNetworkState) {
        //加密消息发送前更新对方在线状态
        handleP2PNotify(toUserName, 0);

        // The native int result is returned unchanged. resendPendingMsgs deletes the resend row on
        // 0 and stops the whole pass on -1.
        return JavaCallC.P2P_SendTextMsg(toUserName, friendName, msgID, szContent, msgSource, nRspCallbackAddr, nNotifyCallbackAddr, nNetworkState);
    }

    /**
     * 发送阅后即焚多媒体消息
     */
    public final int sendP2PMediaMsg(String friendName, String toUserName, String msgID, String szLocalFile, int nRspCallbackAddr, int nNotifyCallbackAddr, String szExtend) {
        //加密图片和大表情发送前更新对方在线状态
        handleP2PNotify(toUserName, 0);
        // The upload's boolean becomes 0 when accepted and -1 when refused, matching the text
        // path's convention.
        return (WebProxyTasks.sendRepeatedFile(friendName, toUserName, msgID, szLocalFile, nRspCallbackAddr, nNotifyCallbackAddr, szExtend) ? 0 : -1);
    }

    /**
     * 加密消息发送结果：更新消息状态后通知监听者
     */
    public final void onSendP2PMsgResult(final int result, final String chatFriend, final String clientMsgId) {
        // The status is computed and stored on a background thread; listeners are told afterwards
        // on the UI thread.
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                // A 15 from the conversion is stored and reported as 13.
                int status = ChatFileNameBuilder.toSendStatus(result, true);
                if (status == 15) {
                    status = 13;
                }
                // The two statistics events fire only for result 0.
                if (result == 0) {
                    StatisticsAgent.getInstance().onEvent("01000042");
                    StatisticsAgent.getInstance().onEvent("09000015");
                }
                // The database is updated before the continuation runs, so listeners that re-read
                // the message see the new status.
                getChatManager().updateMsgStatus(clientMsgId, status);
                return status;
            }
        }).continueWith(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                Collection collection = getEntities();
                // This is the Integer that call returned.
                Integer status = (Integer) task.getResult();
                for (CallbackTarget target : (Collection<CallbackTarget>) collection) {
                    if (target instanceof SecretChatCallback) {
                        ((SecretChatCallback) target).onP2PSendResult(result, chatFriend, clientMsgId, status.intValue());
                    }
                }
                // Recent conversations are refreshed after every listener has been told.
                CoreManager2.getInstance().getConversationModule().refreshRecentMsgs();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    public static void requestOnlineInfo(String userName) {
        // Nothing is requested for a null name or while logged out.
        if (userName != null && CoreManager2.getInstance().getLoginModule().isLogined()) {
            JavaCallC.GetOnlineInfo(userName, 0);
        }
    }

    /**
     * 好友在线状态返回
     */
    public final void onOnlineInfo(final int result, final boolean isOnline, final long updateTime, final String userName, String extra, int flag) {
        // A non-zero result changes nothing: the cache is not updated and no listener is called.
        if (result == 0) {
            Friend friend = CoreManager2.getInstance().getFriendManager().getCachedFriend(userName);
            // The cached Friend is updated in place, with 1 for online and 0 for offline.
            if (friend != null) {
                friend.iOnline = isOnline ? 1 : 0;
                friend.iUpdateTime = updateTime;
            }
            // cmdId 0 consumes this user's pending status notice whatever command it holds.
            controller.getP2PChatManager().handleP2PNotify(userName, 0);
            // Created only for its effect. Its onResult forwards the online state to each
            // SecretChatCallback in the collection.
            new CollectionResultHandler<Object>(this) {
                @Override
                protected final void onResult(Object o, Collection<CallbackTarget> collection) {
                    for (CallbackTarget target : collection) {
                        if (target instanceof SecretChatCallback) {
                            ((SecretChatCallback) target).onOnlineStatus(result, isOnline, updateTime, userName);
                        }
                    }
                }
            };
        }
    }

    /****
     * 收集，然后批量发送
     */
    private synchronized void collectOrSendP2P(boolean isCollect, final String friendName, String content, final String myName, final String strNickName) {

        try {
            // The lists are created again here because each flush sets them to null.
            if (pendingFriendIds == null) {
                pendingFriendIds = new ArrayList<>();
            }
            if (pendingMsgIds == null) {
                pendingMsgIds = new ArrayList<>();
            }
            // In collect mode, friend and content are appended together, so index i in each list
            // belongs to the same entry.
            if (isCollect) {
                pendingFriendIds.add(friendName);
                pendingMsgIds.add(content);
            } else {
                // A batch is sent only when both lists are non-empty and equal in size; otherwise
                // they are dropped without sending.
                if (pendingFriendIds != null && pendingMsgIds != null && pendingMsgIds.size() == pendingFriendIds.size() && pendingFriendIds.size() > 0) {

                    String[] friendNames = new String[pendingFriendIds.size()];
                    pendingFriendIds.toArray(friendNames);
                    String[] contentIds = new String[pendingFriendIds.size()];
                    pendingMsgIds.toArray(contentIds);

                    int result = JavaCallC.P2P_Msg_About(myName, strNickName, friendNames, contentIds, 0);
                    // When the batch send returns non-zero, the friend list and nickname are
                    // passed to saveReadStates.
                    if (result != 0) {
                        getChatManager().saveReadStates(pendingFriendIds, strNickName);
                    }
                }

                // Cleared and nulled whether or not a send happened, so the next collect starts a
                // new batch.
                pendingFriendIds.clear();
                pendingMsgIds.clear();
                pendingFriendIds = null;
                pendingMsgIds = null;
            }
        } catch (Throwable e) {
            // Any Throwable is logged and swallowed; if it happens during a flush, the
            // clear-and-null steps above are skipped.
            Logger.error("P2PSecureChatBuss,err msg=" + e.getMessage());
        }
    }

    /****
     * 生成type为2的msg节点xml
     */
    private static String buildP2PXml(String spiltString, String strClientMsgID, int msgType) {
        // Stays null if any serializer step throws.
        String result = null;
        XmlSerializer xmlSerial = Xml.newSerializer();
        StringWriter xmlWriter = new StringWriter();
        try {
            xmlSerial.setOutput(xmlWriter);
            xmlSerial.startDocument("UTF-8", false);
            xmlSerial.startTag("", "msg");
            xmlSerial.attribute("", "type", "2");
            xmlSerial.attribute("", "content", spiltString);
            xmlSerial.attribute("", "clientmsgid", strClientMsgID);
            xmlSerial.endTag("", "msg");
            xmlSerial.endDocument();
            result = xmlWriter.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                xmlWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The XML declaration is cut off at "<msg", so output such as <?xml ...?><msg type="2"
        // .../> becomes just <msg type="2" .../>.
        if (!TextUtils.isEmpty(result)) {
            int tagPos = result.indexOf("<msg");
            if (tagPos >= 0) {
                result = result.substring(tagPos);
            }
        }
        return result;
    }

    /**
     * 解析p2pmsg节点，返回fromuser、sessionid、key、keyN、headimg
     */
    public static String[] parseP2PMsg(String xml) {
        // Stays null when the input is empty or has no p2pmsg tag.
        String[] result = null;
        if (!TextUtils.isEmpty(xml)) {
            InputStream stream = new ByteArrayInputStream(xml.getBytes());
            try {
                SimpleXmlParser parser = new SimpleXmlParser();
                parser.setInput(stream, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // Tag names match case-insensitively. If several p2pmsg tags appear,
                            // the last one's attributes win, because the array is replaced each
                            // time.
                            if (parser.getName().equalsIgnoreCase("p2pmsg")) {
                                try {
                                    // An absent attribute leaves a null entry in the array.
                                    String fromUser = parser.getAttributeValue("", "fromuser");
                                    String sessionId = parser.getAttributeValue("", "sessionid");
                                    String key = parser.getAttributeValue("", "key");
                                    String keyN = parser.getAttributeValue("", "keyN");
                                    String headImg = parser.getAttributeValue("", "headimg");
                                    result = new String[5];
                                    result[0] = fromUser;
                                    result[1] = sessionId;
                                    result[2] = key;
                                    result[3] = keyN;
                                    result[4] = headImg;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // On any failure, the method returns whatever array was built before it.
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Builds a stored secret message for an existing file. The message type comes from the extra
     * JSON and decides where the file is moved.
     */
    static ChatMsg createSecretMsg(String chatFrom, String filePath, String strImgExtra, int destroyDuration, int copyEnable, String clientMsgID) {
        ChatMsg newMsg = new ChatMsg();
        newMsg.setChatFriend(chatFrom);
        newMsg.setFilePath(filePath);
        // Seconds, not milliseconds.
        newMsg.setTimeStamp(System.currentTimeMillis() / 1000);
        //阅后即焚消息
        newMsg.setDestroyDuration(destroyDuration);
        newMsg.setSecret(true);
        newMsg.setClientMsgID(clientMsgID);
        newMsg.setStatus(4);
        newMsg.setCopyEnable(copyEnable == 1);

        // The extra is decoded before parsing; Type, Length and Image_GIF from it set the fields
        // that the switch below reads.
        String strExtra = StringUtils.decode(strImgExtra);
        parseMsgExtra(strExtra, newMsg);

        // Type 3 moves the file to the image path, 2 to the audio path and 5 to the video path;
        // any other type leaves the file where it is.
        switch (newMsg.getMsgType()) {
            case 3:
                try {
                    String newFilePath = FileUtils.getImagePath(newMsg.getClientMsgID(), 1);
                    File oldFile = new File(filePath);
                    File newFile = new File(newFilePath);
                    oldFile.renameTo(newFile);
                    CoreManager2.getInstance().getChatImgModule();
                    // The prepared message's file path becomes content, and its width and height
                    // are copied, only when preparation returns a message.
                    ChatMsg clientChatMsg = ChatImgModule.prepareImageMsg(newFilePath, newMsg.getClientMsgID());
                    if (clientChatMsg != null) {
                        newMsg.setContent(clientChatMsg.getFilePath());
                        newMsg.setWidth(clientChatMsg.getWidth());
                        newMsg.setHeight(clientChatMsg.getHeight());
                    }
                    newMsg.setFilePath(newFilePath);

                } catch (Throwable e) {
                    // On any failure, the message goes back to the original file path.
                    newMsg.setFilePath(filePath);
                    e.printStackTrace();

                }
                break;
            case 2:
                try {
                    String newFilePath = FileUtils.getAudioPath(newMsg.getClientMsgID());
                    File oldFile = new File(filePath);
                    File newFile = new File(newFilePath);
                    oldFile.renameTo(newFile);
                    newMsg.setFilePath(newFilePath);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    String newFilePath = ChatFilePaths.getVideoPath(newMsg.getClientMsgID());
                    File oldFile = new File(filePath);
                    File newFile = new File(newFilePath);
                    oldFile.renameTo(newFile);
                    newMsg.setFilePath(newFilePath);
                } catch (Throwable e) {
                    // The original path fills content only when content is still empty.
                    if (TextUtils.isEmpty(newMsg.getContent())) {
                        newMsg.setContent(filePath);
                    }
                    newMsg.setFilePath(filePath);
                    e.printStackTrace();
                }

                // Content is then set to the video thumb path whenever that path can be built,
                // replacing the value set above.
                try {
                    String videoThumb = ChatFilePaths.getVideoThumbPath(newMsg.getClientMsgID());
                    newMsg.setContent(videoThumb);

                } catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
        }

        return newMsg;
    }

    /**
     * 解析extra中的Type、Length和Image_GIF
     */
    private static ChatMsg parseMsgExtra(String strExtra, ChatMsg msg) {
        // An empty extra leaves the message unchanged.
        if (!TextUtils.isEmpty(strExtra)) {
            try {
                JSONObject obj = new JSONObject(strExtra);
                if (obj.has("Type")) {
                    msg.setMsgType(obj.getInt("Type"));
                }
                if (obj.has("Length")) {
                    msg.setLength(obj.getInt("Length"));
                }
                if (obj.has("Image_GIF")) {
                    int isgif = obj.getInt("Image_GIF");
                    // Image_GIF 1 maps to isGif 2; any other value leaves isGif as it was.
                    if (isgif == 1) {
                        msg.setIsGif(2);
                    }
                }
            } catch (Throwable e) {
                Logger.error(e.getMessage());
                e.printStackTrace();
            }
        }

        return msg;
    }


    /**
     * Static batch lists shared by collectOrSendP2P; they are null between batches.
     */
    private static ArrayList<String> pendingFriendIds = null;
    private static ArrayList<String> pendingMsgIds = null;

    /**
     * checkTimer is non-null while an 800 ms batch window is open.
     */
    private static Timer checkTimer = null;
    private static TimerTask checkTimerTask = null;

    // 先收集，800毫秒后统一发送
    public final synchronized void delayNotifyP2P(final String nickName, final String strMyName) {
        // Read when the call is made and captured for the flush at the end of the window.
        final String myFriendName = CoreManager2.getInstance().getAccountModule().getUserName();
        // Each call adds one entry, keyed by strMyName, whose content is a type-2 msg node built
        // from that same name.
        collectOrSendP2P(true, strMyName, buildP2PXml(strMyName, "", 2), "", "");
        // Only the first call in a window creates the timer; later calls just join its batch.
        if (checkTimer == null) {
            checkTimer = new Timer();
            checkTimerTask = null;

            checkTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer is cancelled and nulled before the flush, so a call arriving
                    // afterwards opens a new window.
                    if (checkTimer != null) {
                        checkTimer.cancel();
                        checkTimer = null;
                    }

                    // The nickName captured by the call that opened the window is used for the
                    // whole batch; nicknames from later calls are ignored.
                    collectOrSendP2P(false, "", "", myFriendName, nickName);
                }
            };
            // One-shot: the flush runs once, 800 ms after the first call.
            checkTimer.schedule(checkTimerTask, 800);
        }
    }



    // 发送失败的阅后即焚消息不进重发表，在此暂存
    private final ArrayList<ChatMsg> secretMsgCache = new ArrayList<>();

    public final synchronized void cacheSecretMsg(ChatMsg msg) {
        secretMsgCache.add(msg);
    }

    /**
     * Resends the cached secret messages; one that fails again stays cached.
     */
    public final void flushSecretMsgs() {
        // A snapshot is taken and the cache cleared under the lock, so resends run without holding
        // it. A message that fails and is re-cached is not retried again in the same pass.
        ArrayList<ChatMsg> msgs;
        synchronized (this) {
            msgs = new ArrayList<>(secretMsgCache);
            secretMsgCache.clear();
        }
        for (ChatMsg msg : msgs) {
            // Any non-zero result, including -1, puts the message back in the cache.
            if (resendMsg(ChatDBHelper.convertToResend(msg)) != 0) {
                cacheSecretMsg(msg);
            }
        }
    }

    /**
     * resend pending P2P msgs
     */
    public final void resendPendingMsgs() {

        // Skipped when there is no current user name.
        if (!TextUtils.isEmpty(CoreManager2.getInstance().getAccountModule().getUserName())) {
            List<ResendTable> listResend = getChatManager().queryResendTables(true);
            if (listResend != null) {
                for (ResendTable resend : listResend) {
                    int nSendResult = resendMsg(resend);
                    // 0 deletes the row, -1 stops the whole pass and leaves later rows untouched,
                    // and any other value keeps the row and moves on. For results 0, 5, -1, the
                    // first row is deleted, the second kept, and the loop then returns.
                    if (nSendResult == 0) {
                        getChatManager().deleteResend(resend.getClientMsgID());
                    } else if (nSendResult == -1) {
                        return;
                    }
                    try {
                        // A 40 ms pause on the calling thread between sends, so ten rows block it
                        // for at least 400 ms.
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * resend a P2P pending msg
     */
    public final int resendMsg(ResendTable resend) {
        // A null row counts as sent (0), so nothing is retried for it.
        if (resend == null) {
            return 0;
        }

        String strMyName = CoreManager2.getInstance().getAccountModule().getUserName();
        //加密消息重发前判断好友是否存在加密关系
        Friend casheFriend = CoreManager2.getInstance().getFriendManager().getCachedFriend(resend.getChatFriend());
        // A missing friend or a set flag 4 also returns 0, which makes resendPendingMsgs delete
        // the row without sending it.
        if (casheFriend == null || FriendFlagBuilder.isFlag4Set(casheFriend)) {
            return 0;
        }

        //已取消加密关系，标记为发送失败
        if (!ChatFileChecker.isSecretChatEnabled(casheFriend)) {
            getChatManager().updateStatusInTable(resend.getChatFriend(), resend.getClientMsgID(), 13);
            return 0;
        }

        //未登录时标记为发送失败
        if (!CoreManager2.getInstance().getLoginModule().isLogined()) {
            getChatManager().updateStatusInTable(resend.getChatFriend(), resend.getClientMsgID(), 13);
            return -1;
        }

        int nResult = 0;
        StatisticsAgent.getInstance().onEvent("09000014");
        int nNotifyCallbackAddr = ChatFileChecker.getNotifyFlag(casheFriend);
        int isOfficialMsg = 0;
        isOfficialMsg = ChatFileChecker.isOfficialFriend(casheFriend) ? 1 : 0;

        // Types 1, 2, 3, 6, 48 and 85 are sent. Any other type leaves nResult at 0, so the row is
        // deleted without a send.
        switch (resend.getMsgType()) {
            case 1:
                //阅后即焚文本消息重发
                nResult = sendP2PTextMsg(resend.getChatFriend(), strMyName, resend.getClientMsgID(), resend.getContent(), resend.getClientMsgID(), 0, nNotifyCallbackAddr, isOfficialMsg);
                break;
            case 2:
                //阅后即焚语音重发
                CoreManager2.getInstance().getChatAudioModule();
                nResult = (WebProxyTasks.sendRepeatedFile(strMyName, resend.getChatFriend(), resend.getFilePath(), resend.getClientMsgID(), isOfficialMsg, nNotifyCallbackAddr, VoiceChatBusiness.buildVoiceParam(resend.getLength())) ? 0 : -1);
                break;
            case 3:
                //阅后即焚图片重发
                StatisticsAgent.getInstance().onEvent("09000024");
                CoreManager2.getInstance().getChatImgModule();
                // A reserve int of 3 selects the GIF extra.
                nResult = (WebProxyTasks.sendRepeatedFile(strMyName, resend.getChatFriend(), resend.getFilePath(), resend.getClientMsgID(), isOfficialMsg, nNotifyCallbackAddr, ChatImgModule.buildGifExtra(resend.getResereInt1().intValue() == 3)) ? 0 : -1);
                break;
            case 6:
                //阅后即焚大表情重发
                HashMap<String, String> extras = new HashMap<>();
                // Rebuilds the md5/faceUrl JSON that buildP2PMsg reads back for ksFlag 1.
                extras.put("md5", resend.getMd5());
                extras.put("faceUrl", resend.getUrl());
                // The sixth argument is 0 for text, 1 for this face message, 3 for location and 5
                // for the card, the same values buildP2PMsg decodes as ksFlag.
                nResult = sendP2PTextMsg(resend.getChatFriend(), strMyName, resend.getClientMsgID(), JsonUtils.mapToJson(extras), resend.getClientMsgID(), 1, nNotifyCallbackAddr, isOfficialMsg);
                break;
            case 48:
                //阅后即焚位置重发
                nResult = sendP2PTextMsg(resend.getChatFriend(), strMyName, resend.getClientMsgID(), resend.getFilePath(), resend.getClientMsgID(), 3, nNotifyCallbackAddr, isOfficialMsg);
                break;
            case 85:
                // The card's sender name comes from the current account rather than strMyName.
                nResult = sendP2PTextMsg(resend.getChatFriend(), CoreManager2.getInstance().getCurrentAccount().getUserName()
                        , resend.getClientMsgID(), createPersonalCard(resend), resend.getClientMsgID(), 5, nNotifyCallbackAddr, isOfficialMsg);
                break;
            default:
                break;
        }

        return nResult;
    }

    private static String createPersonalCard(ResendTable resend) {
        if (resend == null) {
            return null;
        }
        // Maps resend columns to card attributes: content to userid, filePath to username, length
        // to isOfficial, width to charm, height to gender, seq to age and url to avatarurl. A null
        // column prints as "null".
        String card = "<msg  userid=\"" + resend.getContent() + "\"";
        card = card + " username=\"" + resend.getFilePath() + "\"";
        card = card + " isOfficial=\"" + resend.getLength() + "\"";
        card = card + " charm=\"" + resend.getWidth() + "\"";
        card = card + " gender=\"" + resend.getHeight() + "\"";
        card = card + " age=\"" + resend.getSeq() + "\"";
        card = card + " avatarurl=\"" + resend.getUrl() + "\"";
        card = card + " ></msg>";
        Logger.debug("link", "createPersonalCard:" + card);
        return card;
    }

    /**
     * 加密会话建立结果
     */
    public final void onP2PSessionResult(final String chatFriend, String clientMsgId, final int result, int direction, String nickName, int reconnect, String extra) {
        // Direction 0 means this side is the sender.
        boolean isSender = direction == 0;
        // On a reconnect, a sender-side success only resends pending messages. Otherwise the
        // method stops if secret chat is still enabled, and only continues to the notice steps
        // when it is not.
        if (reconnect != 0) {
            if (isSender && result == 0) {
                resendPendingMsgs();
                return;
            }
            Friend friend = CoreManager2.getInstance().getFriendManager().getCachedFriend(chatFriend);
            if (friend != null && ChatFileChecker.isSecretChatEnabled(friend)) {
                return;
            }
        }
        // On failure, listeners receive this empty message. On a sender success, the lookup below
        // may replace it with null.
        ChatMsg msg = new ChatMsg();
        if (result == 0) {
            if (isSender) {
                msg = getChatManager().getMsgByClientId(chatFriend, clientMsgId);
                // A type 29 message not yet at show status 5 is set to 5 both in memory and in the
                // database.
                if (msg != null && msg.getMsgType().intValue() == 29 && msg.getShowStatus().intValue() != 5) {
                    msg.setShowStatus(5);
                    getChatManager().updateMsgStatus(clientMsgId, 5);
                }
            } else {
                Friend friend = CoreManager2.getInstance().getFriendManager().getCachedFriend(chatFriend);
                String displayName = ContactNameUtil.stripBrackets(friend != null ? friend.getNickName() : nickName);
                // Names longer than 12 characters are cut to 12 plus an ellipsis; a 15-character
                // name becomes 13 characters.
                if (displayName.length() > 12) {
                    displayName = displayName.substring(0, 12) + "\u2026";
                }
                // A type 29, direction 1 notice whose text is the chatHelper string at index 0
                // formatted with the display name.
                ChatMsg noticeMsg = createNoticeMsg(chatFriend, mContext.getString(controller.getChatModule().chatHelper.getInt(0), displayName), 29, 1);
                noticeMsg.mChatFriendDisplayName = displayName;
                noticeMsg.setShowStatus(5);
                getChatManager().insertMsg(noticeMsg, true);
                // Read back from the database so listeners receive the stored row.
                msg = getChatManager().getMsgByClientId(noticeMsg.getChatFriend(), noticeMsg.getClientMsgID());
            }
            CoreManager2.getInstance().getConversationModule().refreshRecentMsgs();
        }
        Friend friend = CoreManager2.getInstance().getFriendManager().getCachedFriend(chatFriend);
        if (friend != null) {
            if (result == 0) {
                // On success, the session key is the notice's client id, or the given id when no
                // message was found.
                CoreManager2.getInstance().getFriendManager().setPrivacySession(msg != null ? msg.getClientMsgID() : clientMsgId, friend);
                CoreManager2.getInstance().getFriendManager().setChatStatus(true, friend);
            } else if (result == -74) {
                CoreManager2.getInstance().getFriendManager().markPrivateChat(friend);
            } else {
                CoreManager2.getInstance().getFriendManager().setChatStatus(false, friend);
            }
        }
        final boolean isSenderResult = isSender;
        new CollectionResultHandler(this, msg) {
            @Override
            protected final void onResult(Object o, Collection collection) {
                ChatMsg resultMsg = (ChatMsg) o;
                for (CallbackTarget target : (Collection<CallbackTarget>) collection) {
                    if (target instanceof SecretChatCallback) {
                        ((SecretChatCallback) target).onSecretChatStarted(result, chatFriend, isSenderResult, resultMsg);
                    }
                }
            }
        };
    }

    /**
     * 取消正在上传的消息并标记为发送失败
     */
    public final boolean cancelUploadingMsgs(String chatFriend) {
        // Each listed message has its web-proxy task cancelled and is marked 13. The recent list
        // is refreshed even when nothing was listed. Returns true if at least one message was listed.
        boolean hasCanceled = false;
        List<ChatMsg> uploadingList = getChatManager().listRecentMsgs(chatFriend, 11);
        if (uploadingList != null) {
            for (ChatMsg msg : uploadingList) {
                JavaCallC.MyTestWebProxy_CancleTask(msg.getClientMsgID());
                getChatManager().updateStatusInTable(chatFriend, msg.getClientMsgID(), 13);
                hasCanceled = true;
            }
        }
        controller.getConversationModule().refreshRecentMsgs();
        return hasCanceled;
    }

    public final void N2A_P2PCanceled(final String chatFriend, final String clientMsgId, final int result) {
        Friend friend = CoreManager2.getInstance().getFriendManager().getCachedFriend(chatFriend);
        if (friend != null && result == 0) {
            // Uploads are cancelled even when secret chat is no longer enabled; the remaining
            // steps run only when it is.
            final boolean hasCanceled = cancelUploadingMsgs(chatFriend);
            if (ChatFileChecker.isSecretChatEnabled(friend)) {
                // The cancelled message gets status 30, the same value ChatMsgFailCallable writes.
                getChatManager().updateMsgStatus(clientMsgId, 30);
                CoreManager2.getInstance().getFriendManager().setChatStatus(false, friend);
                String displayName = ContactNameUtil.stripBrackets(friend.getNickName());
                ChatMsg msg = createNoticeMsg(chatFriend, mContext.getString(controller.getChatModule().chatHelper.getInt(1), displayName), 30, 1);
                // The branch requires result 0, so the stored height is always 0.
                msg.setHeight(result);
                getChatManager().insertMsg(msg, true);
                CoreManager2.getInstance().getConversationModule().refreshRecentMsgs();
                new CollectionResultHandler(this, msg) {
                    @Override
                    protected final void onResult(Object o, Collection collection) {
                        ChatMsg noticeMsg = (ChatMsg) o;
                        for (CallbackTarget target : (Collection<CallbackTarget>) collection) {
                            if (target instanceof SecretChatCallback) {
                                ((SecretChatCallback) target).onSecretChatCanceled(result, chatFriend, clientMsgId, noticeMsg, hasCanceled);
                            }
                        }
                    }
                };
            }
        }
    }

    /**
     * 向对方发送公钥请求
     */
    public static void sendP2PPublicKey(String chatFriend) {
        AccountInfo acc = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        // Needs both account info and a login; otherwise nothing is sent.
        if (acc != null && CoreManager2.getInstance().getLoginModule().isLogined()) {
            String strMyNickName = acc.getNickName();
            long timeStamp = System.currentTimeMillis();
            String clientMsgID = ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", acc.getUserName(), chatFriend, timeStamp);
            // The last argument is 1 here and 0 in replyP2PPublicKey.
            JavaCallC.P2PSendPublicKey(chatFriend, acc.getUserName(), clientMsgID, strMyNickName, 1);
        }
    }

    /**
     * 处理该好友待分发的状态通知，cmdId为0时不区分命令
     */
    public final boolean handleP2PNotify(String friendName, int cmdId) {
        boolean isProcessed = false;
        // Nothing is consumed while polling is not active.
        if (isCleanupScheduled) {
            P2PNotifyBean bean = p2pNotifyMap.get(friendName);
            // Already consumed entries, and entries whose sender differs from the key, are
            // skipped.
            if (bean != null && !bean.isCanRemove && friendName.equals(bean.message.FromUserName.Buff)) {
                bean.isCanRemove = true;
                // With a stored cmdId of 201, a call with 200 marks the entry consumed without
                // dispatching and returns false; a call with 0 or 201 dispatches it.
                isProcessed = bean.cmdId != cmdId && cmdId != 0 ? false : dispatchP2PCommand(bean.cmdId, bean.message);
                // If this was the last entry, polling stops now; the entry stays in the map,
                // marked removable.
                if (p2pNotifyMap.size() == 1) {
                    handler.removeCallbacks(cleanupRunnable);
                    isCleanupScheduled = false;
                }
            }
        }
        return isProcessed;
    }

    /**
     * 生成加密会话的提示消息
     */
    public static ChatMsg createNoticeMsg(String chatFriend, String content, int msgType, int direction) {
        // Client ids use the IGG_TEXT prefix with the current user, the friend and the current
        // millisecond.
        ChatMsg msg = new ChatMsg();
        long currentTimeMillis = System.currentTimeMillis();
        msg.setClientMsgID(ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", CoreManager2.getInstance().getAccountModule().getUserName(),
                chatFriend, currentTimeMillis));
        msg.setContent(content);
        msg.setMsgType(msgType);
        msg.setChatDirection(direction);
        msg.setChatFriend(chatFriend);
        msg.setStatus(4);
        msg.setSecret(true);
        // Seconds, not milliseconds.
        msg.setTimeStamp(System.currentTimeMillis() / 1000L);
        return msg;
    }

    /****
     * 生成阅后即焚消息，消息已存在时返回null
     */
    public final ChatMsg buildP2PMsg(String chatFriend, String clientMsgId, String content, String extra, int ttl, int copyable, int ksFlag) {
        ChatMsg newMsg = null;
        boolean isInsert = true;

        // A client id that is already stored makes the method return null, so a repeated delivery
        // is not built twice.
        if (getChatManager().hasClientMsg(chatFriend, clientMsgId)) {
            isInsert = false;
        }
        if (isInsert) {
            newMsg = new ChatMsg();
            newMsg.setClientMsgID(clientMsgId);
            newMsg.setChatFriend(chatFriend);

            newMsg.setSecret(true);
            // ksFlag 0 gives type 1, 1 gives type 6, 2 gives type 31, 3 gives type 48 and 5 gives
            // type 85. Other values leave the type unset.
            if (ksFlag == 0) {
                newMsg.setMsgType(1);
                newMsg.setStatus(4);
                newMsg.setContent(content);
            } else if (ksFlag == 1) {
                newMsg.setMsgType(6);
                // The face content is JSON with faceUrl and md5 keys, the same keys resendMsg
                // writes for type 6.
                HashMap<String, String> map = (HashMap<String, String>) JsonUtils.jsonToMap(content);
                newMsg.setFilePath(map.get("faceUrl"));
                newMsg.setMd5(map.get("md5"));

                // Face messages get status 1; the other kinds get 4.
                newMsg.setStatus(1);
            } else if (ksFlag == 2) {
                newMsg.setMsgType(31);
                newMsg.setStatus(4);
                newMsg.setContent(content);
            } else if (ksFlag == 3) {
                try {
                    //阅后即焚位置消息
                    newMsg.setMsgType(48);
                    newMsg.setStatus(4);
                    // map_url becomes url, map_location_name becomes content, and the whole JSON
                    // is kept in filePath for resends.
                    JSONObject locationJSONObject = new JSONObject(content);
                    newMsg.setUrl(locationJSONObject.getString("map_url"));
                    newMsg.setContent(locationJSONObject.getString("map_location_name"));
                    newMsg.setFilePath(content);
                    // A fixed 348 by 240 size.
                    newMsg.setWidth(174 * 2);
                    newMsg.setHeight(120 * 2);
                } catch (JSONException e) {
                    Logger.error(e.getMessage());
                }
            } else if (ksFlag == 5) {
                newMsg.setMsgType(85);
                newMsg.setStatus(4);
                MsgContentParser.parsePersonalCard(newMsg, content);
            }
            // Seconds, not milliseconds.
            newMsg.setTimeStamp(System.currentTimeMillis() / 1000);
            newMsg.setShowStatus(1);
            // Called after the kind-specific fields are set.
            ChatFileNameBuilder.prepareMsg(chatFriend, newMsg);

            newMsg.setOtherRead(false);
            newMsg.setCopyEnable(copyable == 1);
            //阅后即焚消息
            newMsg.setDestroyDuration(ttl);
            // The destroy time starts at 0; only the duration comes from ttl.
            newMsg.setDestroyTime(0L);
        }
        return newMsg;
    }

    /**
     * 回复公钥，并重置与该好友的加密状态
     */
    public static void replyP2PPublicKey(String chatFriend, String myName, String clientMsgId, String nickName) {
        // The friend's local state is reset before the key is sent, but the key is sent even when
        // the friend is not cached.
        Friend friend = CoreManager2.getInstance().getFriendManager().getCachedFriend(chatFriend);
        if (friend != null) {
            CoreManager2.getInstance().getFriendManager().setPrivacySession(clientMsgId, friend);
            CoreManager2.getInstance().getFriendManager().markPrivateChat(friend);
        }
        JavaCallC.P2PSendPublicKey(chatFriend, myName, clientMsgId, nickName, 0);
    }

    /**
     * 结果数组长度为3且第一项为2时返回true
     */
    public static boolean isSecureResult(String[] p2pResult) {
        boolean result = false;

        if (p2pResult != null && p2pResult.length == 3) {
            int p2pUsage = -1;
            try {
                // A non-numeric first item leaves the value at -1, which gives false.
                // {"2","a","b"} gives true; {"2","a"} gives false because its length is 2.
                p2pUsage = Integer.parseInt(p2pResult[0]);
            } catch (Exception e) {

            }

            if (p2pUsage == 2) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 分发更新对方状态的返回结果
     */
    private boolean dispatchP2PCommand(int cmdId, P2PMessage message) {
        boolean isProcessed = false;
        // An empty sender gives false.
        if (!TextUtils.isEmpty(message.FromUserName.Buff)) {

            Friend casheFriend = CoreManager2.getInstance().getFriendManager().getCachedFriend(message.FromUserName.Buff);

            // A missing friend or a set flag 4 gives false. A friend with secret chat disabled
            // also gives false, and nothing is dispatched.
            if (casheFriend != null && !FriendFlagBuilder.isFlag4Set(casheFriend)) {
                if (!ChatFileChecker.isSecretChatEnabled(casheFriend)) {
                    //已取消加密关系不做任何处理
                    return isProcessed;
                }
                ChatMsg localMsg = null;
                // 200 adds an online notice and resends pending messages. 201 adds an offline
                // notice and moves uploading messages to status 13 and the resend table. Other ids
                // create no message but still return true.
                switch (cmdId) {
                    case 200:
                        localMsg = createP2PStatusMsg(message.FromUserName.Buff, cmdId);
                        resendPendingMsgs();
                        break;
                    case 201:
                        localMsg = createP2PStatusMsg(message.FromUserName.Buff, cmdId);

                        String strChatFriend = message.FromUserName.Buff;
                        if (!TextUtils.isEmpty(strChatFriend)) {
                            List<ChatMsg> uploadingList = getChatManager().listRecentMsgs(strChatFriend, 11);
                            if (uploadingList != null) {
                                for (ChatMsg msg : uploadingList) {
                                    JavaCallC.MyTestWebProxy_CancleTask(msg.getClientMsgID());
                                    getChatManager().updateStatusInTable(strChatFriend, msg.getClientMsgID(), 13);
                                    // Saved so a later 200 command retries them through
                                    // resendPendingMsgs.
                                    getChatManager().saveResend(msg);
                                }
                            }
                        }
                        break;
                }

                // Null when createP2PStatusMsg skipped a repeated notice.
                if (localMsg != null) {
                    CoreManager2.getInstance().getChatModule().notifyNewMsg(localMsg);
                    ArrayList<ChatMsg> chatMsgs = new ArrayList<>();
                    chatMsgs.add(localMsg);
                    CoreManager2.getInstance().getNotificationModule().notifyMsgList(chatMsgs);
                    controller.getConversationModule().refreshRecentMsgs();
                }
                isProcessed = true;
            }
        }
        return isProcessed;
    }

    /**
     * 生成提示语
     */
    private ChatMsg createP2PStatusMsg(final String cahtFriendName, int cmdId) {
        ChatMsg newMsg = null;
        if (!TextUtils.isEmpty(cahtFriendName)) {
            long currentMill = System.currentTimeMillis();
            ChatMsg oldMsg = null;
            try {
                oldMsg = getChatManager().getLastSecretNotice(cahtFriendName, 10000);
            } catch (Exception e) {
                Logger.warn("p2p getLastSecretMsg", e.getMessage());
            }

            int msgtype = 0;
            String clientId = null;
            // Repeated notices are suppressed. For commands 200, 200, 201, the first adds an
            // online notice, the second adds nothing because the last notice already has the
            // IGG_P2P_ONLINE prefix, and the third adds an offline notice.
            if (cmdId == 200) {
                if (oldMsg != null && oldMsg.getClientMsgID().startsWith("IGG_P2P_ONLINE")) {
                    return newMsg;
                }

                msgtype = 35;
                clientId = ChatFileNameBuilder.buildClientMsgId("IGG_P2P_ONLINE", controller.getAccountModule().getUserName(), cahtFriendName, currentMill);
            } else if (cmdId == 201) {
                if (oldMsg != null && oldMsg.getClientMsgID().startsWith("IGG_P2P_OFFLINE")) {
                    return newMsg;
                }

                msgtype = 36;
                clientId = ChatFileNameBuilder.buildClientMsgId("IGG_P2P_OFFLINE", controller.getAccountModule().getUserName(), cahtFriendName, currentMill);
            }
            if (clientId != null) {
                long nTimeStamp = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(nTimeStamp));

                // The text is the chatHelper string for type 35 or 36, formatted with the current
                // time.
                String content = CoreManager2.getInstance().getChatModule().chatHelper.getFormattedString(msgtype, ChatFileNameBuilder.formatTime(calendar, mContext));
                newMsg = MsgConverter.getInstance().createChatMsg(clientId, nTimeStamp / 1000, 10000, cahtFriendName, content, null, true);
                // Inserted through the controller's DB helper, not getChatManager.
                controller.getChatDBHelper().insertMsg(newMsg, true);
            }
        }
        return newMsg;
    }

}
