/*
 * Sends chat messages, handles their send results, and runs the paged history sync. Text and
 * personal-card messages are saved locally first, then sent through JavaCallC or the secret-chat
 * module, and any failure goes into the resend table. sendLocalMsg handles a send result in a
 * background task: a few failure codes trigger one automatic resend, tracked in sendingMsgIds, and
 * listeners get onSendResult on the UI thread. syncHistoryMsg sends the stored begin sequences for
 * each chat, passes received messages to the message handler, rewrites or deletes the keys, and
 * calls itself again while the server reports more pages.
 */
package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.Logger;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.android.im.msg.MsgAuthorAccount;
import com.syvitia.android.im.msg.MsgAuthorXml;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.ResultCallback;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.chat.ChatCallback;
import com.syvitia.im.core.api.model.CmdItem;
import com.syvitia.im.core.api.model.MsgSeqReq;
import com.syvitia.im.core.api.model.MsgSeqResp;
import com.syvitia.im.core.api.model.RespAddMsg;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.request.SyncHistoryMsgRequest;
import com.syvitia.im.core.api.model.response.SyncHistoryMsgResponse;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.dao.model.RecentMsgHistoryKey;
import com.syvitia.im.core.dao.model.ResendTable;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.account.AccountManager;
import com.syvitia.im.core.module.chat.callback.StringProvider;
import com.syvitia.im.core.module.chat.convert.MsgConverter;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.util.MsgContentParser;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.module.chat.model.MsgReceipt;
import com.syvitia.im.core.module.chat.model.RevokeInfo;
import com.syvitia.im.core.module.contact.FriendFlagBuilder;
import com.syvitia.im.core.module.contact.FriendFlags;
import com.syvitia.im.core.module.system.WebProxyTaskManager;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;
import com.syvitia.im.core.util2.AgeUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.FileUtils;
import com.syvitia.app.common.storage.StorageUtil;

import bolts.Continuation;
import bolts.Task;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class ChatModule extends EntityModule {
    /**
     * Filled lazily from CoreManager2 by getChatDao. Callers use getChatDao, because the field
     * stays null until that first call.
     */
    private ChatDBHelper chatDao;
    public StringProvider chatHelper;
    /**
     * When non-null, reportMsgStrings hands it each string field of the messages that
     * clearChatHistory is about to delete. Null turns reporting off.
     */
    public TextConsumer textConsumer;
    /**
     * Client message IDs for which sendLocalMsg has started an automatic resend. An entry blocks a
     * second automatic resend for that ID. It is removed when a later failure for the ID is
     * handled without a resend; a successful result leaves it in place.
     */
    private HashMap<String, Boolean> sendingMsgIds = new HashMap<>();

    public final ChatDBHelper getChatDao() {
        // The helper is looked up once and reused on later calls.
        if (chatDao == null) {
            chatDao = CoreManager2.getInstance().getChatDBHelper();
        }

        return chatDao;
    }

    /**
     * Receives, one call per string, the content, file path, md5 and reserve string of each
     * message that reportMsgStrings reports.
     */
    public interface TextConsumer {
        void onTextReceived(String text);
    }

    /**
     * Returns -10000 when the network is up and -1 when it is down. The send methods treat -10000
     * specially: the message keeps its status but is still queued for resend.
     */
    public final int getSendFailCode() {
        return DeviceUtils.isNetworkAvailable(mContext) ? -10000 : -1;
    }

    /**
     * 发送文本消息
     */
    public final ChatMsg sendTextMsg(String userName, String chatFriend, String content, int chatType, int flag,
                              final int redId, long timeStamp, String clientMsgId, String atChatName, boolean secret) {
        int ret;
        long uTimeStamp = timeStamp;
        // clientMsgId is the key of the stored row and is also passed to the native send, so later
        // send results find this same row.
        final ChatMsg chatMsg = MsgConverter.getInstance().createChatMsg(clientMsgId, uTimeStamp, flag,
                chatFriend, content, atChatName, secret);
        chatMsg.setUrl(null);
        chatMsg.setLength(content.length());
        // For chatType 2 the sender's own user name is stored as the group member name.
        if (chatType == 2) {
            chatMsg.setGroupMemberName(CoreManager2.getInstance().getAccountInfo().getUserName());
        }

        // With no contact entry for chatFriend, the destroy duration stays 180 and copying stays
        // disabled (0). Otherwise both values come from the friend's settings through
        // ChatFileChecker.
        if (secret) {
            // 阅后即焚
            Friend friendInfo = CoreManager2.getInstance().getContactModule().getFriend(chatFriend);
            int destroyDuration = 180;
            int copyEnable = 0;
            if (friendInfo != null) {
                destroyDuration = ChatFileChecker.getDestroyDuration(friendInfo);
                copyEnable = ChatFileChecker.isCopyEnable(friendInfo) ? 1 : 0;
                chatMsg.setCopyEnable(ChatFileChecker.isCopyEnable(friendInfo));
            }
            chatMsg.setDestroyDuration(destroyDuration);
            // The row is written before sending, so updateStatusInTable and a send result arriving
            // later can both find it.
            getChatDao().saveMsg(chatMsg, false, true);
            if (CoreManager2.getInstance().getLoginModule().isLogined()) {
                ret = CoreManager2.getInstance().getSecretChatModule().sendP2PTextMsg(chatFriend, userName, clientMsgId, content, clientMsgId, redId, destroyDuration, copyEnable);
            } else {
                ret = getSendFailCode();
            }
        } else {
            getChatDao().saveMsg(chatMsg, false, true);
            if (CoreManager2.getInstance().getLoginModule().isLogined()) {
                ret = JavaCallC.SendTextMsg(userName, chatFriend, 1, clientMsgId, content, redId, "");// 发送消息
            } else {
                ret = getSendFailCode();
            }
        }

        // Example: ret 0 changes nothing. ret -10000 (not logged in, network up) leaves the status
        // alone but queues the message for resend. ret -1 or any other nonzero value sets status
        // 13 on both the object and the table, then queues the message.
        if (ret != 0) {
            if (ret != -10000) {
                chatMsg.setStatus(13);
                getChatDao().updateStatusInTable(chatMsg.getChatFriend(), clientMsgId, 13);
            }
            getChatDao().saveResend(chatMsg);
        }

        // The message is returned even after a failed send; the caller reads the outcome from its
        // status.
        return chatMsg;
    }

    /**
     * 发送名片
     */
    public final ChatMsg sendPersonalCardMsg(String chatFriend, String userName, long timeStamp, String clientMsgId, int chatType,
                                             boolean secret) {
        int ret;
        Friend friendInfo;
        // For the user's own card, a Friend is built from AccountInfo instead of being looked up
        // in contacts.
        if (!TextUtils.isEmpty(userName) && userName.equals(CoreManager2.getInstance().getAccountInfo().getUserName())) {
            friendInfo = new Friend();
            AccountInfo accountInfo = CoreManager2.getInstance().getAccountInfo();
            friendInfo.setUserName(accountInfo.getUserName());
            friendInfo.setNickName(accountInfo.getNickName());
            friendInfo.setPcSmallImgUrl(accountInfo.getPcSmallHeadImgUrl());
            friendInfo.setBirthDay(accountInfo.getBirthDay());
            friendInfo.setBirthMonth(accountInfo.getBirthMonth());
            friendInfo.setBirthYear(accountInfo.getBirthYear());
            friendInfo.setSex(accountInfo.getSex());
        } else {
            friendInfo = CoreManager2.getInstance().getContactModule().getFriend(userName);
        }
        // No known contact for the card's user name: nothing is saved or sent and the caller gets
        // null.
        if (friendInfo == null) {
            return null;
        }

        // Type 85 is the personal card. The card user's name and nick name go into the two content
        // arguments of createChatMsg.
        final ChatMsg chatMsg = MsgConverter.getInstance().createChatMsg(clientMsgId, timeStamp, 85, chatFriend,
                friendInfo.getUserName(), friendInfo.getNickName(), secret);
        if (chatType == 2) {
            chatMsg.setGroupMemberName(CoreManager2.getInstance().getAccountInfo().getUserName());
            chatMsg.setGroupMemberDisplayName(CoreManager2.getInstance().getAccountInfo().getUserName());
        }
        // Card details are packed into generic columns: url holds the small avatar, length is 1
        // for a verified friend and 0 otherwise, height holds the sex, and seq holds the age.
        chatMsg.setUrl(friendInfo.getPcSmallImgUrl());
        chatMsg.setLength(FriendFlags.isVerifiedFriend(friendInfo) ? 1 : 0);
        chatMsg.setHeight(friendInfo.getSex());
        // The age is computed only when year, month and day are all nonzero; otherwise seq is -1.
        // Example: birth 1990/0/15 gives -1.
        chatMsg.setSeq((friendInfo.getBirthYear() != 0 && friendInfo.getBirthMonth() != 0
                && friendInfo.getBirthDay() != 0) ? (long) AgeUtils.calculateAge(
                friendInfo.getBirthYear(), friendInfo.getBirthMonth(),
                friendInfo.getBirthDay()) : -1L);
        // The card content is built from the fields set just above, so it must come after them.
        String content = MsgContentParser.buildCardContent(chatMsg);

        if (secret) {
            // 阅后即焚
            Friend friend = controller.getContactModule().getFriend(chatFriend);
            // If chatFriend has no contact entry, the destroy duration here defaults to 0, not the
            // 180 used by sendTextMsg.
            int destroyDuration = 0;
            if (friend != null) {
                destroyDuration = ChatFileChecker.getDestroyDuration(friend);
            }
            chatMsg.setDestroyDuration(destroyDuration);
            chatMsg.setCopyEnable(ChatFileChecker.isCopyEnable(friend));
            int copyEnable = ChatFileChecker.isCopyEnable(friend) ? 1 : 0;
            getChatDao().insertMsg(chatMsg, false);
            if (CoreManager2.getInstance().getLoginModule().isLogined()) {
                // The value 5 goes into the redId argument for cards on every path: here, in the
                // plain send below, and in resendMsg.
                ret = controller.getSecretChatModule().sendP2PTextMsg(chatFriend, CoreManager2.getInstance().getAccountInfo().getUserName(), clientMsgId,
                        content, clientMsgId, 5, destroyDuration, copyEnable);
            } else {
                ret = getSendFailCode();
            }
        } else {
            getChatDao().insertMsg(chatMsg, false);
            if (CoreManager2.getInstance().getLoginModule().isLogined()) {
                ret = JavaCallC.SendTextMsg(CoreManager2.getInstance().getAccountInfo().getUserName(), chatFriend, 85,
                        clientMsgId, content, 5, "");
            } else {
                ret = getSendFailCode();
            }
        }

        // Same failure handling as sendTextMsg: any nonzero ret except -10000 also sets status 13,
        // and every nonzero ret queues a resend.
        if (ret != 0) {
            if (ret != -10000) {
                chatMsg.setStatus(13);
                getChatDao().updateStatusInTable(chatMsg.getChatFriend(), clientMsgId, 13);
            }
            getChatDao().saveResend(chatMsg);
        }

        return chatMsg;
    }

    /**
     * 重发消息
     */
    int resendMsg(final ResendTable resendTable) {
        // Return contract read by PendingMsgTask: 0 means sent, or nothing to do, and the resend
        // row is deleted; -1 means no user name or not logged in, and the pass stops; -2 means the
        // chat partner is unknown or has flag 4 set, and the row is kept.
        int ret = 0;
        if (resendTable != null) {
            // A null table returns 0 straight away.
            ret = -1;
            String userName = CoreManager2.getInstance().getAccountManager().getUserName();
            if (!TextUtils.isEmpty(userName)) {
                // Stranger or unknown friend: not resent, and not -1, which stops the resend pass.
                ret = -2;
                Friend frient = CoreManager2.getInstance().getContactModule().getFriend(resendTable.getChatFriend());
                if (frient != null && !FriendFlagBuilder.isFlag4Set(frient)) { // 非陌生人
                    if (!CoreManager2.getInstance().getLoginModule().isLogined()) {
                        ret = -1;
                    } else {
                        ret = 0;
                        CoreManager2.getInstance().getChatUpdateModule();
                        if (!ChatUpdateModule.isGroupId(resendTable.getChatFriend())) {
                            StatisticsAgent.getInstance().onEvent("09000014");//重发私聊消息
                        } else {
                            StatisticsAgent.getInstance().onEvent("09000016");//重发群聊消息
                        }
                        Logger.info("ChatModule", "resendMsg type - " + resendTable.getMsgType());
                        // Each case reuses the stored client message ID, so the send result
                        // updates the original row. Types without a case, and type 6, whose call
                        // result is not read, leave ret at 0.
                        switch (resendTable.getMsgType()) {
                            case 1:
                                ret = JavaCallC.SendTextMsg(userName, resendTable.getChatFriend(),
                                        resendTable.getMsgType(), resendTable.getClientMsgID(), resendTable.getContent(), 0, "");
                                break;
                            case 3:
                                StatisticsAgent.getInstance().onEvent("09000024");
                                // Images (type 3) are resent by uploading the stored file path
                                // again, with the reserved int from the resend row.
                                ret = WebProxyTaskManager.uploadFile(userName, resendTable.getChatFriend(), resendTable.getFilePath(),
                                        resendTable.getClientMsgID(), 1, resendTable.getResereInt1(), "");
                                break;
                            case 2: // 发送语音文件
                                ret = JavaCallC.UpLoadVoice(userName, resendTable.getChatFriend(), resendTable.getFilePath(), resendTable.getClientMsgID(),
                                        resendTable.getLength(), "");
                                break;
                            case 48:
                                ret = JavaCallC.TextMsg_SendLocaltion(userName, resendTable.getChatFriend(), resendTable.getClientMsgID(),
                                        resendTable.getFilePath(), 0);
                                break;
                            case 6:
                                JavaCallC.UpEmoj(resendTable.getChatFriend(), resendTable.getFilePath(), resendTable.getMd5(), "", resendTable.getClientMsgID());
                                break;
                            case 85:
                                // Card content is rebuilt from the stored ChatMsg. If that row no
                                // longer exists, nothing is sent and ret stays 0.
                                ChatMsg chatMsg = getChatDao().getMsgByClientId(resendTable.getChatFriend(), resendTable.getClientMsgID());
                                if (chatMsg != null) {
                                    String content = MsgContentParser.buildCardContent(chatMsg);
                                    ret = JavaCallC.SendTextMsg(CoreManager2.getInstance().getAccountInfo().getUserName(), resendTable.getChatFriend(),
                                            85, resendTable.getClientMsgID(), content, 5, "");
                                }
                                break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Unknown types fall back to the name used for type 1. Example: type 48 gives "IGG_TEXT".
     */
    public static final String getMsgTypeName(int type) {
        String name = "IGG_TEXT";
        switch (type) {
            case 1:
                name = "IGG_TEXT";
                break;
            case 3:
                name = "IGG_MSGIMG";
                break;
            case 2:
                name = "IGG_VOICE";
                break;
            case 5:
                name = "IGG_VIDEO";
                break;
            case 85:
                name = "IGG_PERSONAL_CARD";
                break;
            case 6:
                name = "IGG_EMOJI";
                break;
        }

        return name;
    }

    /**
     * Null is ignored. The handler is built with this module and the message and is not kept. Its
     * onResult gets the message back as arg and calls onNewMsg on each ChatCallback among the
     * callback targets.
     */
    public final void notifyNewMsg(final ChatMsg chatMsg) {
        if (chatMsg == null) {
            return;
        }
        new CollectionResultHandler(this, chatMsg) {
            @Override
            protected void onResult(final Object arg, final Collection callbacks) {
                ChatMsg chatMsg = (ChatMsg) arg;
                Iterator<CallbackTarget> iterator = callbacks.iterator();
                while (iterator.hasNext()) {
                    CallbackTarget callbackTarget = iterator.next();

                    if (callbackTarget instanceof ChatCallback) {
                        ((ChatCallback) callbackTarget).onNewMsg(chatMsg);
                    }
                }
            }
        };
    }

    /**
     * chatMsgs must not be null, since size() is called on it. Each message gets its own
     * notification, in list order.
     */
    public final void notifyNewMsgs(final ArrayList<ChatMsg> chatMsgs) {
        if (chatMsgs.size() > 0) {
            for (ChatMsg msg : chatMsgs) {
                notifyNewMsg(msg);
            }
        }
    }

    /**
     * Handles one send result. sendType 0 means success. The chat friend is parsed from
     * clientMsgId, and an empty ID or a friend that cannot be parsed means nothing is done.
     */
    public final void sendLocalMsg(final int sendType, String clientMsgId, long timeStamp, final int msgType,
                                   boolean secret, long msgId, final String errorMessage) {
        if (TextUtils.isEmpty(clientMsgId)) {
            return;
        }

        final String chatFriend = ChatFileNameBuilder.parseChatFriend(clientMsgId);
        if (TextUtils.isEmpty(chatFriend)) {
            return;
        }

        // A new ChatMsg holding only the result fields is built; the stored row is not loaded
        // here. Its status comes from toMsgStatus(sendType, true).
        final ChatMsg chatMsg = MsgConverter.getInstance().createChatMsg(clientMsgId, timeStamp, msgType, chatFriend,
                null, null, secret);
        chatMsg.setStatus(ChatFileNameBuilder.toMsgStatus(sendType, true));
        // A secret message whose mapped status is 15 gets 13 instead. The background step below
        // can still set 15 when no resend happens.
        if (secret && chatMsg.getStatus() == 15) {// 阅后即焚
            chatMsg.setStatus(13);
        }
        chatMsg.setServerMsgID((int) msgId);

        // Statistics events fire on the calling thread, before the background work starts.
        if (chatMsg.getMsgType() == 2) {// 发送语音文件
            if (sendType == 0) {
                StatisticsAgent.getInstance().onEvent("01000036"); // 语音发送成功
            } else {
                StatisticsAgent.getInstance().onEvent("01000038"); // 语音发送失败
            }
        }

        if (sendType == 0) {
            // 发送成功
            if (chatMsg.getMsgType() == 3) {
                StatisticsAgent.getInstance().onEvent("09000025");//发送图片
            }
            if (secret) {// 阅后即焚
                StatisticsAgent.getInstance().onEvent("01000042"); // 发送阅后即焚类型消息
            } else {
                controller.getChatUpdateModule();
                if (!ChatUpdateModule.isGroupId(chatMsg.getChatFriend())) {
                    StatisticsAgent.getInstance().onEvent("09000015"); // 发送私聊消息
                } else {
                    StatisticsAgent.getInstance().onEvent("09000017"); // 发送群聊消息
                }
            }
        }

        // Persistence and the resend decision run in the background. The continuation then reports
        // to listeners on the UI thread.
        Task.callInBackground(new Callable<ChatMsg>() {
            @Override
            public ChatMsg call() throws Exception {
                // 大致处理逻辑为：发送不成功，重试发送消息 status 改为15
                boolean canResend;
                // Only send types -65535, -65534 and 103 allow an automatic resend; every other
                // failure code goes straight to the no-resend path.
                switch (sendType) {
                    case (-65535):
                    case (-65534):
                    case (103):
                        canResend = true;
                        break;
                    default:
                        canResend = false;
                        break;
                }

                String clientMsgID = chatMsg.getClientMsgID();
                // A resendable failure is acted on only when no automatic resend is already
                // recorded for this client ID.
                boolean isCanSend = canResend && sendingMsgIds.get(clientMsgID) == null;
                if (sendType != 0) {
                    // For a failure, type 82 only writes the result and returns. Type 5 gets
                    // status 13 in the table and returns without updateSendResult. Neither one
                    // reaches the resend-table step below.
                    if (chatMsg.getMsgType() == 82) {
                        getChatDao().updateSendResult(chatMsg.getClientMsgID(), chatMsg
                                .getChatFriend(), chatMsg.getStatus(), chatMsg
                                .getTimeStamp(), chatMsg.getServerMsgID(), errorMessage);

                        return chatMsg;
                    } else if (chatMsg.getMsgType() == 5) {
                        chatMsg.setStatus(13);
                        getChatDao().updateMsgStatus(chatMsg.getClientMsgID(), 13);

                        return chatMsg;
                    }

                    if (isCanSend) {// 自动重发消息
                        // Example: sendType -65535 for a text message not in the map calls
                        // resendMsgById. If that returns 0, the ID is recorded and status 11 goes
                        // to listeners. If it returns -1 because the user is not logged in, status
                        // 15 is stored, the row is queued below, and listeners are skipped.
                        int ret = resendMsgById(chatMsg.getChatFriend(), chatMsg.getClientMsgID());
                        if (ret != 0) {
                            chatMsg.setStatus(15);
                            getChatDao().updateMsgStatus(chatMsg.getClientMsgID(), 15);
                        } else {
                            sendingMsgIds.put(chatMsg.getClientMsgID(), true);
                            chatMsg.setStatus(11);
                        }
                    } else {
                        // A non-resendable failure, or a repeat of a resendable one, clears the
                        // map entry. Secret messages then get status 15.
                        sendingMsgIds.remove(chatMsg.getClientMsgID());
                        if (chatMsg.getSecret()) {// 阅后即焚消息发送失败
                            chatMsg.setStatus(15);
                        }
                    }
                }

                //保存徽章未成功消息
                if ((chatMsg.getStatus() == 15 || sendType == -74)
                        && chatMsg.getMsgType() != 5) {
                    // When the status is 15 or sendType is -74, and the message is not type 5, the
                    // stored row is reloaded and copied into the resend table.
                    Logger.debug("==sendMsgResult==1");
                    ChatMsg msg = getChatDao().getMsgByClientId(chatMsg.getChatFriend(), chatMsg.getClientMsgID());
                    Logger.debug("==sendMsgResult==2");
                    getChatDao().saveResend(msg);
                }
                // Every path that reaches here, success included, writes the final status,
                // timestamp, server ID and error message to the row.
                getChatDao().updateSendResult(chatMsg.getClientMsgID(), chatMsg
                        .getChatFriend(), chatMsg.getStatus(), chatMsg
                        .getTimeStamp(), chatMsg.getServerMsgID(), errorMessage);

                return chatMsg;
            }
        }).continueWith(new Continuation<ChatMsg, Object>() {
            @Override
            public Object then(Task<ChatMsg> task) throws Exception {
                // A failure in the background step is only logged. getResult is then null, and the
                // check below ends the continuation.
                Exception ex = task.getError();
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    Logger.error("==sendMsgResult==" + ex.getMessage());
                }

                final Collection collection = getEntities();
                ChatMsg tmp = task.getResult();
                // A null result or status 15 means listeners are not called, so a message that
                // ends up queued for resend gets no onSendResult.
                if (tmp == null || tmp.getStatus() == 15) {
                    return null;
                }

                Iterator<CallbackTarget> it = collection.iterator();
                while (it.hasNext()) {
                    CallbackTarget callbackTarget = it.next();
                    if (callbackTarget instanceof ChatCallback) {
                        ((ChatCallback) callbackTarget).onSendResult(sendType, tmp.getChatFriend(),
                                tmp.getClientMsgID(), tmp.getServerMsgID(), tmp.getStatus());
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * The row must exist, since msg is used without a null check. Secret messages go to the
     * secret-chat module's resend. Others go through resendMsg and get its return codes.
     */
    final int resendMsgById(String chatFriend, String clientMsgId) {
        final ChatMsg msg = getChatDao().getMsgByClientId(chatFriend, clientMsgId);
        int ret;
        if (msg.getSecret()) {// 阅后即焚
            ret = controller.getSecretChatModule().resendMsg(getChatDao().convertToResend(msg));
        } else {
            ret = resendMsg(getChatDao().convertToResend(msg));
        }

        return ret;
    }

    /**
     * 获取同步场景
     *
     * @return 0 不同步
     * 11 登录后同步
     */
    public final int getScene() {
        // Returns 0 (no sync) when the account manager or the account info is missing.
        int syncHistoryScene = 0;

        AccountManager accountManager = controller.getAccountManager();
        if (accountManager == null) {
            Logger.error("ChatModule getScene accountModule = null !");
            return syncHistoryScene;
        }

        AccountInfo accountInfo = accountManager.getAccountInfo();
        if (accountInfo == null) {
            Logger.error("ChatModule getScene accountInfo = null !");
            return syncHistoryScene;
        }
        syncHistoryScene = getSyncScene(CoreManager2.getInstance().getAccountManager().getUserName(), accountInfo.getSwitchStatus());

        return syncHistoryScene;
    }

    /**
     * Example: an empty user name gives 0, and so does a set 800 switch bit. No stored account for
     * userName gives 11 (first login). A stored account whose monitorFlag0 is 11 (sync left
     * unfinished) gives 11. Any other case gives 0.
     */
    public final int getSyncScene(String userName, Long switchStatus) {
        int scene = 0;
        if (TextUtils.isEmpty(userName)) {
            return scene;
        }

        controller.getAccountManager();
        if (AccountManager.isSwitchBit800SetFor(switchStatus))   //是否关闭同步功能
        {
            Logger.info("ChatModule", "sync history msg close");
        } else {
            AccountInfo accountInfo = controller.getAccountManager().loadAccountByName(userName);
            if (accountInfo == null) {
                Logger.info("ChatModule", "sync history msg - first login");
                scene = 11;
            } else if (accountInfo.getMonitorFlag0() == 11) {
                Logger.info("ChatModule", "sync history msg - continue sync");
                scene = 11;
            }
        }

        return scene;
    }

    /**
     * 同步消息
     *
     * @return true 同步请求发送成功 / false 未发送
     */
    public final boolean syncHistoryMsg() {
        String className = "ChatModule";
        boolean isSuc = false;
        Logger.info(className, "sync history msg syncHistoryMsg");
        // A request is sent only when logged in and account info exists, and only while
        // monitorFlag0 is 11 or at least one history key is stored.
        if (controller.getLoginModule().isLogined()) {
            AccountInfo accountTable = CoreManager2.getInstance().getAccountManager().getAccountInfo();
            if (accountTable != null
                    && (accountTable.getMonitorFlag0() == 11 || controller.getChatDBHelper().countRecentHistoryKeys() != 0)) {
                // When the 800 switch bit is set, the flag is reset to 0 and saved, and the method
                // returns false without a request.
                if (controller.getAccountManager().isSwitchBit800Set()) {
                    Logger.info(className, "sync history msg close");
                    //关闭同步开关
                    accountTable.setMonitorFlag0(0L);
                    controller.getAccountManager().saveAccountInfo(accountTable);
                } else {
                    // The flag is set to 11 and saved before the request. An interrupted sync is
                    // therefore still marked, and getSyncScene reports 11 for it.
                    accountTable.setMonitorFlag0(11L);
                    controller.getAccountManager().saveAccountInfo(accountTable);
                    // 带上各会话历史同步的起始Seq
                    Logger.info(className, "start sync history msg ");
                    SyncHistoryMsgRequest request = new SyncHistoryMsgRequest();
                    // Each stored key becomes one (uid, begin seq) pair, in load order. Example:
                    // two keys give SeqCount 2 and two SeqList entries. With no keys, SeqCount is
                    // 0 and SeqList stays null.
                    List list = controller.getDbModule().getChatDaoSession().recentMsgHistoryKeyDao.loadAll();
                    if (list != null && list.size() > 0) {
                        request.SeqCount = list.size();
                        request.SeqList = new MsgSeqReq[list.size()];
                        for (int i = 0; i < request.SeqList.length; i++) {
                            RecentMsgHistoryKey key = (RecentMsgHistoryKey) list.get(i);
                            request.SeqList[i] = new MsgSeqReq(key.getIUid(), key.getIBeginSeq());
                        }
                    } else {
                        request.SeqCount = 0;
                    }
                    // send returns at once. Only apiRet 0 makes this method return true; the page
                    // itself arrives later in onResponse.
                    int apiRet = ApiClient.getInstance()
                            .send(ProtocolCommand.syncHistoryMsgCommand, request, new ApiCallback() {
                                @Override
                                public void onResponse(final int iRet, final String errMsg, final int netErrCode, final JniResponse response) {
                                    SyncHistoryMsgResponse resp = (SyncHistoryMsgResponse) response;
                                    String className = "ChatModule";
                                    // A failed page turns receiving off. monitorFlag0 stays 11 and
                                    // the keys are kept, so the next call resumes from the same
                                    // sequences.
                                    if (iRet != 0) {
                                        Logger.info(className, "sync history msg fail iRet = " + iRet);
                                        controller.getMsgHandler().setRecvingMsg(false);
                                    } else {
                                        try {
                                            Logger.info(className, "sync history msg resp ContinueFlag " + resp.ContinueFlag);
                                            try {
                                                if (resp.CmdList != null
                                                        && resp.CmdList.List != null) {
                                                    Logger.info(className, "sync history resp CmdList count = " + resp.CmdList.Count);
                                                    Gson gson = new Gson();
                                                    ArrayList<AddMsg> addMsgList = new ArrayList<>();
                                                    ArrayList<MsgAuthorAccount> msgAuthorAccounts = new ArrayList<>();
                                                    // Each command buffer is turned into JSON by
                                                    // BufferToJson and parsed as RespAddMsg. Types 84
                                                    // and 68 become MsgAuthorAccount entries for system
                                                    // handling; all other types become AddMsg entries.
                                                    for (CmdItem cmdItem : resp.CmdList.List) {
                                                        if (cmdItem.CmdBuf.Buff != null) {
                                                            RespAddMsg addMsg = gson.fromJson(JavaCallC.BufferToJson("AddMsg", cmdItem.CmdBuf.Buff).strJson, RespAddMsg.class);
                                                            if (addMsg.MsgType == 84
                                                                    || addMsg.MsgType == 68) {
                                                                MsgAuthorAccount account;
                                                                if (addMsg == null) {
                                                                    account = null;
                                                                } else {
                                                                    account = new MsgAuthorAccount();
                                                                    account.msg = toAddMsg(addMsg);
                                                                    // Type 68 uses nCmdID 0 and parses its content into
                                                                    // author XML. Type 84 uses nCmdID 1 and keeps its
                                                                    // content as link text XML.
                                                                    if (68 == addMsg.MsgType) {
                                                                        account.nCmdID = 0;
                                                                        account.msgxml = new MsgAuthorXml();
                                                                        MsgContentParser.parseAuthorXml(account.msgxml, addMsg.Content.Buff);
                                                                    } else if (84 == addMsg.MsgType) {
                                                                        account.nCmdID = 1;
                                                                        account.MsgLinkTextXML = addMsg.Content.Buff;
                                                                    }
                                                                }
                                                                if (account != null) {
                                                                    msgAuthorAccounts.add(account);
                                                                }
                                                            } else {
                                                                AddMsg tmp = toAddMsg(addMsg);
                                                                if (tmp != null) {
                                                                    addMsgList.add(tmp);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // The same parserList is passed to both handler
                                                    // calls.
                                                    ArrayList<String> parserList = new ArrayList<>();
                                                    if (addMsgList.size() > 0) {
                                                        controller.getMsgHandler().handleRecvMsgs(addMsgList, parserList, true, true);
                                                        Logger.info(className, "sync history parser count = " + addMsgList.size());
                                                    }
                                                    if (msgAuthorAccounts.size() > 0) {
                                                        controller.getMsgHandler().handlePushSysMsgs(msgAuthorAccounts, parserList);
                                                        Logger.info(className, "sync history push parser count = " + addMsgList.size());
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Logger.warn(className, e.getMessage());
                                            }
                                            // The recent list is refreshed after every page, not
                                            // only after the last one.
                                            CoreManager2.getInstance().getRecentChatModule().refreshRecentMsgs();
                                            // ContinueFlag 0 ends the sync: the flag is reset to
                                            // 0, all history keys are deleted, receiving is turned
                                            // off, and the block lists are reloaded.
                                            if (resp.ContinueFlag == 0) {
                                                Logger.info(className, " sync history msg complete");
                                                AccountInfo accountInfo = CoreManager2.getInstance().getAccountManager().getAccountInfo();
                                                accountInfo.setMonitorFlag0(0L);
                                                controller.getAccountManager().saveAccountInfo(accountInfo);
                                                controller.getDbModule().getChatDaoSession().recentMsgHistoryKeyDao.deleteAll();
                                                controller.getMsgHandler().setRecvingMsg(false);
                                                JavaCallC.ReWorkBlockList();//同步好友黑名单 群黑名单
                                            } else {
                                                // With more to come, each returned uid either has
                                                // its key deleted (Continue 0, errors ignored) or
                                                // has its begin seq moved to NextBeginSeq. With no
                                                // user name or no SeqList, the method returns with
                                                // no further request and the flag stays 11.
                                                String userName = controller.getAccountManager().getUserName();
                                                if (TextUtils.isEmpty(userName) || resp.SeqList == null) return;
                                                Logger.info(className, "sync history Key SeqList count " + resp.SeqList.length);
                                                for (int i = 0; i < resp.SeqList.length; i++) {
                                                    MsgSeqResp msgSeqRespKey = resp.SeqList[i];
                                                    if (msgSeqRespKey.Continue == 0) {
                                                        try {
                                                            controller.getChatDBHelper().deleteRecentHistoryKey(userName, msgSeqRespKey.Uid);
                                                        } catch (Exception e) {
                                                        }
                                                    } else {
                                                        // The fetched key is filled in and written with
                                                        // insertOrReplace, so the same path serves new and
                                                        // existing uids.
                                                        RecentMsgHistoryKey key = controller.getChatDBHelper().getRecentHistoryKey(userName, msgSeqRespKey.Uid);
                                                        key.setUserName(userName);
                                                        key.setIUid(msgSeqRespKey.Uid);
                                                        key.setIBeginSeq(msgSeqRespKey.NextBeginSeq);
                                                        controller.getDbModule().getChatDaoSession().recentMsgHistoryKeyDao.insertOrReplace(key);
                                                    }
                                                }
                                                // The next page is requested from inside this
                                                // callback. Its return value sets the receiving
                                                // state, so the chain stops only at ContinueFlag 0,
                                                // a failed page, or a request that is not sent.
                                                if (!syncHistoryMsg()) {
                                                    controller.getMsgHandler().setRecvingMsg(false);
                                                } else {
                                                    controller.getMsgHandler().setRecvingMsg(true);
                                                }
                                            }
                                            Logger.info(className, "handleSynHistoryResp ++++");
                                        } catch (Exception e) {
                                            Logger.info(className, e.getMessage());
                                        }

                                    }
                                }
                            });
                    Logger.info(className, "sync history msg req iRet = " + apiRet);
                    if (apiRet == 0) {
                        isSuc = true;
                    }
                }
            }
        }

        return isSuc;
    }

    /**
     * null in gives null out. Content.Buff fills both strMsgText and strContext.
     */
    private static AddMsg toAddMsg(final RespAddMsg addMsgRs) {
        if (addMsgRs == null) {
            return null;
        }
        AddMsg msg = new AddMsg();
        msg.setiMsgId(addMsgRs.MsgId);
        msg.setiCreateTime(addMsgRs.CreateTime);
        msg.setiMsgType(addMsgRs.MsgType);
        msg.setiMsgId(addMsgRs.MsgId);
        msg.setMsgSource(addMsgRs.MsgSource);
        msg.setPushContent(addMsgRs.PushContent);
        msg.setStrFromUserName(addMsgRs.FromUserName.Buff);
        msg.setStrToUserName(addMsgRs.ToUserName.Buff);
        msg.setStrMsgText(addMsgRs.Content.Buff);
        msg.strExternalInfo = addMsgRs.ExternalInfo;
        msg.iSeq = addMsgRs.Seq;
        msg.iStatus = addMsgRs.Status;
        msg.strContext = addMsgRs.Content.Buff;
        msg.strUrlBig = addMsgRs.ImgBuf.Buff;

        // A message is marked as history when its Status is not 2, or when its type is 37 or 106.
        // Example: Status 2 with type 1 stays live; Status 2 with type 37 becomes history.
        if (addMsgRs.Status != 2) {
            // 非最新消息
            msg.isHistoryMsg = true;
        }

        if (msg.iMsgType == 37) {
            // 非最新消息
            msg.isHistoryMsg = true;
        }

        if (msg.getiMsgType() == 106) {
            msg.isHistoryMsg = true;
        }

        Logger.info("ChatModule", "sync history fromeUser " + addMsgRs.FromUserName.Buff);
        Logger.info("ChatModule", "sync history toUser " + addMsgRs.ToUserName.Buff);
        Logger.info("ChatModule", "sync history msg : username = " + msg
                .getStrToUserName() + " content = " + msg
                .strMsgText + " status = " + addMsgRs.Status + " MsgSource =  " + addMsgRs.MsgSource);

        return msg;
    }

    /**
     * The wrapped callback later receives the RevokeInfo. The int returned is only the immediate
     * result of the native call.
     */
    public static int revokeMsg(ChatMsg chatMsg, final ResultCallback<RevokeInfo> apiCallback) {
        return JavaCallC.RecallMsg(1002, ApiClient.getInstance().wrap(apiCallback), chatMsg.getServerMsgID(), chatMsg.getClientMsgID(), chatMsg.getChatFriend());
    }

    /**
     * The return value of the native call is not kept; the outcome arrives only through the
     * wrapped callback.
     */
    public static void sendReadReceipt(String chatFriend, int maxSvrMsgId, int unReadNum, ResultCallback<MsgReceipt> apiCallback) {
        JavaCallC.MsgReadReceipt(1009, ApiClient.getInstance().wrap(apiCallback), chatFriend, maxSvrMsgId, unReadNum);
    }

    /**
     * userName is the chat whose history is cleared. The matching messages are reported to
     * textConsumer and their files deleted before their rows are deleted; the other order would
     * leave nothing to report.
     * The recent-chat entry is removed last.
     */
    public final void clearChatHistory(String userName) {
        ChatDBHelper chatDBHelper = getChatDao();
        ArrayList emptyList = new ArrayList<>();
        // The message DAO is chosen by userName.
        QueryBuilder queryBuilder = QueryBuilder.internalCreate(chatDBHelper.getChatMsgDao(userName));
        // Only types 2 to 6 whose status is not 3 are selected for reporting and file deletion.
        // Example: a type 1 text message is neither reported nor has files removed, but
        // deleteChatByFriend still deletes its row.
        queryBuilder.where(ChatMsgDao.Properties.ChatFriend.eq(userName),
                new WhereCondition[]{ChatMsgDao.Properties.MsgType.in(Integer.valueOf(2), Integer.valueOf(3),
                        Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6)),
                        ChatMsgDao.Properties.Status.notEq(Integer.valueOf(3))});
        queryBuilder.orderAsc(ChatMsgDao.Properties.TimeStamp);
        List msgList = queryBuilder.build().list();
        // A null or empty query result is replaced by an empty list, because both helpers iterate
        // their argument without a null check.
        reportMsgStrings(msgList != null && msgList.size() > 0 ? (ArrayList) msgList : emptyList);
        deleteMsgFiles(msgList != null ? (ArrayList) msgList : emptyList);
        getChatDao().deleteChatByFriend(userName);

        CoreManager2.getInstance().getRecentChatModule().deleteRecentMsg(userName);
    }

    /**
     * Marks every recent chat read; the chats and their last messages stay.
     */
    public final void markAllAsRead() {
        ChatRecentModule recentModule = CoreManager2.getInstance().getRecentChatModule();
        for (RecentMsg recent : recentModule.getRecentMsgs()) {
            recentModule.clearUnread(recent.getUserName());
        }
    }

    /**
     * Deletes the local files of images (type 3) and videos (type 5), both the file path and the
     * content path, but only files in the app's own folders: a sent image whose compression
     * failed still names the picked original, such as a gallery photo, which must stay.
     */
    public final void deleteMsgFiles(ArrayList<ChatMsg> chatMsgs) {
        for (ChatMsg msg : chatMsgs) {
            if (msg != null && (msg.getMsgType() == 3 || msg.getMsgType() == 5)) {
                // The file path and the content path are checked and deleted separately, so one
                // missing file does not stop the other from being deleted.
                if (isAppFile(msg.getFilePath()) && FileUtils.fileExists(msg.getFilePath())) {
                    FileUtils.deleteFileOrDir(msg.getFilePath());
                }
                if (isAppFile(msg.getContent()) && FileUtils.fileExists(msg.getContent())) {
                    FileUtils.deleteFileOrDir(msg.getContent());
                }
            }
        }
    }

    /**
     * The trailing "/" restricts the match to files inside the folders. Example: with the app
     * folder "/x/app", "/x/app2/a.jpg" does not match. A null path returns false.
     */
    private static boolean isAppFile(String path) {
        return path != null && (path.startsWith(StorageUtil.getAppDir() + "/")
                || path.startsWith(StorageUtil.getVideoDir() + "/"));
    }

    /**
     * Nothing happens when textConsumer is null. Emoji messages (type 6) and null entries are
     * skipped. chatMsgs itself must not be null.
     */
    public final void reportMsgStrings(ArrayList<ChatMsg> chatMsgs) {
        if (textConsumer != null) {
            int maxSize = chatMsgs.size();
            for (int i = 0; i < maxSize; i++) {
                ChatMsg msg = chatMsgs.get(i);
                if (msg != null && msg.getMsgType() != 6 && textConsumer != null) {
                    String content = msg.getContent();
                    if (content != null) {
                        textConsumer.onTextReceived(content);
                    }
                    String filePath = msg.getFilePath();
                    if (filePath != null) {
                        textConsumer.onTextReceived(filePath);
                    }
                    String md5 = msg.getMd5();
                    if (md5 != null) {
                        textConsumer.onTextReceived(md5);
                    }
                    String resereStr1 = msg.getResereStr1();
                    if (resereStr1 != null) {
                        textConsumer.onTextReceived(resereStr1);
                    }
                }
            }
        }
    }
}
