/*
 * Turns batches of raw received messages from the native layer into stored chat rows and
 * notifications, and tracks whether receiving is in progress. saveAddMsgs routes each AddMsg by
 * type: P2P control messages are answered or applied at once, friend requests are handed off, and
 * everything else goes through group-system parsing, duplicate checks, toClientMsg conversion and
 * revoke handling before one bulk insert and the notifications. onPushSystemMsgs does the same for
 * pushed system messages, building ChatMsg rows from the attached XML. Both share the rule that
 * messages older than 60 seconds only record their chat partner in userNames, while newer ones are
 * also sent to the notify module.
 */
package com.syvitia.im.core.module.linkmessenger;

import android.text.TextUtils;

import bolts.Task;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.android.im.msg.MsgAuthorAccount;
import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.listener.setting.SettingListener;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.ChatManager;
import com.syvitia.im.core.module.chat.ChatVideoBusiness;
import com.syvitia.im.core.module.chat.P2PChatManager;
import com.syvitia.im.core.module.chat.SecretMsgStatusNotifier;
import com.syvitia.im.core.module.chat.MarkOtherReadTask;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.helper.ChatXmlUtil;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.chat.helper.GroupSystemMsgParser;
import com.syvitia.im.core.module.chat.model.GroupSystemMsg;
import com.syvitia.im.core.module.chat.model.RevokeMessage;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.sysmsg.MsgConverter;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Extends CachedModule, so the inherited core field is what the conversion and revoke paths read,
 * and it may be null before attach runs.
 */
public class RecvMsgModule extends CachedModule {

    /**
     * Written only by setRecvingMsg, which also notifies setting listeners; assigning the field
     * directly skips that notification.
     */
    public boolean recvingMsg = false;

    @Override
    public final void attach(final ImCore core) {
        // Only delegates, but it is final, so subclasses cannot change how the core is attached.
        super.attach(core);
    }

    /**
     * @return 0 handle success; -1 handle failure
     */
    public final synchronized int saveAddMsgs(final ArrayList<AddMsg> listAddMsgs, final ArrayList<String> userNames, boolean isSaveDBMsg, boolean isSavePicture) {
        // Null and empty batches count as success (0) without touching storage, so callers cannot
        // tell them apart from a saved batch.
        if (listAddMsgs == null || listAddMsgs.isEmpty()) {
            return 0;
        } else {
            // list collects every row to insert. listSaveDBMsg collects rows for the notify
            // module. The group and non-group lists exist only so later messages in the same batch
            // can be checked against earlier ones for duplicates.
            final ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();
            final ArrayList<ChatMsg> listSaveDBMsg = new ArrayList<ChatMsg>();

            final ArrayList<ChatMsg> listGroupMsg = new ArrayList<ChatMsg>();
            final ArrayList<ChatMsg> listNoGroupMsg = new ArrayList<ChatMsg>();

            for (AddMsg addMsg : listAddMsgs) {
                System.out.println("addMsg -- type - " + addMsg.getiMsgType() + "," + addMsg.iMsgId + "," + addMsg.strPushContent + "," + addMsg.strMsgText);
                // The push content becomes the client message id before any check runs, so
                // isDuplicateMsg and toClientMsg compare against this value, not the id the native
                // side sent.
                addMsg.strClientMsgId = addMsg.strPushContent;
                // Leaves the loop instead of failing, so anything already collected is still
                // inserted and notified below.
                if (core == null) {
                    break;
                }

                System.out.println("addMsg -- " +addMsg.iMsgId+","+addMsg.strPushContent+","+addMsg.strMsgText);
                // Type 82 is handled inline and never added to list, so it is never stored. The
                // text must split into at least three parts: a numeric command in params[0], then
                // two arguments. A non-numeric command skips only this message.
                if (addMsg.iMsgType == 82) {
                    P2PChatManager p2pChatManager = ImCoreProvider.getInstance().getP2PChatManager();
                    String strMsgText = addMsg.strMsgText;
                    String strFromUserName = addMsg.strFromUserName;
                    String[] params = ChatFileNameBuilder.splitP2PContent(strMsgText);
                    if (params != null && params.length >= 3) {
                        int cmd;
                        try {
                            cmd = Integer.parseInt(params[0]);
                        } catch (Exception e) {
                            continue;
                        }
                        String userName = ImCoreProvider.getInstance().getAccountModule().getUserName();
                        if (userName != null) {
                            // 0：回复本地设置；1：更新对方设置；2：更新消息状态
                            if (cmd == 0) {
                                // Command 0 replies at once through JavaCallC with a fresh
                                // IGG_TEXT key. The reply carries VALUE_FALSE when the local chat
                                // already holds client message params[1] and VALUE_TRUE otherwise,
                                // plus the id echoed back and a trailing 1.
                                String clientMsgId = ChatMsgUtils.buildMsgKey("IGG_TEXT", userName, strFromUserName,
                                        System.currentTimeMillis());
                                String content = p2pChatManager.getChatManager().hasClientMsg(strFromUserName, params[1])
                                        ? ChatFileNameBuilder.buildP2PValue(P2PChatManager.VALUE_FALSE, params[1], 1)
                                        : ChatFileNameBuilder.buildP2PValue(P2PChatManager.VALUE_TRUE, params[1], 1);
                                JavaCallC.P2P_Msg_About(userName, strFromUserName, new String[]{clientMsgId}, new String[]{content}, 1);
                            } else if (cmd == 1) {
                                // Command 1 maps the peer's answer to a send result: VALUE_TRUE
                                // gives -1 and VALUE_FALSE gives 0, both for client id params[2].
                                // Any other value is ignored.
                                if (P2PChatManager.VALUE_TRUE.equals(params[1])) {
                                    p2pChatManager.onSendP2PMsgResult(-1, strFromUserName, params[2]);
                                } else if (P2PChatManager.VALUE_FALSE.equals(params[1])) {
                                    p2pChatManager.onSendP2PMsgResult(0, strFromUserName, params[2]);
                                }
                            } else if (cmd == 2) {
                                String clientMsgId = params[1];
                                // Command 2 builds a bare ChatMsg holding just the chat, status 5
                                // and the client id. It marks that message in a background task,
                                // and SecretMsgStatusNotifier then runs on the UI thread after the
                                // task finishes, whether or not it failed.
                                ChatMsg stateMsg = new ChatMsg();
                                stateMsg.setChatFriend(strFromUserName);
                                stateMsg.setStatus(5);
                                stateMsg.setClientMsgID(clientMsgId);
                                Task.callInBackground(new MarkOtherReadTask(p2pChatManager, stateMsg))
                                        .continueWith(new SecretMsgStatusNotifier(p2pChatManager, stateMsg), Task.UI_THREAD_EXECUTOR, null);
                            }
                        }
                    }
                } else if (addMsg.iMsgType == 37) {
                    // 不保存到本地数据库 不同步到其他终端
                    if (!addMsg.isHistoryMsg) {
                        // Only live messages reach the friend request manager; history copies of
                        // this type are dropped with nothing stored.
                        ImCoreProvider.getInstance().getFriendRequestManager().onAddMsg(addMsg);
                    }
                } else {
                    // 处理群系统消息
                    GroupSystemMsg groupSysMsg = parseGroupSystemMsg(addMsg);
                    // A null result means parsing failed or a required field was missing (see
                    // parseGroupSystemMsg), so the message is dropped, as it is when needNotify is
                    // false.
                    if (groupSysMsg == null || !groupSysMsg.needNotify) {
                        continue;
                    }

                    // 去重
                    if (isDuplicateMsg(listGroupMsg, listNoGroupMsg, addMsg)){
                        continue;
                    }

                    // Null means the message is already stored or conversion failed; it is then
                    // skipped silently and is neither inserted nor counted.
                    ChatMsg chatMsg = toClientMsg(addMsg, groupSysMsg);
                    if (null != chatMsg) {
                        // 撤销消息特殊处理
                        if (addMsg.iMsgType == 102) {
                            // If the revoke payload cannot be parsed, chatMsg is set to null
                            // further down and the message is discarded.
                            RevokeMessage msg = ChatXmlUtil.parseRevokeMessage(addMsg.strMsgText);
                            if (msg != null) {
                                Friend user = null;
                                ImCoreProvider.getInstance().getChatGroupUtils();
                                // In a group the revoker's local contact is looked up by
                                // msg.userId, so their remark can replace the nickname in the tip.
                                // In one-to-one chats the nickname from the payload is used as is.
                                if (ChatGroupUtils.isGroupId(addMsg.getStrFromUserName())) {
                                    user = ImCoreProvider.getInstance().getContactModule().getFriend(msg.userId);
                                }
                                String nickName = msg.nickName;
                                if (null != user) {
                                    nickName = FriendSettingUtils.getRemarkOrDefault(user, nickName);
                                }
                                String operatorName = ContactNameUtil.stripBrackets(nickName);
                                // The tip text comes from a string resource whose id is read from
                                // chatSender.getInt(2), formatted with the revoker's name after
                                // stripBrackets.
                                String revokeTip = core.getContext().getString(core.getChatManager().chatSender.getInt(2), operatorName);
                                //更新本地数据库撤销标识
                                ChatGroupUtils chatGroupUtils = ImCoreProvider.getInstance().getChatGroupUtils();
                                String strFromUserName = addMsg.strFromUserName;
                                String revokedClientMsgId = msg.clientMsgId;
                                long updated;
                                if (!TextUtils.isEmpty(strFromUserName) && !TextUtils.isEmpty(revokedClientMsgId)) {
                                    // Fills the lazily set DAO field on the shared ChatGroupUtils
                                    // before first use, so later calls reuse the same DAO.
                                    if (chatGroupUtils.emojiManager == null) {
                                        chatGroupUtils.emojiManager = ImCoreProvider.getInstance().getChatDao();
                                    }
                                    // The revoked original is rewritten in place with the tip text
                                    // and type 10000, then saved through insertOrReplace into the
                                    // per-chat table. updated holds that call's result, and the
                                    // recent-chat entry is refreshed only when it is positive.
                                    ChatMsg revokedMsg = chatGroupUtils.emojiManager.getChatMsg(strFromUserName, revokedClientMsgId);
                                    if (revokedMsg == null) {
                                        updated = 0L;
                                    } else {
                                        revokedMsg.setContent(revokeTip);
                                        revokedMsg.setMsgType(10000);
                                        updated = chatGroupUtils.core.getDaoManager()
                                                .getChatMsgDao(ChatFileNameBuilder.getTableName(strFromUserName))
                                                .insertOrReplace(revokedMsg);
                                        if (updated > 0L) {
                                            ImCoreProvider.getInstance().getChatRecentModule().updateContent(revokedClientMsgId, revokeTip);
                                        }
                                    }
                                } else {
                                    updated = 0L;
                                }
                                //撤销消息通知
                                ChatManager chatManager = ImCoreProvider.getInstance().getChatManager();
                                final String clientMsgId = msg.clientMsgId;
                                final String tipInfo = revokeTip;
                                new ChatManager.ChatPairNotifier(chatManager, chatManager, clientMsgId, tipInfo);

                                // Reread after the update above, so a revoked message found
                                // earlier is normally found here again in its rewritten form.
                                ChatMsg quoteMsg = ImCoreProvider.getInstance().getChatDao().getChatMsg(addMsg.strFromUserName, msg.clientMsgId);
                                if (quoteMsg == null && updated == 0L) {
                                    // 本地没有被撤销的消息，撤销消息本身显示为提示
                                    chatMsg.setContent(revokeTip);
                                    chatMsg.setMsgType(10000);
                                } else {
                                    ImCoreProvider.getInstance().getChatVideoBusiness();
                                    ChatVideoBusiness.cancelVideoDownload(quoteMsg.getClientMsgID());
                                    if (quoteMsg.getFilePath() != null
                                            && !quoteMsg.getFilePath().startsWith("http://")
                                            && FileUtils.fileExists(quoteMsg.getFilePath())) {
                                        FileUtils.deleteFileOrDir(quoteMsg.getFilePath());
                                    }
                                    if (core.getChatManager().chatSender.isReady()) {
                                        listSaveDBMsg.add(quoteMsg);
                                    }
                                    chatMsg = null;
                                }
                            } else {
                                //解析失败的消息丢弃
                                chatMsg = null;
                            }
                            if (chatMsg == null) {
                                continue;
                            }
                        }
                        // Age is the current time in seconds minus the message timestamp. For
                        // example, at now = 1000 a message stamped 930 is 70 seconds old, so only
                        // its chat partner goes into userNames (and only when chatSender is
                        // ready). A message stamped 960 is 40 seconds old and goes to
                        // listSaveDBMsg. Either way it is still inserted.
                        if (((System.currentTimeMillis() / 1000) - chatMsg.getTimeStamp()) > 60) {
                            if (core.getChatManager().chatSender.isReady()) {
                                userNames.add(chatMsg.getChatFriend());
                            }
                        } else {
                            listSaveDBMsg.add(chatMsg);
                        }
                        ImCoreProvider.getInstance().getChatGroupUtils();
                        // Sorted by chat partner so isDuplicateMsg can use the group rule
                        // (sequence number) or the non-group rule (server id) for later messages
                        // in this batch.
                        if (ChatGroupUtils.isGroupId(chatMsg.getChatFriend())) {
                            listGroupMsg.add(chatMsg);
                        } else {
                            listNoGroupMsg.add(chatMsg);
                        }
                        list.add(chatMsg);

                        // An invitation message also produces a second row: a clone retyped to
                        // 30000 and converted with the same parsed data after clearMoments. Its
                        // client id is built from the first row's type name, the chat and the own
                        // user name plus the current time, and it goes only into list, so it is
                        // stored but not checked for duplicates or passed to the notify module.
                        if (groupSysMsg.isAddInvitationMobileMsg()) {
                            groupSysMsg.clearMoments();
                            AddMsg guidAddMsg = addMsg.cloneAddMsg();
                            if (null != guidAddMsg) {
                                guidAddMsg.setiMsgType(30000);
                                ChatMsg guidMsg = toClientMsg(guidAddMsg, groupSysMsg);
                                if (null != guidMsg) {
                                    AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountInfo();
                                    String clientMsgId = ChatMsgUtils.buildMsgKey(ChatManager
                                            .getMsgTypeName(chatMsg.getMsgType().intValue()), chatMsg
                                            .getChatFriend(), accountInfo.getUserName(), System
                                            .currentTimeMillis());
                                    guidMsg.setClientMsgID(clientMsgId);
                                    list.add(guidMsg);
                                }
                            }
                        }
                    }
                }
            }
            // One bulk insert for the whole batch. A negative result is the only path that returns
            // -1, and it also skips every notification below.
            if (ImCoreProvider.getInstance().getChatMsgStorage().insertChatMsgs(list) < 0) {
                return -1;
            }

            // The flags are inverted: notifications go out only when isSaveDBMsg is false, and
            // media processing runs only when isSavePicture is false.
            if (!isSaveDBMsg) {
                ImCoreProvider.getInstance().getMsgNotifyModule().notifyMsgList(listSaveDBMsg);
                ImCoreProvider.getInstance().getChatManager().notifyMsgList(list);
            }
            if (!isSavePicture) {
                ImCoreProvider.getInstance().getChatMediaModule().processNewMsgs();
            }
            return 0;
        }
    }

    /**
     * Unlike saveAddMsgs this is not synchronized, returns nothing, and does not check the insert
     * result.
     */
    public final void onPushSystemMsgs(final ArrayList<MsgAuthorAccount> pushSysMsgs, final ArrayList<String> userNames) {
        if (pushSysMsgs == null || pushSysMsgs.isEmpty()) {
            return;
        } else {
            // listSaveDb is both the insert list and the in-batch duplicate list. noGroupTmp,
            // despite its name, holds only the recent messages meant for the notify module.
            final ArrayList<ChatMsg> listSaveDb = new ArrayList<ChatMsg>();

            ArrayList<ChatMsg> noGroupTmp = new ArrayList<>();
            for (MsgAuthorAccount pushSysMsg : pushSysMsgs) {
                // Passing null as the group list makes isDuplicateMsg compare every sender, group
                // or not, by server id and client id against this batch.
                if (isDuplicateMsg(null, listSaveDb, pushSysMsg.msg)) {
                    continue;
                }

                // After the in-batch check, storage is checked by server id and then by client id
                // (the push content). A hit on either drops the message.
                if (ImCoreProvider.getInstance().getChatMsgStorage().hasServerMsg(pushSysMsg.msg.getStrFromUserName(), pushSysMsg.msg.getiMsgId())) {
                    continue;
                }

                if (ImCoreProvider.getInstance().getChatMsgStorage().hasClientMsg(pushSysMsg.msg.strFromUserName, pushSysMsg.msg.getPushContent())) {
                    continue;
                }

                String clientMsgId = pushSysMsg.msg.getPushContent();

                ChatMsg chatMsg = new ChatMsg();
                chatMsg.setServerMsgID(pushSysMsg.msg.getiMsgId());
                chatMsg.setClientMsgID(clientMsgId);
                chatMsg.setChatFriend(pushSysMsg.msg.getStrFromUserName());
                chatMsg.setTimeStamp(pushSysMsg.msg.getiCreateTime());
                chatMsg.setMsgType(pushSysMsg.msg.getiMsgType());
                // Every pushed system message is stored with status 4, show status 1 and direction
                // -1.
                chatMsg.setStatus(4);
                chatMsg.setShowStatus(1);
                // 其他消息的历史消息标识
                chatMsg.isHistoryMsg = pushSysMsg.msg.isHistoryMsg;
                chatMsg.setChatDirection(-1);
                // Command 0 carries a structured msgxml. Its fields are packed into ChatMsg
                // columns: title and text joined with "|||" into content, the two jump parameters
                // and MoreText joined with "|||" into md5, LinkFlag into width, and the image URL
                // into filePath.
                if (pushSysMsg.nCmdID == 0) {
                    int imgLen = -1;
                    try {
                        if (null != pushSysMsg.msgxml && !TextUtils.isEmpty(pushSysMsg.msgxml.ImgLength)) {
                            // If ImgLength is missing or not a number, the length stays -1. A
                            // parse failure is logged and does not drop the message.
                            imgLen = Integer.parseInt(pushSysMsg.msgxml.ImgLength);
                        }
                    } catch (Exception e) {
                        AppLogger.errorLink("cast pushSysMsg.msgxml.ImgLength to int fail! str:" + pushSysMsg.msgxml.ImgLength);
                    }
                    chatMsg.setLength(imgLen);
                    if (null != pushSysMsg.msgxml) {
                        chatMsg.setUrl(pushSysMsg.msgxml.ExtenalUrl);
                        chatMsg.setFilePath(pushSysMsg.msgxml.ImgUrl);
                        chatMsg.setContent(pushSysMsg.msgxml.title + "|||" + pushSysMsg.msgxml.text);
                        chatMsg.setMd5(pushSysMsg.msgxml.JumpParam1 + "|||" + pushSysMsg.msgxml.JumpParam2 + "|||" + pushSysMsg.msgxml.MoreText);
                        chatMsg.setWidth(pushSysMsg.msgxml.LinkFlag);
                        if (!TextUtils.isEmpty(pushSysMsg.msgxml.JumpPage)) {
                            try {
                                // JumpPage is stored as the destroy duration when it is numeric;
                                // otherwise the error is logged and the field keeps whatever
                                // ChatMsg gave it.
                                chatMsg.setDestroyDuration(Integer.parseInt(pushSysMsg.msgxml.JumpPage));
                            } catch (Throwable e) {
                                AppLogger.errorLink("onPushSystemMsg:" + e.getMessage());
                            }
                        }
                    }
                } else {
                    // Any other command fills the row from MsgLinkTextXML. The row is then dropped
                    // unless its destroy duration is still -1 or names a system message type
                    // according to ChatMsgUtils.isSystemMsgType.
                    ChatXmlUtil.parseSystemMsg(chatMsg, pushSysMsg.MsgLinkTextXML);
                    AppLogger.debugLink("onPushSystemMsg MsgLinkTextXML:" + pushSysMsg.MsgLinkTextXML);
                    if (-1 != chatMsg.getDestroyDuration().intValue() && !ChatMsgUtils.isSystemMsgType(chatMsg.getDestroyDuration())) {
                        continue;
                    }
                }
                // Same 60-second rule as saveAddMsgs: messages older than that only add their chat
                // partner to userNames (when chatSender is ready), and everything that reaches
                // here is inserted.
                if (((System.currentTimeMillis() / 1000) - chatMsg.getTimeStamp()) > 60) {
                    if (core.getChatManager().chatSender.isReady()) {
                        userNames.add(chatMsg.getChatFriend());
                    }
                } else {
                    noGroupTmp.add(chatMsg);
                }
                listSaveDb.add(chatMsg);
            }
            ImCoreProvider.getInstance().getChatMsgStorage().insertChatMsgs(listSaveDb);
            ImCoreProvider.getInstance().getMsgNotifyModule().notifyMsgList(noGroupTmp);
            // The chat manager gets every stored row, while the notify module above gets only the
            // recent ones.
            ImCoreProvider.getInstance().getChatManager().notifyMsgList(listSaveDb);
        }
    }

    /**
     * Type 102 is never treated as a duplicate. For a group sender with a list given, an earlier
     * row matches when it has the same chat and either the same sequence number or the same client
     * id (the client id match does not count for type 10000). Otherwise noGroupTmp is scanned: a
     * server id match returns true, and the first client id match ends the scan, returning true
     * unless the type is 10000.
     */
    private static  boolean isDuplicateMsg(ArrayList<ChatMsg> list, ArrayList<ChatMsg> noGroupTmp, AddMsg addMsg) {
        if (addMsg.iMsgType == 102) {
            return false;
        }
        ImCoreProvider.getInstance().getChatGroupUtils();
        if (ChatGroupUtils.isGroupId(addMsg.strFromUserName) && list != null) {
            for (ChatMsg msg : list) {
                if (msg.getChatFriend().equals(addMsg.strFromUserName)
                        && (msg.getSeq().longValue() == addMsg.iSeq || (msg.getClientMsgID() != null && msg.getClientMsgID().equals(addMsg.strClientMsgId) && addMsg.getiMsgType() != 10000))) {
                    return true;
                }
            }
            return false;
        }
        for (ChatMsg msg : noGroupTmp) {
            // Compares only the int value of the stored server id with iMsgId.
            if (msg.getServerMsgID().intValue() == addMsg.iMsgId) {
                return true;
            }
            if (msg.getClientMsgID() != null && msg.getClientMsgID().equals(addMsg.strClientMsgId)) {
                return addMsg.getiMsgType() != 10000;
            }
        }
        return false;
    }

    /**
     * Returns null for a null message, for a payload that fails parsing or throws (both exception
     * branches return null), or when a required field is missing. Types 30000, 30003 and 30004
     * need a non-empty member list, and 30001 and 30002 need both operator name and nickname. Type
     * 30005 and all unlisted types get an empty GroupSystemMsg without reading the text.
     */
    private static GroupSystemMsg parseGroupSystemMsg(AddMsg addMsg){
        GroupSystemMsg result = null;
        if (null == addMsg){
            return result;
        }
        try{
            switch (addMsg.iMsgType)
            {
                case 30000:
                {
                    GroupSystemMsg parsed = GroupSystemMsgParser.parseMsgWithMembers(addMsg.strMsgText);
                    if (parsed != null && parsed.listMember != null && parsed.listMember.size() > 0) {
                        result = parsed;
                    }
                }
                break;

                case 30001:
                {
                    GroupSystemMsg parsed = GroupSystemMsgParser.parseMsgWithMembers(addMsg.strMsgText);
                    if (parsed != null && parsed.optUserName != null && parsed.optNickName != null) {
                        result = parsed;
                    }
                }
                break;

                case 30002:
                {
                    GroupSystemMsg parsed = GroupSystemMsgParser.parseMsgWithMembers(addMsg.strMsgText);
                    if (parsed != null && parsed.optUserName != null && parsed.optNickName != null) {
                        result = parsed;
                    }
                }
                break;

                case 30003:
                {
                    GroupSystemMsg parsed = GroupSystemMsgParser.parseMsgWithMembers(addMsg.strMsgText);
                    if (parsed != null && parsed.listMember != null && parsed.listMember.size() > 0) {
                        result = parsed;
                    }
                }
                break;

                case 30004:
                {
                    GroupSystemMsg parsed = GroupSystemMsgParser.parseMsgWithMembers(addMsg.strMsgText);
                    if (parsed != null && parsed.listMember != null && parsed.listMember.size() > 0) {
                        result = parsed;
                    }
                }
                break;

                case 30005:
                {
                    result = new GroupSystemMsg();
                }
                break;

                case 30006:
                {
                    GroupSystemMsg parsed = GroupSystemMsgParser.parseMsgWithMembers(addMsg.strMsgText);
                    if (parsed != null) {
                        result = parsed;
                    }
                }
                break;

                case 30007:
                {
                    // Type 30007 is the only one parsed as a topic message, and 30010 the only one
                    // parsed as an invite; the others here use the members parser.
                    GroupSystemMsg parsed = GroupSystemMsgParser.parseMsgWithTopic(addMsg.strMsgText);
                    if (parsed != null) {
                        result = parsed;
                    }
                }
                break;

                case 30009:
                {
                    GroupSystemMsg parsed = GroupSystemMsgParser.parseMsgWithMembers(addMsg.strMsgText);
                    if (parsed != null) {
                        result = parsed;
                    }
                }
                break;

                case 30010:
                {
                    GroupSystemMsg parsed = GroupSystemMsgParser.parseInviteMsg(addMsg.strMsgText);
                    if (parsed != null) {
                        result = parsed;
                    }
                }
                break;
                default:
                {
                    result = new GroupSystemMsg();
                }
                break;
            }
        }catch (Exception e) {
        }catch (Throwable e){
        }
        return result;
    }

    /**
     * Returns null before building anything when the client id is already stored, except for types
     * 102 and 90, which are never looked up. A stored type 10000 is rejected only when its server
     * id is also stored. Null is also returned when core is unset, and when MsgConverter throws.
     */
    private ChatMsg toClientMsg(AddMsg addMsg, GroupSystemMsg groupSysMsg) {
        boolean bNotConvertToChatMsg = false;
        if (addMsg.iMsgType != 102
                && addMsg.getiMsgType() != 90
                && ImCoreProvider.getInstance().getChatMsgStorage().hasClientMsg(addMsg.strFromUserName, addMsg.strClientMsgId)) {
            if (addMsg.getiMsgType() != 10000) {
                bNotConvertToChatMsg = true;
            } else if (ImCoreProvider.getInstance().getChatMsgStorage().hasServerMsg(addMsg.strFromUserName, addMsg.iMsgId)) {
                bNotConvertToChatMsg = true;
            }
        }
        if (bNotConvertToChatMsg) {
            return null;
        }
        if (core == null) {
            return null;
        }
        ChatMsg chatMsg = new ChatMsg();

        chatMsg.setServerMsgID(addMsg.iMsgId);
        chatMsg.setClientMsgID(addMsg.strClientMsgId);
        chatMsg.setChatFriend(addMsg.strFromUserName);
        chatMsg.mChatFriendDisplayName = addMsg.strMsgSource;
        chatMsg.setTimeStamp(addMsg.iCreateTime);

        chatMsg.setMsgType(addMsg.iMsgType);

        chatMsg.setSeq(addMsg.iSeq);
        chatMsg.setOfflineBefore(addMsg.isOfflineBefore == 1);
        chatMsg.setTimeStamp(addMsg.iCreateTime);
        chatMsg.setContent(addMsg.strMsgText);
        chatMsg.setUrl(addMsg.strUrlBig);
        chatMsg.setResereStr1(addMsg.strOrgImgUrl);
        chatMsg.setLength(addMsg.iPlayLen);
        chatMsg.setWidth(addMsg.iWidth);
        chatMsg.setHeight(addMsg.iHeight);
        chatMsg.setFilePath(addMsg.strFilePath);
        chatMsg.setMd5(addMsg.strMd5);

        chatMsg.setShowStatus(1);

        // 历史消息标识
        chatMsg.isHistoryMsg = addMsg.isHistoryMsg;

        // Defaults assume an incoming message: isComeHistoryMsg true, status 4 for live and 5 for
        // history. The block below overrides these for messages the own account sent.
        chatMsg.isComeHistoryMsg = true;
        if (chatMsg.isHistoryMsg == false) {
            chatMsg.setStatus(4);
        } else {
            chatMsg.setStatus(5);
        }
        /* 如果是自己传过来的 */
        if (addMsg.strFromUserName != null
                && addMsg.strFromUserName.equals(core.getAccountModule().getUserName())) {
            chatMsg.isComeHistoryMsg = false;
            chatMsg.setChatFriend(addMsg.strToUserName);

            if (chatMsg.isHistoryMsg == false) {
                chatMsg.setStatus(12);
            } else {
                chatMsg.setStatus(5);
            }

            chatMsg.isHistoryMsg = true;
        }

        ImCoreProvider.getInstance().getChatGroupUtils();
        if (ChatGroupUtils.isGroupId(addMsg.strFromUserName)) {

            String recInfo = addMsg.strMsgSource;

            if (!TextUtils.isEmpty(recInfo)) {
                // Group sources use the form "member:display name", split on the first colon only.
                // For example "u1:Nick: A" gives member "u1" and display "Nick: A". If the member
                // is the own account, the message is not treated as incoming. A local contact's
                // remark, if any, replaces the display name.
                String[] memberInfo = recInfo.split(":", 2);
                if (null != memberInfo && 2 == memberInfo.length) {
                    if (memberInfo[0] != null
                            && memberInfo[0].equals(core.getAccountModule().getUserName())) {
                        chatMsg.isComeHistoryMsg = false;
                    }

                    chatMsg.setGroupMemberName(memberInfo[0]);
                    chatMsg.setGroupMemberDisplayName(memberInfo[1]);
                    // 在本地获取昵称
                    Friend friend = ImCoreProvider.getInstance().getContactModule()
                            .getFriend(chatMsg.getGroupMemberName());
                    if (null != friend) {
                        String nickName = FriendSettingUtils.getRemarkOrDefault(friend, chatMsg.getGroupMemberDisplayName());
                        if (null != friend && !TextUtils.isEmpty(nickName)) {
                            chatMsg.setGroupMemberDisplayName(nickName);
                        }
                    }
                }
            }

            // For type 86 the parsed member XML gives the visible text in content and the value
            // stored in filePath, from which the at-user list is then set.
            if (chatMsg.getMsgType().intValue() == 86) {
                String resultGroup[] = ChatXmlUtil.parseGroupMemberXml(chatMsg.getContent());
                if (null != resultGroup) {
                    chatMsg.setContent(resultGroup[0]);
                    chatMsg.setFilePath(resultGroup[1]);
                    // 关联@用户
                    ChatMsgUtils.setAtUsers(chatMsg, chatMsg.getFilePath());
                }
            }
        }

        ChatMsg result = null;
        try {
            MsgConverter.getInstance();
            // The converter gets both the raw message and the filled row, and its result is
            // returned in place of chatMsg. A conversion exception is logged and returns null, so
            // the caller skips the message.
            result = MsgConverter.convert(addMsg, chatMsg, groupSysMsg);
        } catch (Exception e) {
            AppLogger.logError("toClientMsg",e.getMessage());
        }
        return result;
    }

    public final void setRecvingMsg(final boolean isRecving){
        AppLogger.debugLink(" setIsRecvingMsg " + isRecving);
        // The field is set before listeners are told, so a listener reading recvingMsg sees the
        // new value.
        recvingMsg = isRecving;
        // Constructing the notifier with this module and the flag is all this method does;
        // onResult then goes through the registered callbacks. Only SettingListener instances are
        // notified: onSettingChanged for true and onSettingSaved for false.
        new AsyncCollectionNotifier<Boolean>(this, Boolean.valueOf(isRecving)) {
            @Override
            protected final void onResult(Boolean isRecv, Collection<Callback> listeners) {
                for (Callback listener: listeners) {
                    if (listener instanceof SettingListener){
                        if(isRecv){
                            ((SettingListener)listener).onSettingChanged();
                        }else{
                            ((SettingListener)listener).onSettingSaved();
                        }
                    }
                }
            }
        };
    }

}
