/*
 * Sends, resends and tracks chat messages, and pages through server-side history sync. Outgoing
 * messages are first written through a lazily fetched ChatDao, then handed to the native JavaCallC
 * layer or to P2PChatManager. Failed messages are recorded for a later resendMsg call. Send and
 * receive results come back through dispatchReceivedMsg and the nested task and notifier classes,
 * which update the store off the UI thread and then inform the module's registered callbacks,
 * filtered by listener type. History sync keeps its progress in two places: the account's
 * monitorFlag0, which holds 11 while a sync is pending, and the RecentMsgHistoryKey table of
 * per-uid begin sequences. Each response callback updates both and then calls syncHistoryMsg again
 * until the server reports nothing left.
 */
package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.android.im.msg.MsgAuthorAccount;
import com.syvitia.android.im.msg.MsgAuthorXml;
import com.syvitia.android.im.msg.RelayMsgResponse;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.ResultCallback;
import com.syvitia.im.core.api.model.CmdItem;
import com.syvitia.im.core.api.model.MsgSeqReq;
import com.syvitia.im.core.api.model.MsgSeqResp;
import com.syvitia.im.core.api.model.RespAddMsg;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.request.SyncHistoryMsgRequest;
import com.syvitia.im.core.api.model.response.SyncHistoryMsgResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatEventListener;
import com.syvitia.im.core.storage.chat.ChatListener;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.AccountInfoDao;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.RecentMsgHistoryKeyDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RecentMsgHistoryKey;
import com.syvitia.im.core.dao.model.ResendTable;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.chat.callback.ResourceLookup;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.helper.ChatXmlUtil;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.chat.model.MsgReceipt;
import com.syvitia.im.core.module.chat.model.RevokeInfo;
import com.syvitia.im.core.module.chat.sysmsg.MsgConverter;
import com.syvitia.im.core.module.system.WebProxyTasks;
import com.syvitia.im.core.thread.DataBean;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Callback collections come from the inherited values(), which every notification path below
 * iterates and filters with instanceof checks.
 */
public class ChatManager extends CachedModule {

    /**
     * Stays null until the first getMsgManager call, so code reads it through the getter rather
     * than directly.
     */
    private ChatDao msgManager;
    /**
     * Optional sink for message text; when it is null, collectMsgTexts returns at once, so
     * clearing history then collects nothing.
     */
    public TextCollector textListener;
    public ResourceLookup chatSender;
    // 获取ChatMsgManager 对象
    public final ChatDao getMsgManager() {
        // The DAO comes from the provider on first use and the same instance is reused afterwards.
        if (this.msgManager == null) {
            this.msgManager = ImCoreProvider.getInstance().getChatDao();
        }
        return msgManager;
    }

    /** 未登录时发送消息返回的错误码：无网络返回 -1，否则返回 -10000 */
    public final int getNetErrorCode() {
        // For example, with no network this returns -1; with a network but no login it returns
        // -10000, which sendMsg treats as "do not mark the message failed".
        return !NetworkUtils.isNetworkAvailable(this.mContext) ? -1 : -10000;
    }

    /** 聊天文本消息接口 */
    public final ChatMsg sendMsg(String senderId, String receiverId, String strMsg,
                                    int upgradeMsgType, int srcMsgType, int gatewayType, long createTime, String clientMsgId,
                                    String clientMediaId, boolean isSecret) {
        // The local record is built and stored before any network call, so the message exists in
        // the table even when sending fails or is skipped.
        ChatMsg msg = MsgConverter.getInstance().createMsg(clientMsgId, createTime, srcMsgType, receiverId, strMsg, clientMediaId, isSecret);
        msg.setUrl(null);
        // Length is the character count of the raw text, not of any encoded form.
        msg.setLength(strMsg.length());
        // Only when upgradeMsgType is 2 is the current account's user name stored as the group
        // member name.
        if (upgradeMsgType == 2) {
            msg.setGroupMemberName(ImCoreProvider.getInstance().getCurrentAccount().getUserName());
        }
        int ret = 0;
        if (isSecret){
            Friend friend = ImCoreProvider.getInstance().getFriendModule().getFriend(receiverId);
            // These defaults (duration 180, copy control 0) apply when the friend is not found;
            // otherwise both come from the friend's settings, and the copy flag is also stored on
            // the message.
            int time=180;
            int isCntrol=0;
            if(friend!=null){
                //秘密时间，复制使能
                time=FriendSettingUtils.getSecretChatTime(friend);
                isCntrol = FriendSettingUtils.isSecretChatCopy(friend)?1:0;
                msg.setCopyEnable(FriendSettingUtils.isSecretChatCopy(friend));
            }
            msg.setDestroyDuration(time);
            this.getMsgManager().insertChatMsg(msg, false, true);
            // Without a login nothing is sent, and ret becomes -1 or -10000 from getNetErrorCode.
            if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                P2PChatManager p2PChatManager=ImCoreProvider.getInstance().getP2PChatManager();
                // Secret text goes through the P2P manager with the destroy duration and copy
                // flag; clientMsgId fills two argument positions.
                ret = p2PChatManager.sendP2PTextMsg(receiverId, senderId, clientMsgId, strMsg, clientMsgId,gatewayType,time,isCntrol);
            }else {
                ret = getNetErrorCode();
            }
        }else{
            this.getMsgManager().insertChatMsg(msg, false, true);
            if (ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                // Plain text uses the native send with message type 1 and an empty trailing
                // argument; its int result is the error code checked below.
                ret = JavaCallC.SendTextMsg(senderId, receiverId, 1, clientMsgId, strMsg, gatewayType, "");
            } else {
                ret = getNetErrorCode();
            }
        }

        // Example: non-secret, offline gives ret -1, so the status becomes 13 in memory and in the
        // table, and the message is then queued for resend. Online but logged out gives -10000, so
        // the status stays as created but the message is still queued. A secret message with any
        // nonzero ret is cached by P2PChatManager instead, and its status is left unchanged.
        if (ret != 0) {
            // 更新消息状态
            // 判断是否需要更新数据库
            if(!isSecret) {
                if (ret != -10000) { // 设置消息状态为：发送失败
                    msg.setStatus(13);
                    this.getMsgManager().updateMsgStatusInTable(msg.getChatFriend(), clientMsgId, 13);
                }
                // 标记消息为发送待处理状态
                this.getMsgManager().saveResendTable(msg);
            }else{
                //暂存
                P2PChatManager p2PChatManager=ImCoreProvider.getInstance().getP2PChatManager();
                p2PChatManager.cacheSecretMsg(msg);
            }
        }
        // The message is returned whether or not the send succeeded; callers read its status to
        // tell.
        return msg;
    }

    /**
     * Returns 0 without sending when the table is null or there is no user name, -1 when logged
     * out, and otherwise the result of the branch taken. Types 6 and 48 and unlisted types do not
     * assign ret, so they return 0.
     */
    public final int resendMsg(ResendTable resendTable) {

        if (resendTable != null) {

            final String fromUserName = ImCoreProvider.getInstance().getAccountModule().getUserName();

            if (!TextUtils.isEmpty(fromUserName)) {
                /** 该函数的返回值:
                 * 成功: 0
                 * 失败: = -1*/

                int ret = 0;
                if(!ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                    ret = -1;
                } else {
                    ImCoreProvider.getInstance().getGroupModule();
                    // Exactly one of two statistics events is recorded, chosen by whether the chat
                    // partner is a group id.
                    if(!ChatGroupUtils.isGroupId(resendTable.getChatFriend())){
                        StatisticsAgent.getInstance().onEvent("09000014");
                    }else{
                        StatisticsAgent.getInstance().onEvent("09000016");
                    }
                    AppLogger.logDebug("ChatModule","resendMsg type - "+resendTable.getMsgType());
                    // The branch is chosen by the stored message type, and each branch resends
                    // with the content, file path, length or md5 saved in the resend table.
                    switch (resendTable.getMsgType()) {
                        case 3://图片
                            StatisticsAgent.getInstance().onEvent("09000024");
                            // sendImage reports with a boolean, so false is mapped to -1 to match
                            // the int codes of the other branches.
                            if(!WebProxyTasks.sendImage(fromUserName, resendTable.getChatFriend(), resendTable.getFilePath(),resendTable.getClientMsgID(),1,resendTable.getResereInt1(),"")){
                                ret = -1;
                            }

                            break;
                        case 1: //文本消息
                            // Text is resent with type taken from the table (1 here) and gateway
                            // argument 0.
                            ret = JavaCallC.SendTextMsg(fromUserName, resendTable.getChatFriend(), resendTable.getMsgType(), resendTable.getClientMsgID(), resendTable.getContent(), 0,"");
                            break;
                        case 2: // 语音
                            ret = JavaCallC.UpLoadVoice(fromUserName, resendTable.getChatFriend(), resendTable.getFilePath(), resendTable.getClientMsgID(), resendTable.getLength(),"");
                            break;
                        case 6: // 表情
                            JavaCallC.UpEmoj(resendTable.getChatFriend(), resendTable.getFilePath(), resendTable.getMd5(), "",resendTable.getClientMsgID());
                            break;
                        case 85: // 个人名片--补发
                            // The card XML is rebuilt from the stored chat message. If that row no
                            // longer exists, nothing is sent and ret stays 0.
                            ChatMsg msg = this.getMsgManager().getChatMsg(resendTable.getChatFriend(), resendTable.getClientMsgID());
                            if (msg != null) {
                                String strMsg = ChatXmlUtil.createPersonalCard(msg);
                                // The card is sent with type 85 and gateway argument 5, using the
                                // current account's name as sender.
                                ret = JavaCallC.SendTextMsg(ImCoreProvider.getInstance().getCurrentAccount().getUserName(), resendTable.getChatFriend(), 85, resendTable.getClientMsgID(), strMsg, 5, "");
                            }
                            break;

                        case 48:
                            //位置信息

                            JavaCallC.TextMsg_SendLocaltion(fromUserName, resendTable.getChatFriend(), resendTable.getClientMsgID(),resendTable.getFilePath(),0);
                            break;
                        default:
                            break;
                    }
                }

                return ret;
            }
        }

        return 0;
    }

    /** 获取消息类型名称*/
    public static final String getMsgTypeName(int msgType) {
        // Unlisted types keep this initial value, so for example 48 also yields "IGG_TEXT".
        String imiMsgTypeName = "IGG_TEXT";
        switch (msgType) {
            case 1:            // 文本消息
                imiMsgTypeName = "IGG_TEXT";
                break;
            case 2:           // 语音消息
                imiMsgTypeName = "IGG_VOICE";
                break;
            case 3:          // 图片消息
                imiMsgTypeName = "IGG_MSGIMG";
                break;
            case 6:             // 表情
                imiMsgTypeName = "IGG_EMOJI";
                break;
            case 5:                // 视频
                imiMsgTypeName = "IGG_VIDEO";
                break;
            case 85:            // 个人名片
                imiMsgTypeName = "IGG_PERSONAL_CARD";
                break;
            default:
                break;
        }
        return imiMsgTypeName;
    }

    /** 通知监听者消息更新*/
    public final void notifyMsgUpdate(ChatMsg msg) {
        if (msg != null) {
            // Nothing further is called on the notifier here; its onResult hands the message to
            // every ChatEventListener among the module's callbacks, and other callback types are
            // skipped.
            new AsyncCollectionNotifier<ChatMsg>(this, msg) {
                @Override
                protected void onResult(ChatMsg item, Collection<Callback> callbackList) {
                    for (Callback callback : callbackList) {
                        if (callback instanceof ChatEventListener) {
                            ((ChatEventListener) callback).onChatMsg(item);
                        }
                    }
                }
            };
        }
    }

    /** 批量通知消息更新*/
    public final void notifyMsgList(ArrayList<ChatMsg> list) {
        // Each message gets its own notifier, so listeners receive one onChatMsg call per message,
        // and an empty list produces none.
        if (list.size() > 0) {
            for (ChatMsg msg : list) {
                notifyMsgUpdate(msg);
            }
        }
    }

    /** 消息接收/发送结果处理*/
    public final void dispatchReceivedMsg(final int ret, String msgKey, long flag, int respMsgType, final boolean isSent, final long serverMsgId, final String clientMediaId) {

        // An empty key, or a key from which no friend name can be derived, ends processing with no
        // store update and no notification.
        if (!TextUtils.isEmpty(msgKey)) {
            final String fromUserName = ChatMsgUtils.getFriendFromKey(msgKey);
            final String msgId = msgKey;
            final int msgType = respMsgType;
            if (!TextUtils.isEmpty(fromUserName)) {
                // The message is rebuilt from the key and arguments rather than loaded from the
                // table; flag fills the create-time argument and content fields are null.
                final ChatMsg msg = MsgConverter.getInstance().createMsg(msgId, flag, msgType, fromUserName, null, null, isSent);
                // 设置消息状态
                msg.setStatus(ChatMsgUtils.mapMsgType(ret, true));

                // The status comes from mapMsgType(ret, true); for sent messages a mapped 15 is
                // replaced by 13, so the resend branch below only sees 15 for received messages.
                if (isSent && msg.getStatus().intValue() == 15) {
                    msg.setStatus(13);
                }
                // The long server id is cast to int, so only its low 32 bits are kept.
                msg.setServerMsgID((int) serverMsgId);

                // Store work runs on a background thread; the continuation below then notifies
                // listeners on the UI thread with the returned message.
                Task.callInBackground(new Callable<ChatMsg>() {
                    @Override
                    public final ChatMsg call() throws Exception {
                        // The resend path runs for any type except 82 when ret is -65534, and also
                        // when ret is -65535 and isSent is false. Example: isSent false, ret
                        // -65535, type 1 enters; type 5 instead gets status 13 in memory and table
                        // and returns early.
                        if ((!isSent && -65535 == ret && msgType != 82) || (-65534 == ret && msgType != 82)) {
                            if(msg.getMsgType().intValue()==5){
                                msg.setStatus(13);
                                getMsgManager().updateMsgStatus(msgId, 13);
                                return msg;
                            }
                            // The stored row is reloaded to build the resend table; if resendMsg
                            // returns nonzero, status 15 is written in memory and in the table.
                            ChatMsg storedMsg = getMsgManager().getChatMsg(msg.getChatFriend(), msgId);

                            ResendTable table = ChatDao.toResendTable(storedMsg);
                            int resendRet = resendMsg(table);
                            if (resendRet != 0) {
                                msg.setStatus(15);
                                getMsgManager().updateMsgStatus(msgId, 15);
                            }

                        }

                        ChatMsg chatMsg = null;
                        // A received-direction message left with status 15 (other than type 5) is
                        // queued in the resend table, and updateAfterSend is skipped for it.
                        if (!isSent && msg.getStatus().intValue() == 15 && msg.getMsgType().intValue()!=5) {
                            ChatMsg temp = getMsgManager().getChatMsg(msg.getChatFriend(), msg.getClientMsgID());
                            getMsgManager().saveResendTable(temp);
                            chatMsg = msg;
                        } else {
                            // Voice messages record a success or failure event. Any successful
                            // result also records per-type, direction and group/private events
                            // before the table is updated.
                            if (msg.getMsgType().intValue() == 2) { // 语音
                                if (ret == 0) { // 成功
                                    StatisticsAgent.getInstance().onEvent("01000036");
                                } else { // 失败
                                    StatisticsAgent.getInstance().onEvent("01000038");
                                }
                            }
                            if (ret == 0) {
                                if(msg.getMsgType().intValue() == 3){
                                    StatisticsAgent.getInstance().onEvent("09000025");
                                }
                                if (isSent) { // 统计发送数
                                    StatisticsAgent.getInstance().onEvent("01000042");
                                } else { // 统计接收成功数
                                    core.getGroupModule();
                                    if(ChatGroupUtils.isGroupId(msg.getChatFriend())){
                                        StatisticsAgent.getInstance().onEvent("09000017");
                                    }else{
                                        StatisticsAgent.getInstance().onEvent("09000015");
                                    }
                                }
                            }
                            // 更新数据库
                            getMsgManager().updateAfterSend(msg.getClientMsgID(), msg.getChatFriend(), msg.getStatus(), msg.getTimeStamp(), msg.getServerMsgID(), clientMediaId);
                            // The in-memory message, with its mapped status and server id, becomes
                            // the task result for the continuation.
                            chatMsg = msg;
                        }
                        return chatMsg;
                    }
                }).continueWith(new Continuation<ChatMsg, Void>() {
                    @Override
                    public Void then(Task<ChatMsg> task) throws Exception {
                        // The callback collection is read on the UI thread, after the background
                        // update has finished.
                        Collection<Callback> callbackList = values();
                        ChatMsg chatMsg = task.getResult();
                        // Listeners get onChatSend only when the result is not status 15, so
                        // messages handed to the resend table produce no send callback. An
                        // exception from one listener ends the loop, and the empty catch swallows
                        // it.
                        if (chatMsg == null || 15 != chatMsg.getStatus()) {
                            try {
                                for (Callback callback : callbackList) {
                                    if (callback instanceof ChatEventListener) {
                                        ((ChatEventListener) callback).onChatSend(ret, chatMsg.getChatFriend(), chatMsg.getClientMsgID(), chatMsg.getServerMsgID(), chatMsg.getStatus());
                                    }
                                }
                            } catch (Exception ce) {
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR, null);
            }
        }
    }
    // 撤回消息
    public static int recallMsg(ChatMsg chatMsg,
                                 ResultCallback<RevokeInfo> callback) {

        // The callback is registered with ApiManager and the returned id is passed to the native
        // recall with code 1002; the native int result is returned to the caller, and the callback
        // receives the RevokeInfo.
        return JavaCallC.RecallMsg(1002, ApiManager.getInstance().registerCallback(callback),
                chatMsg.getServerMsgID(), chatMsg.getClientMsgID(), chatMsg.getChatFriend());
    }

    // 发送消息已读回执
    public static void sendReadReceipt(String chatFriend, int serverId,
                                       int groupFlag, ResultCallback<MsgReceipt> callback) {

        // Registers the callback and sends the native read receipt with code 1009; nothing is
        // returned, so results arrive only through the callback.
        JavaCallC.MsgReadReceipt(1009, ApiManager.getInstance().
                registerCallback(callback), chatFriend, serverId, groupFlag);
    }


    /** 获取对方或群成员的在线状态*/
    public static void requestOnlineInfo(String talkers) {
        // A null talker list or a logged-out state skips the request; the native call is made with
        // a second argument of 0.
        if (null != talkers && ImCoreProvider.getInstance().getLoginModule().isLogined()) {
            JavaCallC.GetOnlineInfo(talkers, 0);
        }
    }

    // 清空聊天记录
    public final void clearChatHistory(String chatFriend) {
        // 获取聊天记录
        List<ChatMsg> list = null;

        // Selects this partner's messages of types 2 to 6 whose show status is not 3, oldest id
        // first.
        QueryBuilder<ChatMsg> qb = QueryBuilder.internalCreate(getMsgManager().getChatMsgDao(chatFriend));
        qb.where(ChatMsgDao.Properties.ChatFriend.eq(chatFriend),
                // 过滤文件类信息
                ChatMsgDao.Properties.MsgType.in(new Object[]{Integer.valueOf(2), Integer.valueOf(3),
                        Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6)}),
                ChatMsgDao.Properties.ShowStatus.notEq(Integer.valueOf(3)));
        qb.orderAsc(ChatMsgDao.Properties.Id);
        // The matching rows are read before deleteChatFriend runs, because their texts can be
        // collected only while the rows still exist; a null result becomes an empty list.
        list = (qb.build().list() != null) ? (ArrayList<ChatMsg>) (qb.build().list()) : new ArrayList<ChatMsg>();
        // 收集消息中的文本
        collectMsgTexts((ArrayList<ChatMsg>) list);
        // 清除聊天记录
        getMsgManager().deleteChatFriend(chatFriend);
        // 清空最新消息表
        ImCoreProvider.getInstance().getRecentMsgModule().deleteRecentMsg(chatFriend);
    }

    /** 把消息的内容、文件路径、md5 等文本交给 textListener*/
    public final void collectMsgTexts(ArrayList<ChatMsg> msgs) {
        // Without a collector there is nowhere to send text, so the list is not walked.
        if (textListener == null) {
            return;
        }

        int size = msgs.size();
        // 遍历消息列表
        for (int i = 0; i < size; ++i) {
            // 跳过表情消息
            ChatMsg msg = msgs.get(i);
            // Null entries and type 6 messages are skipped entirely, so emoji records contribute
            // no text.
            if (msg == null || msg.getMsgType()== 6 || textListener == null) {
                continue;
            }
            // Content, file path, md5 and the reserve string are each passed separately when
            // non-null; a message with all four set causes four collectText calls.
            String content = msg.getContent();
            if (null != content) {
                textListener.collectText(content);
            }
            String filePath = msg.getFilePath();
            if (null != filePath) {
                textListener.collectText(filePath);
            }
            String md5 = msg.getMd5();
            if (null != md5) {
                textListener.collectText(md5);
            }
            String resereStr1 = msg.getResereStr1();
            if (null != resereStr1) {
                textListener.collectText(resereStr1);
            }
        }
    }

    /** 获取同步历史消息状态*/
    public final int getSyncHistoryState(String userName, Long monitorFlag) {
        // Only two results are possible: 0 means no history sync is needed, and 11 means a sync
        // should start or resume.
        int iRet;
        // An empty user name returns 0 before any switch or database check.
        if (TextUtils.isEmpty(userName)) {
            iRet = 0;
            return iRet;
        }
        AccountModule accountModule = core.getAccountModule();
        // A set switch bit in the supplied flag disables sync, returning 0 even if a sync was left
        // pending.
        if (AccountModule.isSwitchBit800SetOf(monitorFlag)) { // 同步已关闭
            AppLogger.logDebug("ChatModule", "sync history msg close");
            iRet = 0;
            return iRet;
        }
        // The account row is re-read from the system database by user name and stored into the
        // account module's accountInfo, replacing whatever that module held.
        AccountInfoDao accountInfoDao = accountModule.core.getDbHelper().sysDaoSession.accountInfoDao;
        accountModule.accountInfo = QueryBuilder.internalCreate(accountInfoDao)
                .where(AccountInfoDao.Properties.UserName.eq(userName)).build().unique();
        final AccountInfo accountInfo = accountModule.accountInfo;
        // No account row gives 11 (first login); monitorFlag0 equal to 11 gives 11 (continue); any
        // other flag gives 0.
        if (accountInfo == null) {
            AppLogger.logDebug("ChatModule", "sync history msg - first login");
            iRet = 11;
            return iRet;
        } else if (11L == accountInfo.getMonitorFlag0()) {
            AppLogger.logDebug("ChatModule", "sync history msg - continue sync");
            iRet = 11;
            return iRet;
        } else {
            iRet = 0; // 正常情况
            return iRet;
        }
    }

    /** 同步历史消息*/
    public final boolean syncHistoryMsg() {
        // Returns true only when the request is submitted and ApiManager returns 0; every early
        // exit returns false.
        boolean startSyncHistory = false;
        AppLogger.logDebug("ChatModule", "sync history msg syncHistoryMsg");
        // A logged-out client never starts or continues a sync.
        if (!this.core.getLoginModule().isLogined()) { // 未登陆时，进行不操作
            return false;
        }

        // 是否需要恢复同步标志
        final AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        // Without account info there is no flag to track progress, so no sync is attempted.
        if (accountInfo == null) {
            return false;
        }
        // With no pending flag, sync starts only if at least one history key row exists; an empty
        // key table means nothing to request.
        if (accountInfo.getMonitorFlag0() != 11L) {
            // 没有任何同步标记，不进行同步
            long count = QueryBuilder
                    .internalCreate(core.getChatDao().core.getDbHelper().getChatDaoSession().recentMsgHistoryKeyDao).buildCount().count();
            if (count == 0) {
                return false;
            }
        }

        // 当前开关关闭，退出开始同步
        if (core.getAccountModule().isSwitchBit800Set()) {
            AppLogger.logDebug("ChatModule", "sync history msg close");
            // When the switch is set, any pending flag is reset to 0 and saved, so later checks do
            // not try to resume.
            accountInfo.setMonitorFlag0(0L);
            this.core.getAccountModule().saveAccount(accountInfo);
            return startSyncHistory;
        }

        // 保存开始同步标志到数据库
        accountInfo.setMonitorFlag0(11L);
        // Persisting 11 before the request makes getSyncHistoryState report 11 until the
        // completion branch resets it to 0.
        this.core.getAccountModule().saveAccount(accountInfo);

        // 开始同步
        AppLogger.logDebug("ChatModule", "start sync history msg ");
        SyncHistoryMsgRequest request = new SyncHistoryMsgRequest();
        // Every stored key row is loaded, without filtering by user name, and each becomes a
        // MsgSeqReq of uid and begin sequence. Example: three rows give SeqCount 3 and a SeqList
        // of length 3; no rows give SeqCount 0 and leave SeqList unset.
        List<RecentMsgHistoryKey> list = this.core.getDbHelper()
                .getChatDaoSession()
                .recentMsgHistoryKeyDao.loadAll();
        if (list != null && list.size() > 0) {
            request.SeqCount = list.size();

            request.SeqList = new MsgSeqReq[list.size()];
            for (int i = 0; i < request.SeqList.length; i++) {
                RecentMsgHistoryKey key = list.get(i);
                request.SeqList[i] = new MsgSeqReq(key.getIUid(),
                        key.getIBeginSeq());
            }
        } else {
            request.SeqCount = 0;
        }

        // The callback runs when the response arrives; ret only reports whether the request was
        // submitted.
        final int ret = ApiManager.getInstance().sendRequest(
                ProtocolCommand.syncHistoryMsgCommand, request,
                new DetailedResultCallback() {

                    @Override
                    public final void onDetailedResult(int iRet,
                            String method, int requestId,
                            JniResponse jniResp) {
                        SyncHistoryMsgResponse obj = (SyncHistoryMsgResponse) jniResp;
                        // On failure the receiving state is cleared, but monitorFlag0 stays 11 and
                        // the keys are kept, so a later call resumes from the same sequences.
                        if (iRet != 0) {
                            AppLogger.logDebug("ChatModule", "sync history msg fail iRet = " + iRet);
                            ChatManager.this.core.getRecvMsgModule().setRecvingMsg(false);
                            return;
                        }

                        try {
                            SyncHistoryMsgResponse resp = obj;
                            AppLogger.logDebug("ChatModule", "sync history msg resp ContinueFlag "
                                    + resp.ContinueFlag);
                            try {
                                if (resp.CmdList != null) {
                                    if (resp.CmdList.List != null) {
                                        AppLogger.logDebug("ChatModule", "sync history resp CmdList count = " + resp.CmdList.Count);

                                        Gson gson = new Gson();

                                        ArrayList<AddMsg> addMsgs = new ArrayList<>();
                                        ArrayList<MsgAuthorAccount> authorAccounts = new ArrayList<>();
                                        // Each command buffer is converted to JSON by the native
                                        // layer and then parsed with Gson; items with a null
                                        // buffer are skipped.
                                        for (CmdItem cmdItem : resp.CmdList.List) {
                                            if (cmdItem.CmdBuf.Buff != null) {
                                                RespAddMsg respAddMsg = gson.fromJson(JavaCallC.BufferToJson("AddMsg", cmdItem.CmdBuf.Buff).strJson,
                                                        RespAddMsg.class);
                                                // Types 68 and 84 go to the author-account list,
                                                // while all other types are converted to plain
                                                // AddMsg records.
                                                if (84 == respAddMsg.MsgType || 68 == respAddMsg.MsgType) {
                                                    MsgAuthorAccount realData = null;
                                                    if (respAddMsg != null) {
                                                        realData = new MsgAuthorAccount();
                                                        realData.msg=convertToAddMsg(respAddMsg);

                                                        // Type 68 gets command id 0 and its content parsed
                                                        // into a MsgAuthorXml; type 84 gets command id 1 and
                                                        // keeps the raw content as link text.
                                                        if (68 == respAddMsg.MsgType) {
                                                            realData.nCmdID = 0;
                                                            realData.msgxml = new MsgAuthorXml();
                                                            ChatXmlUtil.parseAuthorXml(realData.msgxml, respAddMsg.Content.Buff);
                                                        } else if (84 == respAddMsg.MsgType){
                                                            realData.nCmdID = 1;
                                                            realData.MsgLinkTextXML = respAddMsg.Content.Buff;
                                                        }
                                                    }
                                                    if(realData != null) {
                                                        authorAccounts.add(realData);
                                                    }
                                                } else {     // 普通消息
                                                    AddMsg adds = convertToAddMsg(respAddMsg);
                                                    if(adds != null) {
                                                        addMsgs.add(adds);
                                                    }
                                                }
                                            }
                                        }
                                        // One list of unknowns is shared by both save calls below.
                                        ArrayList<String> unknowns = new ArrayList<>();

                                        // Plain messages are saved as a batch with both flags
                                        // true, and only when the page contained any.
                                        if (addMsgs.size() > 0) {
                                            ChatManager.this.core.getRecvMsgModule().saveAddMsgs(addMsgs, unknowns, true, true);
                                            AppLogger.logDebug("ChatModule",
                                                    "sync history parser count = " + addMsgs.size());
                                        }

                                        // Author-account messages are passed to the system-message
                                        // handler as a separate batch after the plain ones.
                                        if (authorAccounts.size() > 0) {
                                            ChatManager.this.core.getRecvMsgModule().onPushSystemMsgs(authorAccounts, unknowns);
                                            AppLogger.logDebug("ChatModule",
                                                    "sync history push parser count = " + authorAccounts.size());
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // A parsing failure drops the rest of this page's items, but
                                // processing still goes on to the refresh and to the sequence
                                // bookkeeping below.
                                AppLogger.logError("ChatModule", ex.getMessage());
                            }

                            // The recent message list is refreshed after every page, not only at
                            // the end.
                            ImCoreProvider.getInstance().getRecentMsgModule().refreshRecentMsgs();
                            // A zero ContinueFlag ends the sync: the flag is reset to 0 and saved,
                            // all keys are deleted, receiving is cleared, and the native layer
                            // reloads the block list and starts a new sync check.
                            if (resp.ContinueFlag == 0L) { // 同步完成
                                AppLogger.logDebug("ChatModule", " sync history msg complete");
                                AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
                                accountInfo.setMonitorFlag0(0L);
                                ChatManager.this.core.getAccountModule()
                                        .saveAccount(accountInfo);

                                // 清除当前请求key
                                ChatManager.this.core.getDbHelper().getChatDaoSession()
                                        .recentMsgHistoryKeyDao.deleteAll();
                                ChatManager.this.core.getRecvMsgModule().setRecvingMsg(false);
                                // 重载屏蔽列表
                                JavaCallC.ReWorkBlockList();

                                JavaCallC.NewSynccheck();

                            } else {
                                // Otherwise each returned sequence either deletes or updates its
                                // key; an empty user name skips both the key updates and the next
                                // request.
                                String username = ChatManager.this.core.getAccountModule()
                                        .getUserName();
                                if (!TextUtils.isEmpty(username)) {
                                    // With a null SeqList no further request is made and the
                                    // receiving state is left as it was. Otherwise, after the keys
                                    // are updated, syncHistoryMsg is called again from this
                                    // callback; it re-reads the remaining keys, and its boolean
                                    // decides the receiving state.
                                    if (resp.SeqList != null) {
                                        AppLogger.logDebug("ChatModule", "sync history Key SeqList count "
                                                        + resp.SeqList.length);
                                        for (MsgSeqResp msgSeq : resp.SeqList) {
                                            // Example: a uid whose Continue is 0 has its row for
                                            // this user deleted, so the next request no longer
                                            // includes it.
                                            if (msgSeq.Continue == 0L) { // 同步完成，删除key
                                                try {
                                                    ChatDao dal = ChatManager.this.core.getChatDao();

                                                    final long uid = msgSeq.Uid;
                                                    QueryBuilder<RecentMsgHistoryKey> qb = QueryBuilder.internalCreate(dal
                                                            .core.getDbHelper().getChatDaoSession()
                                                            .recentMsgHistoryKeyDao);
                                                    qb.where(RecentMsgHistoryKeyDao.Properties.UserName
                                                                    .eq(username),
                                                            RecentMsgHistoryKeyDao.Properties.IUid
                                                                    .eq(uid));
                                                    // Errors from this delete are swallowed, so a failed
                                                    // delete leaves the key to be requested again.
                                                    qb.buildDelete().executeDeleteWithoutDetachingEntities();

                                                } catch (Exception e) {

                                                }
                                            } else { // 保存当前Key
                                                ChatDao dal = ChatManager.this.core.getChatDao();

                                                final long uid = msgSeq.Uid;
                                                QueryBuilder<RecentMsgHistoryKey> qb = QueryBuilder.internalCreate(dal
                                                        .core.getDbHelper().getChatDaoSession()
                                                        .recentMsgHistoryKeyDao);
                                                qb.where(RecentMsgHistoryKeyDao.Properties.UserName
                                                                .eq(username),
                                                        RecentMsgHistoryKeyDao.Properties.IUid
                                                                .eq(uid));
                                                // Example: uid 7 with NextBeginSeq 120 updates the
                                                // existing row for this user and uid to begin at
                                                // 120, or creates one if none exists.
                                                List<RecentMsgHistoryKey> list = qb.build()
                                                        .list();
                                                RecentMsgHistoryKey data = null;
                                                if (list == null || list.size() == 0) {
                                                    data = new RecentMsgHistoryKey();

                                                } else {
                                                    data = list.get(0);
                                                }

                                                data.setUserName(username);
                                                data.setIUid(msgSeq.Uid);
                                                data.setIBeginSeq(msgSeq.NextBeginSeq);
                                                // insertOrReplace handles both the new and the
                                                // existing row.
                                                ChatManager.this.core.getDbHelper().getChatDaoSession().recentMsgHistoryKeyDao.insertOrReplace(data);
                                            }
                                        }

                                        // 继续同步
                                        if (!syncHistoryMsg()) {
                                            // 同步方法调用失败，关闭同步状态
                                            ChatManager.this.core.getRecvMsgModule().setRecvingMsg(false);
                                        } else {
                                            // 同步方法调用成功，发送开始同步广播
                                            ChatManager.this.core.getRecvMsgModule().setRecvingMsg(true);
                                        }
                                    }

                                }

                            }
                        } catch (Exception ex) {
                            // Any other error in the callback is only logged; the flag and
                            // receiving state are then left unchanged.
                            AppLogger.logDebug("ChatModule", ex.getMessage());
                        }
                    }

                });

        AppLogger.logDebug("ChatModule", "sync history msg req iRet = " + ret);
        // A zero submit result is the only case reported as started.
        if (ret == 0) {
            startSyncHistory = true;
        }

        return startSyncHistory;

    }

    /**
     * Maps a parsed response into the AddMsg used by the receive module; a null input yields null.
     */
    private static AddMsg convertToAddMsg(RespAddMsg msg){
        AddMsg addMsg = null;
        if (msg != null) {
            addMsg = new AddMsg();
            addMsg.setiMsgId(msg.MsgId);
            addMsg.setiCreateTime(msg.CreateTime);
            addMsg.setiMsgType(msg.MsgType);
            addMsg.setiMsgId(msg.MsgId);
            addMsg.setMsgSource(msg.MsgSource);
            addMsg.setPushContent(msg.PushContent);
            // User names, text, context and the large image URL are read from the nested Buff
            // fields of the response.
            addMsg.setStrFromUserName(msg.FromUserName.Buff);
            addMsg.setStrToUserName(msg.ToUserName.Buff);
            addMsg.setStrMsgText(msg.Content.Buff);
            addMsg.strExternalInfo = msg.ExternalInfo;
            addMsg.iSeq = msg.Seq;
            addMsg.iStatus = msg.Status;
            addMsg.strContext = msg.Content.Buff;
            addMsg.strUrlBig = msg.ImgBuf.Buff;

            // isHistoryMsg is set to true when Status is anything but 2, or when the type is 37 or
            // 106. Example: status 2 with type 1 leaves it unset, while status 3 sets it.
            if (msg.Status != 0x2L) {
                addMsg.isHistoryMsg = true;
            }

            if (addMsg.iMsgType == 37) {
                addMsg.isHistoryMsg = true;
            }

            if (addMsg.getiMsgType() == 106)
                addMsg.isHistoryMsg = true;

            // Logs the sender, receiver, message text, status and source of every converted
            // message.
            AppLogger.logDebug("ChatModule", "sync history fromeUser " + msg.FromUserName.Buff);
            AppLogger.logDebug("ChatModule", "sync history toUser "
                    + msg.ToUserName.Buff);
            AppLogger.logDebug("ChatModule",
                    "sync history msg : username = "
                            + addMsg.getStrToUserName()
                            + " content = "
                            + addMsg.strMsgText + " status = "
                            + msg.Status
                            + " MsgSource =  "
                            + msg.MsgSource);

        }
        return addMsg;
    }

    /**
     * Receives each string that collectMsgTexts extracts from messages before they are cleared.
     */
    public static interface TextCollector {
        public abstract void collectText(String text);
    }

    /**
     * Delivers one send result (status, seq, message) to every ChatListener among the module's
     * callbacks; the item passed to onResult is not read.
     */
    public static final class SendResultNotifier extends AsyncCollectionNotifier<java.lang.Object> {
        final ChatManager chatManager;
        final int status;
        final int seq;
        final String message;
    
        public SendResultNotifier(final ChatManager chatManager, final CachedModule cachedModule, final int status, final int seq, final String message) {
            // The callbacks iterated in onResult are supplied by the module passed here.
            super(cachedModule);
            this.chatManager = chatManager;
            this.status = status;
            this.seq = seq;
            this.message = message;
        }
    
        @Override
        protected final void onResult(final Object o, final Collection<Callback> collection) {
            final Iterator<Callback> iterator = collection.iterator();
            while (iterator.hasNext()) {
                final Callback callback = iterator.next();
                if (callback instanceof ChatListener) {
                    ((ChatListener) callback).onChatSendResult(this.status, this.seq, this.message);
                }
            }
        }
    }

    /**
     * Task continuation that reports a relay result: it wraps the response's return code and error
     * message in a DataBean and gives it, with the client message id, to every ChatEventListener.
     * A null task means no one is notified, and the task's own result is not read.
     */
    public static final class RelayResultReporter implements Continuation {
        final ChatManager chatManager;
        final RelayMsgResponse relayResponse;
    
        public RelayResultReporter(final ChatManager chatManager, final RelayMsgResponse relayResponse) {
            this.chatManager = chatManager;
            this.relayResponse = relayResponse;
        }
    
        @Override
        public final Object then(final Task task) throws Exception {
            // The callback collection is taken from the chat manager, and it is read before the
            // task check.
            final Collection<Callback> collection = this.chatManager.values();
            if (task != null) {
                final DataBean<Void> dataBean = new DataBean<Void>();
                dataBean.retCode = this.relayResponse.nRetCode;
                dataBean.message = this.relayResponse.getErrMsg();
                final Iterator<Callback> iterator = collection.iterator();
                while (iterator.hasNext()) {
                    final Callback callback = iterator.next();
                    if (callback instanceof ChatEventListener) {
                        ((ChatEventListener)callback).onChatBean(dataBean, this.relayResponse.strClientMsgId);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Updates the stored message after a relay response and returns it, or null. A missing row
     * returns null. Types 1, 2, 6 and 85 get a status from mapMsgType(code, true). Types 3 and 5
     * get mapMsgType(code, false). Any other type is returned unchanged.
     */
    public static final class RelayResultTask implements Callable<ChatMsg> {
        final ChatManager chatManager;
        final RelayMsgResponse relayResponse;
    
        public RelayResultTask(final ChatManager chatManager, final RelayMsgResponse relayResponse) {
            this.chatManager = chatManager;
            this.relayResponse = relayResponse;
        }
    
        @Override
        public final ChatMsg call() throws Exception {
            // The partner name is derived from the client message id, which is used as the lookup
            // key.
            final String fromUserName = ChatMsgUtils.getFriendFromKey(this.relayResponse.strClientMsgId);
            ChatMsg msg = this.chatManager.getMsgManager().getChatMsg(fromUserName, this.relayResponse.strClientMsgId);
            if (msg == null) {
                msg = null;
            }
            else if (1 != msg.getMsgType() && 2 != msg.getMsgType() && 6 != msg.getMsgType() && 85 != msg.getMsgType()) {
                if (3 == msg.getMsgType() || 5 == msg.getMsgType()) {
                    // Image and video results are mapped with the second argument false, unlike
                    // the other sent types.
                    final int mapMsgType = ChatMsgUtils.mapMsgType(this.relayResponse.nRetCode, false);
                    this.chatManager.getMsgManager().updateAfterSend(this.relayResponse.strClientMsgId, fromUserName, mapMsgType, this.relayResponse.iCreateTime, this.relayResponse.iMsgId, "");
                }
            }
            else {
                final int mapMsgType2 = ChatMsgUtils.mapMsgType(this.relayResponse.nRetCode, true);
                this.chatManager.getMsgManager().updateAfterSend(this.relayResponse.strClientMsgId, fromUserName, mapMsgType2, this.relayResponse.iCreateTime, this.relayResponse.iMsgId, "");
                // A return code of -65535 reloads the now-updated row and hands it to resendMsg.
                if (-65535 == this.relayResponse.nRetCode) {
                    final ChatMsg storedMsg = this.chatManager.getMsgManager().getChatMsg(fromUserName, this.relayResponse.strClientMsgId);
                    this.chatManager.resendMsg(ChatDao.toResendTable(storedMsg));
                }
                // A mapped status of 15 makes the task return null instead of the message.
                if (15 == mapMsgType2) {
                    msg = null;
                }
            }
            return msg;
        }
    }

    /**
     * Passes one key/value pair to every ChatEventListener through onChatPair; the item passed to
     * onResult is not read.
     */
    public static final class ChatPairNotifier extends AsyncCollectionNotifier<java.lang.Object> {
        final ChatManager chatManager;
        final String msgKey;
        final String value;
    
        public ChatPairNotifier(final ChatManager chatManager, final CachedModule cachedModule, final String msgKey, final String value) {
            super(cachedModule);
            this.chatManager = chatManager;
            this.msgKey = msgKey;
            this.value = value;
        }
    
        @Override
        protected final void onResult(final Object o, final Collection<Callback> collection) {
            final Iterator<Callback> iterator = collection.iterator();
            while (iterator.hasNext()) {
                final Callback callback = iterator.next();
                if (callback instanceof ChatEventListener) {
                    ((ChatEventListener) callback).onChatPair(this.msgKey, this.value);
                }
            }
        }
    }
}
