/*
 * Turns incoming message batches into stored chat records and notifications. handleRecvMsgs
 * consumes peer-to-peer control messages and friend requests in place, then passes the rest
 * through parseGroupSysMsg, isDuplicateMsg and toChatMsg before one bulk insert and, unless
 * onlyUpdate, notification. handlePushSysMsgs builds records for system pushes from their XML
 * fields and follows the same insert-then-notify order. In both, messages created more than 60
 * seconds ago only add their chat to a caller-supplied list instead of being pushed. The
 * recvingMsg flag is reported to RecvCallback targets on each set and can be cleared by isRecving.
 */
package com.syvitia.im.core.module.message;

import android.text.TextUtils;

import bolts.Task;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.android.im.msg.MsgAuthorAccount;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.recv.RecvCallback;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.ChatModule;
import com.syvitia.im.core.module.chat.ChatMsgSendStatusCallable;
import com.syvitia.im.core.module.chat.ChatTextNotifier;
import com.syvitia.im.core.module.chat.ChatVideoBusiness;
import com.syvitia.im.core.module.chat.P2PChatManager;
import com.syvitia.im.core.module.chat.P2PSendCompleteHandler;
import com.syvitia.im.core.module.chat.convert.MsgConverter;
import com.syvitia.im.core.module.chat.model.GroupSystemMsg;
import com.syvitia.im.core.module.chat.model.RevokeMessage;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.helper.GroupSystemMsgParser;
import com.syvitia.im.core.module.chat.util.MsgContentParser;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * new msg receiver.
 */
public class MsgReceiver extends EntityModule {
    /**
     * Shared receiving flag; besides setRecvingMsg, isRecving also writes false into it, so it can
     * drop without any callback being fired.
     */
    private boolean recvingMsg = false;
    @Override
    public final void attach(ImCore controller) {
        super.attach(controller);
    }

    /**
     * @param onlyUpdate true: just update local database only, and won't notify app.
     */
    public synchronized final int handleRecvMsgs(ArrayList<AddMsg> recvMsgs, ArrayList<String> bubbleNewMsgLists, boolean onlyUpdate, boolean saveMsgDb) {
        // Returns 0 for null or empty input and after success, and -1 only when the bulk insert
        // reports a negative count. Being synchronized, two batches never interleave their
        // database duplicate checks and inserts on this receiver. bubbleNewMsgLists is filled in
        // place and must be non-null whenever an old message arrives while chatHelper is ready.
        if (recvMsgs == null || recvMsgs.isEmpty()) {
            return 0;
        }

        // saveChats and groupChats hold single and group records for in-batch duplicate detection,
        // pushChats holds records to notify, and allSaveChats holds everything to insert,
        // including extra notice records that are never pushed or checked for duplicates.
        ArrayList<ChatMsg> saveChats = new ArrayList<ChatMsg>();
        ArrayList<ChatMsg> pushChats = new ArrayList<ChatMsg>();
        ArrayList<ChatMsg> groupChats = new ArrayList<ChatMsg>();
        ArrayList<ChatMsg> allSaveChats = new ArrayList<ChatMsg>();

        // remove duplicate messages.
        for (AddMsg addMsg : recvMsgs) {
            // The push content becomes the client id before any check, because isDuplicateMsg and
            // toChatMsg match on strClientMsgId.
            addMsg.strClientMsgId = addMsg.strPushContent;
            // A missing controller ends the loop, but records gathered so far are still inserted
            // and notified after it.
            if (controller == null) {
                break;
            }
            boolean isP2PRequestMsg = false;
            // Types 0x51, 0x52 and 0x6D are peer-to-peer control traffic; they set isP2PRequestMsg
            // and are never stored.
            switch (addMsg.iMsgType) {
            case 0x51://                    81
                isP2PRequestMsg = true;
                break;
            case 0x52://                    82
                P2PChatManager p2PChatManager = CoreManager2.getCoreManager().getP2PChatManager();
                String content = addMsg.strMsgText;
                String strFrom = addMsg.strFromUserName;
                Logger.d("recvP2PAboutMsg  content =" + content);
                // The content must split into at least three fields, an operation code followed by
                // two values whose meaning depends on the code; shorter content is consumed
                // without effect.
                String[] split = ChatFileNameBuilder.splitP2PContent(content);
                if (split != null && split.length >= 3) {
                    Integer optType = null;
                    try {
                        // A non-numeric operation code leaves optType null, so the message is
                        // consumed without any reply or update.
                        optType = Integer.parseInt(split[0]);
                    } catch (Exception e) {
                        // 类型无法解析时忽略该消息
                    }
                    if (optType != null) {
                        String myUserName = CoreManager2.getCoreManager().getAccountModule().getUserName();
                        if (myUserName != null) {
                            if (optType == 0) {
                                //ACK 消息
                                String[] names = new String[1];
                                names[0] = ChatFileNameBuilder.buildMsgId("IGG_TEXT", myUserName, strFrom,
                                        System.currentTimeMillis());
                                String[] ack = new String[1];
                                String value;
                                // Operation 0 is answered with a one-item ACK: VALUE_FALSE when a
                                // client message with id split[1] from this sender is already
                                // known, VALUE_TRUE otherwise, with split[1] echoed back under a
                                // freshly built message id.
                                if (p2PChatManager.getChatManager().hasClientMsg(strFrom, split[1])) {
                                    value = ChatFileNameBuilder.buildP2PValue(P2PChatManager.VALUE_FALSE, split[1], 1);
                                } else {
                                    value = ChatFileNameBuilder.buildP2PValue(P2PChatManager.VALUE_TRUE, split[1], 1);
                                }

                                ack[0] = value;
                                JavaCallC.P2P_Msg_About(myUserName, strFrom, names, ack, names.length);
                            } else if (optType == 1) {
                                // Operation 1 reports a send result for the id in split[2]:
                                // VALUE_TRUE maps to code -1 and VALUE_FALSE to code 0; any other
                                // value is ignored.
                                if (P2PChatManager.VALUE_TRUE.equals(split[1])) {
                                    p2PChatManager.onSendP2PMsgResult(-1, strFrom, split[2]);
                                } else if (P2PChatManager.VALUE_FALSE.equals(split[1])) {
                                    p2PChatManager.onSendP2PMsgResult(0, strFrom, split[2]);
                                }
                            } else if (optType == 2) {
                                //取消消息
                                String clientID = split[1];
                                // Operation 2 sets status 5 on client message split[1] in the
                                // sender's chat; the write runs in the background and
                                // P2PSendCompleteHandler runs afterwards on the UI thread.
                                ChatMsg chatMsg = new ChatMsg();
                                chatMsg.setChatFriend(strFrom);
                                chatMsg.setStatus(5);
                                chatMsg.setClientMsgID(clientID);
                                Task.callInBackground(new ChatMsgSendStatusCallable(p2PChatManager, chatMsg))
                                        .continueWith(new P2PSendCompleteHandler(p2PChatManager, chatMsg), Task.UI_THREAD_EXECUTOR, null);
                            }
                        }
                    }
                }
                isP2PRequestMsg = true;
                break;
            case 0x6D://                    109
                CoreManager2.getCoreManager().getP2PChatManager().N2A_P2PCanceled(addMsg.strFromUserName, addMsg.getStrMsgText(), 0);
                isP2PRequestMsg = true;
                break;
            }
            if (isP2PRequestMsg) {
                continue;
            }

            // Type 37 goes to the friend-request manager only when it is not a history message,
            // and is never stored either way.
            if (addMsg.iMsgType == 37) {
                if (!addMsg.isHistoryMsg) {
                    CoreManager2.getCoreManager().getFriendRequestManager().onAddMsg(addMsg);
                }
                continue;
            }

            // parse group system message
            GroupSystemMsg groupSysMsg = parseGroupSysMsg(addMsg);
            // A null result from parseGroupSysMsg, meaning an unparsable or incomplete group
            // system payload, drops the message, as does needNotify being false or a duplicate
            // already collected in this batch.
            if (groupSysMsg == null
                    || !groupSysMsg.needNotify
                    || isDuplicateMsg(groupChats, saveChats, addMsg)) {
                continue;
            }

            // toChatMsg returns null when the message is already stored or conversion fails, and
            // then nothing is collected for it.
            ChatMsg saveChat = toChatMsg(addMsg, groupSysMsg);
            if (saveChat != null) {

                // A revoke (type 102) rewrites the stored original's content into a notice built
                // from string resource chatHelper.getInt(2) and the revoker's name, using the
                // friend's display name for group senders when the friend is known.
                if (addMsg.iMsgType == 102) {
                    RevokeMessage revokeMessage = MsgContentParser.parseRevoke(addMsg.strMsgText);
                    if (revokeMessage != null) {
                        Friend friend = null;
                        if (CoreManager2.getCoreManager().getChatUpdateModule().isGroupId(addMsg.getStrFromUserName())) {
                            friend = CoreManager2.getCoreManager().getFriendModule().getFriend(revokeMessage.userId);
                        }

                        String nickName = revokeMessage.nickName;
                        if (friend != null) {
                            nickName = ChatFileChecker.getDisplayName(friend, revokeMessage.nickName);
                        }
                        nickName = ContactNameUtil.stripBrackets(nickName);
                        // create content for revoke message.
                        String msg = controller.getContext().getString(
                                controller.getChatModule().chatHelper.getInt(2), nickName);
                        long row = CoreManager2.getCoreManager().getChatUpdateModule().updateMsgContent(addMsg.strFromUserName, revokeMessage.clientMsgId, msg);
                        ChatModule chatModule = CoreManager2.getCoreManager().getChatModule();
                        new ChatTextNotifier(chatModule, chatModule, revokeMessage.clientMsgId, msg);
                        //Msg 没找到，rows==0,只有提醒;找到了rows==1
                        ChatMsg cachemsg = CoreManager2.getCoreManager().getMsgEntityModule().getMsgByClientId(addMsg.strFromUserName, revokeMessage.clientMsgId);
                        // If the original is cached or the update touched a row, the revoke itself
                        // is not stored: a cached original has its video download cancelled and
                        // any local, non-http file deleted, and is pushed again when chatHelper is
                        // ready. If the original was never seen, the revoke is stored as a type
                        // 10000 record carrying the notice text; an unparsable revoke is dropped.
                        if (cachemsg != null || row != 0) {
                            if (cachemsg != null) {
                                ChatVideoBusiness.cancelVideoDownload(cachemsg.getClientMsgID());
                                if (cachemsg.getFilePath() != null && !cachemsg.getFilePath().startsWith("http://")
                                        && FileUtils.exists(cachemsg.getFilePath())) {
                                    FileUtils.delete(cachemsg.getFilePath());
                                }
                                if (controller.getChatModule().chatHelper.isReady()) {
                                    pushChats.add(cachemsg);
                                }
                            }
                            saveChat = null;
                        } else {
                            saveChat.setContent(msg);
                            saveChat.setMsgType(10000);
                        }
                    } else {
                        saveChat = null;
                    }
                }

                if (saveChat == null) {
                    continue;
                }

                // push notification for message.
                if ((System.currentTimeMillis() / 1000) - saveChat.getTimeStamp() > 60) {
                    // notify friend's new message only.
                    if (controller.getChatModule().chatHelper.isReady()) {
                        // Reached for messages older than 60 seconds, compared in seconds: created
                        // at 1000 and handled at 1061 gives 61, so only the chat id is queued for
                        // a bubble and no push is sent, while at 1060 the difference 60 is not
                        // over the limit and the record is pushed.
                        bubbleNewMsgLists.add(saveChat.getChatFriend());
                    }
                } else {
                    pushChats.add(saveChat);
                }

                // The group split uses the record's chat friend, which for own messages is the
                // recipient set in toChatMsg.
                boolean isGroup = CoreManager2.getCoreManager().getChatUpdateModule().isGroupId(saveChat.getChatFriend());
                if (isGroup) {
                    groupChats.add(saveChat);
                } else {
                    saveChats.add(saveChat);
                }

                allSaveChats.add(saveChat);

                // For an invitation-mobile system message, the cleared groupSysMsg is reused to
                // convert a clone retyped to 30000 into a second record with its own freshly built
                // client id; it goes only into allSaveChats, so it is saved and announced but
                // never pushed.
                if (groupSysMsg.isAddInvitationMobileMsg()) {
                    groupSysMsg.clearMoments();
                    AddMsg cloneAddMsg = addMsg.cloneAddMsg();
                    if (cloneAddMsg != null) {
                        //add mobile notice.
                        cloneAddMsg.setiMsgType(30000);
                        ChatMsg clientMsg = toChatMsg(cloneAddMsg, groupSysMsg);
                        if (clientMsg != null) {
                            AccountInfo myAccInfo = CoreManager2.getCoreManager().getAccountInfo();
                            String msgType = ChatModule.getMsgTypeName(saveChat.getMsgType());
                            // 所有的消息，都要添加客户端ID.
                            String clientID = ChatFileNameBuilder.buildMsgId(
                                    msgType, saveChat.getChatFriend(), myAccInfo.getUserName(),
                                    System.currentTimeMillis());
                            clientMsg.setClientMsgID(clientID);
                            allSaveChats.add(clientMsg);
                        }
                    }
                }
            }
        }

        // save message.
        if (CoreManager2.getCoreManager().getMsgEntityModule().insertChatMsgs(allSaveChats) < 0) {
            // A negative insert result returns before any notification, though bubble entries
            // already added to the caller's list remain.
            return -1;
        }

        // With onlyUpdate the records are stored silently; otherwise pushChats, which may include
        // revoked originals that were not saved again, go to the notifier and all saved records go
        // to the chat module.
        if (!onlyUpdate) {
            CoreManager2.getCoreManager().getMsgNotifyModule().notifyMsgList(pushChats);
            CoreManager2.getCoreManager().getChatModule().notifyNewMsgs(allSaveChats);
        }

        return 0;
    }

    /**
     * Stores system push messages and reports them with the same 60-second split as
     * handleRecvMsgs, adding the chats of older ones to notifyFriends. Unlike handleRecvMsgs it
     * ignores the insert result and always calls both notifiers.
     */
    public final void handlePushSysMsgs(ArrayList<MsgAuthorAccount> pushSysMsgs, ArrayList<String> notifyFriends) {
        if (pushSysMsgs == null || pushSysMsgs.isEmpty()) {
            return;
        }
        ArrayList<ChatMsg> pushMsgs = new ArrayList<ChatMsg>();
        ArrayList<ChatMsg> allSaveChats = new ArrayList<ChatMsg>();

        for (MsgAuthorAccount pushSysMsg : pushSysMsgs) {
            Logger.i("onPushSystemMsg", "iMsgId  " + pushSysMsg.msg.getiMsgId() + "  clientMsgId" + pushSysMsg.msg.getPushContent());
            // A push is kept only if it is not a duplicate within this batch, its server id is not
            // stored for the sender, and its push content is not stored as a client id. Passing
            // null for groupChats makes isDuplicateMsg scan allSaveChats even for group senders.
            if (!isDuplicateMsg(null, allSaveChats, pushSysMsg.msg)
                    && !CoreManager2.getCoreManager().getMsgEntityModule().hasServerMsg(pushSysMsg.msg.getStrFromUserName(), pushSysMsg.msg.getiMsgId())
                    && !CoreManager2.getCoreManager().getMsgEntityModule().hasClientMsg(pushSysMsg.msg.strFromUserName, pushSysMsg.msg.getPushContent())) {
                String clientMsgId = pushSysMsg.msg.getPushContent();
                ChatMsg pushChat = new ChatMsg();
                pushChat.setServerMsgID(pushSysMsg.msg.getiMsgId());
                pushChat.setClientMsgID(clientMsgId);
                pushChat.setChatFriend(pushSysMsg.msg.getStrFromUserName());
                pushChat.setTimeStamp(pushSysMsg.msg.getiCreateTime());
                pushChat.setMsgType(pushSysMsg.msg.getiMsgType());
                // Push records use fixed status 4, show status 1 and direction -1, and keep the
                // history flag of the source message.
                pushChat.setStatus(4);
                pushChat.setShowStatus(1);
                pushChat.isHistoryMsg = pushSysMsg.msg.isHistoryMsg;
                pushChat.setChatDirection(-1);

                // Command 0 fills the record from msgxml: length from ImgLength, -1 when missing
                // or not numeric; content as title and text joined by "|||", so "A" and "B" give
                // "A|||B"; the md5 field as the two jump parameters and MoreText joined the same
                // way; width from LinkFlag; destroy duration from JumpPage when it parses.
                if (pushSysMsg.nCmdID == 0) {
                    int imgLength = -1;
                    try {
                        if (pushSysMsg.msgxml != null
                                && !TextUtils.isEmpty(pushSysMsg.msgxml.ImgLength)) {
                            imgLength = Integer.parseInt(pushSysMsg.msgxml.ImgLength);
                        }
                    } catch (Exception e) {
                        Logger.e("cast pushSysMsg.msgxml.ImgLength to int fail! str:" + pushSysMsg.msgxml.ImgLength);
                    }
                    pushChat.setLength(imgLength);
                    if (pushSysMsg.msgxml != null) {
                        pushChat.setUrl(pushSysMsg.msgxml.ExtenalUrl);
                        pushChat.setFilePath(pushSysMsg.msgxml.ImgUrl);
                        pushChat.setContent(pushSysMsg.msgxml.title + "|||" + pushSysMsg.msgxml.text);
                        pushChat.setMd5(pushSysMsg.msgxml.JumpParam1 + "|||" + pushSysMsg.msgxml.JumpParam2 + "|||" + pushSysMsg.msgxml.MoreText);
                        pushChat.setWidth(pushSysMsg.msgxml.LinkFlag);
                        if (!TextUtils.isEmpty(pushSysMsg.msgxml.JumpPage)) {
                            try {
                                pushChat.setDestroyDuration(Integer.parseInt(pushSysMsg.msgxml.JumpPage));
                            } catch (Throwable th) {
                                Logger.e("onPushSystemMsg:" + th.getMessage());
                            }

                        }
                    }
                } else {
                    // Any other command parses MsgLinkTextXML into the record; a destroy duration
                    // other than -1 must pass isValidDuration, otherwise the push is skipped and
                    // not stored.
                    MsgContentParser.parseLinkText(pushChat, pushSysMsg.MsgLinkTextXML);
                    Logger.d("onPushSystemMsg MsgLinkTextXML:" + pushSysMsg.MsgLinkTextXML);
                    if (-1 != pushChat.getDestroyDuration() && !ChatFileNameBuilder.isValidDuration(pushChat.getDestroyDuration())) {
                        continue;
                    }
                }
                // push notification for message.
                if ((System.currentTimeMillis() / 1000) - pushChat.getTimeStamp() > 60) {
                    // notify friend's new message only.
                    if (controller.getChatModule().chatHelper.isReady()) {
                        notifyFriends.add(pushChat.getChatFriend());
                    }
                } else {
                    pushMsgs.add(pushChat);
                }
                allSaveChats.add(pushChat);
            }

        }
        // The insert result is not checked, and both notifiers are called even when nothing was
        // kept.
        CoreManager2.getCoreManager().getMsgEntityModule().insertChatMsgs(allSaveChats);
        CoreManager2.getCoreManager().getMsgNotifyModule().notifyMsgList(pushMsgs);
        CoreManager2.getCoreManager().getChatModule().notifyNewMsgs(allSaveChats);

    }

    private static boolean isDuplicateMsg(ArrayList<ChatMsg> groupChats, ArrayList<ChatMsg> saveChats, AddMsg addMsg) {
        // Revoke messages (type 102) are never treated as duplicates, so repeated revokes all
        // reach the revoke handling.
        if (addMsg.iMsgType == 102) {//撤回消息不做重复检查
            return false;
        }
        boolean isGroupId = CoreManager2.getCoreManager().getChatUpdateModule().isGroupId(addMsg.strFromUserName);
        // For a group sender with a group list, only groupChats is scanned and the answer is false
        // when nothing matches, without looking at saveChats. With groupChats null, group senders
        // fall through to the single-chat scan.
        if (isGroupId && groupChats != null) {
            // check duplicate group message.
            for (ChatMsg groupChat : groupChats) {
                // Because && binds tighter than ||, a group record matches when it has the same
                // chat and either the same sequence number or the same client id on a message not
                // of type 10000; a sequence match counts even for type 10000.
                if (groupChat.getChatFriend().equals(addMsg.strFromUserName)
                        && (groupChat.getSeq() == addMsg.iSeq
                        || (groupChat.getClientMsgID() != null && groupChat.getClientMsgID().equals(addMsg.strClientMsgId)) && addMsg.getiMsgType() != 10000)) {
                    return true;
                }
            }
            return false;
        }
        // check duplicate single message.
        for (ChatMsg chat : saveChats) {
            // In the single-chat scan a server id match is always a duplicate; otherwise the first
            // record with the same client id decides, giving false only for type 10000, and later
            // records are not scanned.
            if (chat.getServerMsgID() == addMsg.iMsgId) {
                return true;
            }
            // the first message with the same client id decides the result.
            if (chat.getClientMsgID() != null
                    && chat.getClientMsgID().equals(addMsg.strClientMsgId)) {
                return addMsg.getiMsgType() != 10000;
            }
        }
        return false;
    }

    /**
     * Returns null to have the message dropped: types 30000, 30003 and 30004 need a non-empty
     * member list, 30001 and 30002 need both operator user and nick names, and 30006, 30007, 30009
     * and 30010 need only a parse result. 30005 and every unlisted type, 30008 included, get an
     * empty GroupSystemMsg. A null message, or any exception or error while parsing, yields null.
     */
    private static GroupSystemMsg parseGroupSysMsg(AddMsg addMsg) {
        GroupSystemMsg sysMsg = null;
        try {
            if (addMsg != null) {
                switch (addMsg.iMsgType) {
                case 30000:
                    GroupSystemMsg systemMsg30000 = GroupSystemMsgParser.parseMsgWithMembers(addMsg.strMsgText);
                    if (systemMsg30000 != null && systemMsg30000.listMember != null
                            && systemMsg30000.listMember.size() > 0) {
                        sysMsg = systemMsg30000;
                    }
                    break;
                case 30001:
                    GroupSystemMsg systemMsg30001 = GroupSystemMsgParser
                            .parseMsgWithMembers(addMsg.strMsgText);
                    if (systemMsg30001 != null && systemMsg30001.optUserName != null
                            && systemMsg30001.optNickName != null) {
                        sysMsg = systemMsg30001;
                    }
                    break;
                case 30002:
                    GroupSystemMsg systemMsg30002 = GroupSystemMsgParser
                            .parseMsgWithMembers(addMsg.strMsgText);
                    if (systemMsg30002 != null && systemMsg30002.optUserName != null
                            && systemMsg30002.optNickName != null) {
                        sysMsg = systemMsg30002;
                    }
                    break;
                case 30003:
                    GroupSystemMsg systemMsg30003 = GroupSystemMsgParser
                            .parseMsgWithMembers(addMsg.strMsgText);
                    if (systemMsg30003 != null && systemMsg30003.listMember != null
                            && systemMsg30003.listMember.size() > 0) {
                        sysMsg = systemMsg30003;
                    }
                    break;
                case 30004:
                    GroupSystemMsg systemMsg30004 = GroupSystemMsgParser
                            .parseMsgWithMembers(addMsg.strMsgText);
                    if (systemMsg30004 != null && systemMsg30004.listMember != null
                            && systemMsg30004.listMember.size() > 0) {
                        sysMsg = systemMsg30004;
                    }
                    break;
                case 30005:
                    sysMsg = new GroupSystemMsg();
                    break;
                case 30006:
                    GroupSystemMsg systemMsg30006 = GroupSystemMsgParser
                            .parseMsgWithMembers(addMsg.strMsgText);
                    if (systemMsg30006 != null) {
                        sysMsg = systemMsg30006;
                    }
                    break;
                case 30007:
                    GroupSystemMsg systemMsg30007 = GroupSystemMsgParser
                            .parseMsgWithTopic(addMsg.strMsgText);
                    if (systemMsg30007 != null) {
                        sysMsg = systemMsg30007;
                    }
                    break;
                case 30009:
                    GroupSystemMsg systemMsg30009 = GroupSystemMsgParser
                            .parseMsgWithMembers(addMsg.strMsgText);
                    if (systemMsg30009 != null) {
                        sysMsg = systemMsg30009;
                    }
                    break;
                case 30010:
                    GroupSystemMsg systemMsg30010 = GroupSystemMsgParser
                            .parseInviteMsg(addMsg.strMsgText);
                    if (systemMsg30010 != null) {
                        sysMsg = systemMsg30010;
                    }
                    break;
                default:
                    sysMsg = new GroupSystemMsg();
                    break;
                }
            }
        } catch (Exception e) {
        } catch (Throwable th) {
        }

        return sysMsg;
    }

    /**
     * Returns null when the message is already stored, when there is no controller, or when
     * MsgConverter throws; otherwise it returns the converter's result built from the ChatMsg
     * prefilled here.
     */
    private ChatMsg toChatMsg(AddMsg addMsg, GroupSystemMsg groupSysMsg) {
        boolean expisted = false;
        // Types 102 and 90 skip the existence check. For type 10000 a client id match alone is not
        // enough: a message with client id X and server id 5 is dropped only if both X and 5 are
        // already stored for the sender.
        if (addMsg.iMsgType != 102 && addMsg.getiMsgType() != 90) {
            expisted = CoreManager2.getCoreManager().getMsgEntityModule().hasClientMsg(addMsg.strFromUserName, addMsg.strClientMsgId);
            if (expisted && addMsg.getiMsgType() == 10000) {
                expisted = CoreManager2.getCoreManager().getMsgEntityModule().hasServerMsg(addMsg.strFromUserName, addMsg.iMsgId);
            }
        }
        if (expisted) {
            return null;
        }

        if (controller == null) {
            return null;
        }

        ChatMsg msg = new ChatMsg();
        msg.setServerMsgID(addMsg.iMsgId);
        msg.setClientMsgID(addMsg.strClientMsgId);
        msg.setChatFriend(addMsg.strFromUserName);

        // The raw source string is kept as the display name; for group senders it is also split
        // into member fields below.
        msg.mChatFriendDisplayName = addMsg.strMsgSource;

        msg.setTimeStamp(addMsg.iCreateTime);
        msg.setMsgType(addMsg.iMsgType);
        msg.setSeq(addMsg.iSeq);
        msg.setOfflineBefore(addMsg.isOfflineBefore == 1);
        msg.setTimeStamp(addMsg.iCreateTime);
        msg.setContent(addMsg.strMsgText);
        msg.setUrl(addMsg.strUrlBig);
        msg.setResereStr1(addMsg.strOrgImgUrl);
        msg.setLength(addMsg.iPlayLen);
        msg.setWidth(addMsg.iWidth);
        msg.setHeight(addMsg.iHeight);
        msg.setFilePath(addMsg.strFilePath);
        msg.setMd5(addMsg.strMd5);

        msg.setShowStatus(1);
        msg.isHistoryMsg = addMsg.isHistoryMsg;
        msg.isComeHistoryMsg = true;

        // Incoming records get status 4 when live and 5 when history.
        if (!msg.isHistoryMsg) {
            msg.setStatus(4);
        } else {
            msg.setStatus(5);
        }
        // A message sent by the own account is filed under its recipient and always flagged as
        // history, with status 12 when it arrives live and 5 otherwise; isComeHistoryMsg is
        // cleared.
        if (addMsg.strFromUserName != null && addMsg.strFromUserName.equals(controller.getAccountModule().getUserName())) {
            msg.isComeHistoryMsg = false;
            msg.setChatFriend(addMsg.strToUserName);
            if (!msg.isHistoryMsg) {
                msg.setStatus(12);
            } else {
                msg.setStatus(5);
            }
            msg.isHistoryMsg = true;
        }

        boolean isGroup = CoreManager2.getCoreManager().getChatUpdateModule().isGroupId(addMsg.strFromUserName);
        if (isGroup) {
            // parse display name.
            String displayName = addMsg.strMsgSource;
            if (!TextUtils.isEmpty(displayName)) {
                // The source splits at the first colon only, so "u1:Bob:x" gives member u1 and
                // display name "Bob:x", and a source without a colon leaves the member fields
                // unset. A known friend's non-empty name from ChatFileChecker replaces the group
                // display name.
                String[] splits = displayName.split(":", 2);
                if (splits != null && 2 == splits.length) {
                    if (splits[0] != null && splits[0].equals(controller.getAccountModule().getUserName())) {
                        msg.isComeHistoryMsg = false;
                    }
                    msg.setGroupMemberName(splits[0]);
                    msg.setGroupMemberDisplayName(splits[1]);
                    Friend friend = CoreManager2.getCoreManager().getFriendModule().getFriend(msg.getGroupMemberName());
                    if (friend != null) {
                        String remark = ChatFileChecker.getDisplayName(friend, msg.getGroupMemberDisplayName());
                        if (friend != null && !TextUtils.isEmpty(remark)) {
                            msg.setGroupMemberDisplayName(remark);
                        }
                    }
                }
            }
            // parse file content.
            if (msg.getMsgType() == 86) {
                // Group file messages (type 86) take content and file path from the parsed
                // content, and file info is then filled from that path; type 86 in single chats is
                // left as received.
                String[] content = MsgContentParser.parseFileContent(msg.getContent());
                if (content != null) {
                    msg.setContent(content[0]);
                    msg.setFilePath(content[1]);
                    ChatFileNameBuilder.fillFileInfo(msg, msg.getFilePath());
                }
            }
        }
        // Conversion failures are logged and give null, which the callers treat like an already
        // stored message.
        ChatMsg clientMsg = null;
        try {
            MsgConverter msgConverter = MsgConverter.getInstance();
            clientMsg = msgConverter.convertMsg(addMsg, msg, groupSysMsg);
        } catch (Exception e) {
            Logger.e("toClientMsg", e.getMessage());
            clientMsg = null;
        }

        return clientMsg;
    }

    public final boolean isRecving() {
        // Each check writes false into the stored flag itself, not just the return value: no
        // network, ensureSessionReady() returning true, or not logged in. The flag then stays
        // false until setRecvingMsg(true) is called.
        if (!DeviceUtils.isNetworkAvailable(mContext)) {
            recvingMsg = false;
        }
        if (CoreManager2.getCoreManager().getLoginModule().ensureSessionReady()) {
            recvingMsg = false;
        }
        if (!CoreManager2.getCoreManager().getLoginModule().isLogined()) {
            recvingMsg = false;
        }
        return recvingMsg;
    }

    public final void setRecvingMsg(boolean recvingMsg) {
        Logger.d(" setIsRecvingMsg " + recvingMsg);
        // The flag is stored before the handler is built; onResult receives it back as param and
        // calls onRecvStart or onRecvStop on each RecvCallback target, ignoring other targets.
        this.recvingMsg = recvingMsg;
        // notification callback.
        new CollectionResultHandler(this, recvingMsg) {
            @Override
            protected final void onResult(final Object param, final Collection results) {
                final Boolean isRecving = (Boolean) param;
                @SuppressWarnings("unchecked")
                final Collection<CallbackTarget> callbacks = results;
                for (final CallbackTarget target : callbacks) {
                    if (target instanceof RecvCallback) {
                        if (isRecving) {
                            ((RecvCallback) target).onRecvStart();
                        } else {
                            ((RecvCallback) target).onRecvStop();
                        }
                    }
                }
            }
        };
    }
}
