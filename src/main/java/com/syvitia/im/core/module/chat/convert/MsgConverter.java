/*
 * Turns received AddMsg records into ChatMsg rows for the chat view, and builds outgoing ChatMsg
 * objects. convertMsg switches on the incoming iMsgType. Media and text types copy fields across
 * and map the type code. Control types act on CoreManager2 modules and return null; these are read
 * receipts, call invites and cancels, score invites and activity updates. Most group events from
 * 30000 to 30010 compose text from a GroupSystemMsg and chatHelper string resources. The branches
 * that compose text overwrite tmpmsg.strMsgText and pass both objects to fillSystemMsg, which
 * retypes them as 10000. A null result tells the caller not to show the message.
 */
package com.syvitia.im.core.module.chat.convert;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.eventbus.redot.ItemRefreshTask;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.activity.ActivityModule;
import com.syvitia.im.core.module.chat.ChatModule;
import com.syvitia.im.core.module.chat.VoipStatusNotifier;
import com.syvitia.im.core.module.chat.VoipManager;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.chat.util.MsgContentParser;
import com.syvitia.im.core.module.chat.model.GroupSystemMsg;
import com.syvitia.im.core.module.chat.model.GroupSystemMsgMember;
import com.syvitia.im.core.module.chat.model.InviteMsg;
import com.syvitia.im.core.module.chat.model.LocInfo;
import com.syvitia.im.core.module.chat.model.MsgReceipt;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.contact.model.TempGroupMember;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.Logger;
import com.syvitia.logging.xml.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static helpers besides the instance field, so the shared instance carries no state of
 * its own.
 */
public final class MsgConverter {

    private static MsgConverter instance;

    /**
     * Creates the instance on the first call; the method is synchronized so two threads calling at
     * once cannot each create one.
     */
    public static synchronized MsgConverter getInstance() {
        if (instance == null) {
            instance = new MsgConverter();
        }
        return instance;
    }

    /**
     * Fills a ChatMsg from a received AddMsg.
     *
     * @return the filled message, or null when the message is not to be shown
     */
    public static ChatMsg convertMsg(AddMsg tmpmsg, ChatMsg msg, GroupSystemMsg systemMsg) {
        // The md5 is copied before the switch so every branch starts with it; the emoji branch may
        // replace it with the md5 found in its XML.
        msg.setMd5(tmpmsg.strMd5);
        // Received messages get show status 1, whereas createChatMsg always uses 2.
        msg.setShowStatus(1);

        // Branches 85, 105, 106 and 107 parse msg's existing content rather than
        // tmpmsg.strMsgText, so they rely on the caller having set that content before this call.
        switch (tmpmsg.iMsgType) {
            case 1:
                msg.setMsgType(1);
                break;
            case 3:
                // The extended info is parsed before the setters below, so those setters overwrite
                // type, status, content or length if the parser wrote any of them.
                MsgContentParser.parseFromAddMsgExtInfo(tmpmsg.strMsgText, msg);

                msg.setMsgType(3);
                msg.setStatus(1);
                msg.setContent(tmpmsg.strFilePath);
                msg.setLength(tmpmsg.iFileSize);
                break;
            case 34:
                // Wire type 34 maps to local type 2. The file path goes into url rather than
                // content, and the play length becomes the length. Here the extended info is
                // parsed after the setters, so any field it writes replaces theirs.
                msg.setMsgType(2);
                msg.setStatus(1);
                msg.setUrl(tmpmsg.strFilePath);
                msg.setLength(tmpmsg.iPlayLen);

                MsgContentParser.parseFromAddMsgExtInfo(tmpmsg.strMsgText, msg);
                break;
            case 43:
                // Wire type 43 maps to local type 5. The file size is stored as the height, not
                // the length, and the play length is stored as the length.
                msg.setMsgType(5);
                msg.setContent(tmpmsg.strFilePath);
                msg.setStatus(1);
                msg.setHeight(tmpmsg.iFileSize);
                msg.setLength(tmpmsg.iPlayLen);
                MsgContentParser.parseFromAddMsgExtInfo(tmpmsg.strMsgText, msg);
                break;
            case 47: {
                // The text is an XML document. Each start tag named emoji (case-insensitive) sets
                // md5 and file path from its md5 and emojiurl attributes, so a later emoji tag
                // overrides an earlier one.
                String strEmojiSource = tmpmsg.strMsgText;
                // Empty text skips parsing and leaves the md5 copied from tmpmsg with no file path
                // set. A parse failure is printed, and the message is still typed 6 with whatever
                // was set before the failure.
                if (!TextUtils.isEmpty(strEmojiSource)) {
                    InputStream is = new ByteArrayInputStream(strEmojiSource.getBytes());
                    try {
                        XmlParser parser = new XmlParser();
                        parser.setInput(is, "UTF-8");

                        int eventType = parser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    if (parser.getName().equalsIgnoreCase("emoji")) {
                                        msg.setMd5(parser.getAttributeValue("", "md5"));
                                        msg.setFilePath(parser.getAttributeValue("", "emojiurl"));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            eventType = parser.next();

                        }
                        is.close();


                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                msg.setMsgType(6);

                break;
            }
            case 48:
                msg.setMsgType(48);
                try {
                    // The text is location JSON. The map url becomes the url, the location name
                    // becomes the content, and the raw JSON is kept in filePath, with a fixed size
                    // of 348 by 240. With null or malformed text, fromJson fails or yields null
                    // and the catch only logs. The message keeps type 48 with whatever fields were
                    // set before the failure.
                    String strLoc = tmpmsg.strMsgText;
                    LocInfo loc = new Gson().fromJson(strLoc, LocInfo.class);
                    msg.setUrl(loc.map_url);
                    msg.setContent(loc.map_location_name);
                    msg.setFilePath(strLoc);
                    msg.setWidth(348);
                    msg.setHeight(240);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
                break;
            case 85:
                msg.setMsgType(85);
                // parseShareUrl reads msg's own content, not tmpmsg's text.
                MsgContentParser.parseShareUrl(msg, msg.getContent());
                break;
            case 86:
                msg.setMsgType(86);
                // Length is the character count of the raw text.
                msg.setLength(tmpmsg.strMsgText.length());
                break;
            case 90: {
                // Read receipt: mark the message range as read
                MsgReceipt receipt = MsgContentParser.parseReceipt(tmpmsg.strMsgText);
                if (receipt != null) {
                    // Status 5 is written to the stored rows from BeginMsgId to EndMsgId for that
                    // sender. The receipt itself is never shown, because msg is nulled below even
                    // when parsing yields no receipt.
                    CoreManager2.getInstance().getChatDBHelper().markStatusRange(receipt.BeginMsgId, receipt.EndMsgId, receipt.fromUserName, 5);

                    ChatModule chatModule = CoreManager2.getInstance().getChatModule();
                    // The notifier gets the chat module as both of its first two arguments, plus
                    // the same range and sender; the object is not kept here.
                    new VoipStatusNotifier(chatModule, chatModule, receipt.BeginMsgId, receipt.EndMsgId, receipt.fromUserName);
                }
                msg = null;
                break;
            }
            case 102:
                // Type 102 returns msg as the caller passed it, with only md5 and show status set
                // by this method.
                break;
            case 105: {
                // The invite is parsed from msg's content, and the parsed invitetype becomes the
                // message type, so the stored type depends on the payload.
                MsgContentParser.parseVoipInvite(msg, msg.getContent());
                msg.setMsgType(msg.invitetype);
                VoipManager voipManager = CoreManager2.getInstance().getVoipManager();
                long time = msg.getTimeStamp();
                // The invite is queued before the age check, so it stays in voipMsgList even when
                // it is too old to handle. The caller never gets this message back.
                voipManager.voipMsgList.add(msg);
                Logger.log("111111111", "checkVoipTimeOut:mResqList.size()" + voipManager.voipMsgList.size() + " " + msg.getChatFriend());
                // Only invites from the last 60 seconds are handled
                if (60L - (AccountLoginModule.getSysTime() - time) > 0L && voipManager.isInviteExpired(time)) {
                    voipManager.addInviteMsg(msg.roomid, msg.key, time, false, msg.invitetype, msg.getChatFriend());
                }
                // Invites never reach the chat list; they only feed the VoIP manager.
                msg = null;

                break;
            }
            case 106: {

                // As with invites, the cancel is parsed from msg's content and queued in
                // voipMsgList. addCancelMsg runs with false before the history check, so live and
                // history cancels both reach the VoIP manager.
                MsgContentParser.parseVoipCancel(msg, msg.getContent());
                msg.setMsgType(msg.invitetype);
                VoipManager voipManager = CoreManager2.getInstance().getVoipManager();
                voipManager.voipMsgList.add(msg);
                Logger.log("111111111", "addCancelMsg:" + msg.key + " " + msg.getTimeStamp() + " ");
                voipManager.addCancelMsg(msg.key, msg.getTimeStamp().longValue(), false);

                // Only history cancels are shown. Roomid 0 uses string 23; otherwise invitetype 89
                // picks string 139 and any other type picks string 137. Live cancels return null.
                if (tmpmsg.isHistoryMsg) {
                    if (msg.roomid == 0) {
                        msg.setContent(CoreManager2.getInstance().getChatModule().chatHelper.getString(23));
                    } else {
                        if (msg.invitetype == 89) {
                            msg.setContent(CoreManager2.getInstance().getChatModule().chatHelper.getString(139));
                        } else {
                            msg.setContent(CoreManager2.getInstance().getChatModule().chatHelper.getString(137));
                        }
                    }

                } else
                    msg = null;

                break;
            }
            case 107: {
                // The invite is parsed into a separate InviteMsg. Its username, nickname and score
                // go to the notice module as event 43, and no chat message results.
                InviteMsg invitemsg = new InviteMsg();
                MsgContentParser.parseInviteMsg(invitemsg, msg.getContent());
                CoreManager2.getInstance().getNoticeModule().notifyMsgEvent(43, invitemsg.username, invitemsg.nickname, invitemsg.score);
                return null;
            }
            case 108: {
                // Stores the current user's name under scoreKey when an editor exists and commits
                // it. It then posts a refresh task to the red-dot manager; nothing is shown.
                ActivityModule activityModule = CoreManager2.getInstance().getActivityModule();
                if (activityModule.getEditor() != null) {
                    activityModule.editor.putString(ActivityModule.scoreKey, CoreManager2.getInstance().getAccountInfo().getUserName());
                    activityModule.editor.commit();
                }
                RedotManager redotManager = CoreManager2.getInstance().getRedotManager();
                redotManager.post(new ItemRefreshTask(redotManager));
                return null;
            }
            case 10000:
                msg.setMsgType(10000);
                // Only sources containing "autofriend:" get text. The part between the first and
                // second colon is looked up as a contact, so a source "autofriend:bob" looks up
                // "bob". If a name is found, the content becomes that name, a space and string 14,
                // and the length is taken from the raw text rather than the new content. Otherwise
                // msg keeps type 10000 with its content unchanged.
                if (!TextUtils.isEmpty(tmpmsg.strMsgSource) && tmpmsg.strMsgSource.contains("autofriend:")) {
                    String[] sourceString = tmpmsg.strMsgSource.split(":");
                    String name = ContactNameUtil.lookupContactName(sourceString[1], false);
                    if (!TextUtils.isEmpty(name)) {
                        msg.setContent(name + " " + CoreManager2.getInstance().getChatModule().chatHelper.getString(14));
                        msg.setLength(tmpmsg.strMsgText.length());
                    }
                }
                break;
            case 30000:
                // Without a GroupSystemMsg there is nothing to describe, so the message is
                // dropped.
                if (systemMsg == null) {
                    return null;
                }

                // Lists of two or more members take the branches below; otherwise mobile users are
                // listed. When neither applies, no text is built and msg is returned without a
                // type set by this method.
                if (systemMsg.getMemberCount() > 1) {
                    if (systemMsg.getMemberCount() > 3) {
                        // Only the first three names are listed
                        String message = CoreManager2.getInstance().getChatModule().chatHelper.getString(17);
                        String nameList = "";

                        for (int i = 0; i < 3; i++) {
                            GroupSystemMsgMember member = systemMsg.listMember.get(i);
                            // Each name is the member nickname unless the member is a friend, in
                            // which case ChatFileChecker.getDisplayName picks it.
                            String name = member.nickName;
                            Friend friend = CoreManager2.getInstance().getContactModule().getFriend(member.userName);
                            if (friend != null) {
                                name = ChatFileChecker.getDisplayName(friend, member.nickName);
                            }
                            if (i == 2) {
                                nameList = nameList + name;
                            } else {
                                nameList = nameList + name + ", ";
                            }
                        }
                        tmpmsg.strMsgText = String.format(message,
                                ContactNameUtil.stripBrackets(nameList),
                                systemMsg.getMemberCount() - 3);
                    } else if (systemMsg.getMemberCount() == 3) {

                        // With exactly three members, the first two names are joined. The third
                        // member's raw nickname is the second argument of string 16, without the
                        // friend lookup or stripBrackets the other names get.
                        String message = CoreManager2.getInstance().getChatModule().chatHelper.getString(16);
                        String nameList = "";
                        for (int i = 0; i < systemMsg.getMemberCount() - 1; i++) {
                            GroupSystemMsgMember member = systemMsg.listMember.get(i);
                            String name = member.nickName;
                            Friend friend = CoreManager2.getInstance().getContactModule().getFriend(member.userName);
                            if (friend != null) {
                                name = ChatFileChecker.getDisplayName(friend, member.nickName);
                            }
                            if (i == systemMsg.getMemberCount() - 2) {
                                nameList = nameList + name;
                            } else {
                                nameList = nameList + name + ", ";
                            }
                        }
                        tmpmsg.strMsgText = String.format(message,
                                ContactNameUtil.stripBrackets(nameList),
                                systemMsg.listMember.get(systemMsg.getMemberCount() - 1).nickName);
                    } else if (systemMsg.getMemberCount() == 2) {

                        // With two members, both names go into string 16 separately, each resolved
                        // through friends and stripped of brackets.
                        String message = CoreManager2.getInstance().getChatModule().chatHelper.getString(16);
                        GroupSystemMsgMember member0 = systemMsg.listMember.get(0);
                        String name0 = member0.nickName;
                        Friend friend0 = CoreManager2.getInstance().getContactModule().getFriend(member0.userName);
                        if (friend0 != null) {
                            name0 = ChatFileChecker.getDisplayName(friend0, member0.nickName);
                        }
                        GroupSystemMsgMember member1 = systemMsg.listMember.get(1);
                        String name1 = member1.nickName;
                        Friend friend1 = CoreManager2.getInstance().getContactModule().getFriend(member1.userName);
                        if (friend1 != null) {
                            name1 = ChatFileChecker.getDisplayName(friend1, name1);
                        }
                        tmpmsg.strMsgText = String.format(message,
                                ContactNameUtil.stripBrackets(name0),
                                ContactNameUtil.stripBrackets(name1));
                    } else {
                        tmpmsg.strMsgText = "";
                    }
                    // fillSystemMsg runs only for non-empty text, so an empty result leaves msg
                    // without type 10000.
                    if (!TextUtils.isEmpty(tmpmsg.strMsgText)) {
                        fillSystemMsg(msg, tmpmsg, systemMsg);
                    }

                } else if (systemMsg.getMobileUserCount() > 0) {


                    // Mobile users are joined with ", " and no separator after the last, so three
                    // users x, y, z give "x, y, z". String 32 is appended on a new line after the
                    // formatted string 31.
                    String message = CoreManager2.getInstance().getChatModule().chatHelper.getString(31);
                    String nameList = "";
                    for (int i = 0; i < systemMsg.getMobileUserCount(); i++) {
                        nameList = nameList + systemMsg.listMobileUser.get(i);
                        if (i != systemMsg.getMobileUserCount() - 1) {
                            nameList = nameList + ", ";
                        }
                    }
                    tmpmsg.strMsgText = String.format(message,
                            ContactNameUtil.stripBrackets(nameList));
                    tmpmsg.strMsgText += "\n";
                    tmpmsg.strMsgText += CoreManager2.getInstance().getChatModule().chatHelper.getString(32);
                    fillSystemMsg(msg, tmpmsg, systemMsg);
                }
                break;
            case 30001:
                // Type 30001 needs the operator's nickname for string 10; without it the message
                // is dropped.
                if (systemMsg == null || systemMsg.optNickName == null) {
                    return null;
                }

                tmpmsg.strMsgText = String.format(
                        CoreManager2.getInstance().getChatModule().chatHelper.getString(10),
                        systemMsg.optNickName);
                fillSystemMsg(msg, tmpmsg, systemMsg);
                break;
            case 30002: {
                if (systemMsg == null || systemMsg.optUserName == null) {
                    return null;
                }

                // A missing account drops the message. Otherwise string 8 with only the topic is
                // used when the operator is the current user, and string 9 with the operator's
                // nickname and the topic is used for anyone else.
                AccountInfo myAccountInfo = CoreManager2.getInstance().getAccountInfo();
                if (myAccountInfo == null) {
                    return null;
                }

                if (systemMsg.optUserName.equals(myAccountInfo.getUserName())) {
                    tmpmsg.strMsgText = String.format(
                            CoreManager2.getInstance().getChatModule().chatHelper.getString(8),
                            systemMsg.topic);
                } else {
                    tmpmsg.strMsgText = String.format(
                            CoreManager2.getInstance().getChatModule().chatHelper.getString(9),
                            systemMsg.optNickName, systemMsg.topic);
                }
                fillSystemMsg(msg, tmpmsg, systemMsg);
                break;
            }
            case 30003: {
                if (systemMsg == null || systemMsg.listMember == null || systemMsg.listMember.size() == 0) {
                    return null;
                }

                AccountInfo myAccountInfo = CoreManager2.getInstance().getAccountInfo();
                if (myAccountInfo == null) {
                    return null;
                }

                // The loop builds the raw nickname list (no friend lookup here) and also notes
                // whether the current user is among the members.
                boolean isInvitedSelf = false;
                int size = systemMsg.listMember.size();
                String menberNameList = "";
                for (int i = 0; i < size; i++) {
                    GroupSystemMsgMember member = systemMsg.listMember.get(i);
                    String name = member.nickName;
                    if (i == size - 1) {
                        menberNameList = menberNameList + name;
                    } else {
                        menberNameList = menberNameList + name + ", ";
                    }
                    if (!isInvitedSelf && myAccountInfo.getUserName().equals(member.userName)) {
                        isInvitedSelf = true;
                    }
                }
                menberNameList = ContactNameUtil.stripBrackets(menberNameList);
                // Precedence: being among the invited wins (string 7 with the operator), then
                // being the operator (string 5 with the list), and otherwise string 6 with the
                // operator and the list.
                if (isInvitedSelf) {
                    tmpmsg.strMsgText = String.format(
                            CoreManager2.getInstance().getChatModule().chatHelper.getString(7),
                            systemMsg.optNickName);
                } else if (systemMsg.optUserName != null && systemMsg.optUserName.equals(myAccountInfo.getUserName())) {
                    tmpmsg.strMsgText = String.format(
                            CoreManager2.getInstance().getChatModule().chatHelper.getString(5),
                            menberNameList);
                } else {
                    tmpmsg.strMsgText = String.format(
                            CoreManager2.getInstance().getChatModule().chatHelper.getString(6),
                            systemMsg.optNickName,
                            menberNameList);
                }
                fillSystemMsg(msg, tmpmsg, systemMsg);

                break;
            }
            case 30004: {
                if (systemMsg == null || systemMsg.listMember == null || systemMsg.listMember.size() == 0) {
                    return null;
                }

                AccountInfo accountInfo = CoreManager2.getInstance().getAccountInfo();
                if (accountInfo == null) {
                    return null;
                }

                // Builds the same raw nickname list as 30003, without friend lookup.
                int memberCount = systemMsg.listMember.size();
                String memberList = "";
                for (int i = 0; i < memberCount; i++) {
                    GroupSystemMsgMember member = systemMsg.listMember.get(i);
                    String name = member.nickName;
                    if (i == memberCount - 1) {
                        memberList = memberList + name;
                    } else {
                        memberList = memberList + name + ", ";
                    }
                }
                memberList = ContactNameUtil.stripBrackets(memberList);

                // String 11 is used when the current user is the operator, string 12 otherwise.
                // Calling equals on the account name means a null optUserName simply picks string
                // 12.
                if (accountInfo.getUserName().equals(systemMsg.optUserName)) {
                    tmpmsg.strMsgText = String.format(
                            CoreManager2.getInstance().getChatModule().chatHelper.getString(11),
                            memberList);
                } else {
                    tmpmsg.strMsgText = String.format(
                            CoreManager2.getInstance().getChatModule().chatHelper.getString(12),
                            memberList);
                }

                fillSystemMsg(msg, tmpmsg, systemMsg);
                break;
            }
            case 30005:
                // Type 30005 uses string 13 with no format arguments.
                tmpmsg.strMsgText = CoreManager2.getInstance().getChatModule().chatHelper.getString(13);
                fillSystemMsg(msg, tmpmsg, systemMsg);
                break;
            case 30006: {
                if (systemMsg == null) {
                    return null;
                }

                AccountInfo myInfo = CoreManager2.getInstance().getAccountInfo();
                if (myInfo == null) {
                    return null;
                }

                // When the current user is the operator, string 19 is shown and the group view is
                // refreshed; otherwise the text depends on whether an invitee name is present.
                if (myInfo.getUserName().equals(systemMsg.optUserName)) {
                    tmpmsg.strMsgText = CoreManager2.getInstance().getChatModule().chatHelper.getString(19);
                    CoreManager2.getInstance().getGroupModule().refreshView();
                } else {
                    if (TextUtils.isEmpty(systemMsg.inviteusername)) {
                        tmpmsg.strMsgText = String.format(
                                CoreManager2.getInstance().getChatModule().chatHelper.getString(18),
                                systemMsg.optNickName);
                    } else {
                        String text = CoreManager2.getInstance().getChatModule().chatHelper.getString(34);
                        // The group id is the part of the sender before "@"
                        String userid = tmpmsg.getStrFromUserName().split("@")[0];

                        try {
                            String nickName = CoreManager2.getInstance().getGroupModule().findGroupMemberByUserName(Long.parseLong(userid), systemMsg.inviteusername, true).getNickName();
                            tmpmsg.strMsgText = String.format(
                                    text,
                                    systemMsg.optNickName,
                                    nickName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }

                    }
                }
                fillSystemMsg(msg, tmpmsg, systemMsg);
                break;
            }
            case 30007: {
                if (systemMsg == null) {
                    return null;
                }

                TempGroupMember createTempGroupMember = new TempGroupMember();
                // The creator name comes from parsing the original text into a TempGroupMember, so
                // the text must be read before string 20 replaces it.
                MsgContentParser.parseCreateTempGroup(tmpmsg.strMsgText, createTempGroupMember);
                tmpmsg.strMsgText = String.format(
                        CoreManager2.getInstance().getChatModule().chatHelper.getString(20),
                        ContactNameUtil.stripBrackets(createTempGroupMember.opt));
                fillSystemMsg(msg, tmpmsg, systemMsg);
                break;
            }
            case 30008: {
                if (systemMsg == null) {
                    return null;
                }

                TempGroupMember skipTempGroupMember = new TempGroupMember();
                MsgContentParser.parseSkipTempGroup(tmpmsg.strMsgText, skipTempGroupMember);

                // The parsed data only goes to the group module's listeners, with 30008 as the
                // code. No chat message results from it.
                CoreManager2.getInstance().getGroupModule().notifyTempGroupMember(30008, skipTempGroupMember);

                msg = null;
                break;
            }
            case 30009: {
                if (systemMsg == null) {
                    return null;
                }

                AccountInfo myAccount = CoreManager2.getInstance().getAccountInfo();
                if (myAccount == null) {
                    return null;
                }

                // Same self-or-other split as 30006 but without the refresh: string 19 for the
                // current user, and string 21 with the operator's nickname otherwise.
                if (myAccount.getUserName().equals(systemMsg.optUserName)) {
                    tmpmsg.strMsgText = CoreManager2.getInstance().getChatModule().chatHelper.getString(19);
                } else {
                    tmpmsg.strMsgText = String.format(
                            CoreManager2.getInstance().getChatModule().chatHelper.getString(21),
                            ContactNameUtil.stripBrackets(systemMsg.optNickName));
                }
                fillSystemMsg(msg, tmpmsg, systemMsg);
                break;
            }
            case 30010: {
                if (systemMsg == null) {
                    return null;
                }
                String sucTxt = CoreManager2.getInstance().getChatModule().chatHelper.getString(33);
                AccountInfo selfInfo = CoreManager2.getInstance().getAccountInfo();
                String oldName;
                String newName;
                // The old name is the current user's own nickname, else a friend's name, else the
                // raw inviteusername. The new name is always optNickName.
                if (selfInfo.getUserName().equals(systemMsg.inviteusername)) {
                    oldName = selfInfo.getNickName();
                } else {
                    Friend friend = CoreManager2.getInstance().getContactModule().getFriend(systemMsg.inviteusername);
                    if (friend != null) {
                        oldName = ChatFileChecker.getFriendName(friend);
                    } else {
                        oldName = systemMsg.inviteusername;
                    }
                }
                newName = systemMsg.optNickName;
                tmpmsg.strMsgText = String.format(
                        sucTxt,
                        ContactNameUtil.stripBrackets(oldName),
                        ContactNameUtil.stripBrackets(newName));
                fillSystemMsg(msg, tmpmsg, systemMsg);

                // The statistics event fires only after the text is built, so messages dropped by
                // the null check are not counted.
                StatisticsAgent.getInstance().onEvent("01001006");

                break;
            }
            default:
                // Any other wire type is dropped, and the caller sees null just as for the control
                // types.
                msg = null;
                break;
        }

        return msg;
    }

    /**
     * Turns the message into a system message carrying the text of {@code msg}.
     */
    private static void fillSystemMsg(ChatMsg chatMsg, AddMsg msg, GroupSystemMsg systemMsg) {
        // The display name is the operator's nickname unless the operator is a friend with a
        // non-empty remark, in which case the remark is used.
        String displayName = systemMsg.optNickName;
        if (!TextUtils.isEmpty(systemMsg.optUserName)) {
            Friend friend = CoreManager2.getInstance().getContactModule().getFriend(systemMsg.optUserName);
            if (friend != null && friend.getRemark() != null && friend.getRemark().length() > 0) {
                displayName = friend.getRemark();
            }
        }

        chatMsg.setGroupMemberName(systemMsg.optUserName);
        chatMsg.setGroupMemberDisplayName(displayName);
        chatMsg.setMsgType(10000);
        chatMsg.setContent(msg.strMsgText);
        // Length is the character count of the composed text.
        chatMsg.setLength(msg.strMsgText.length());

        // The source AddMsg is retyped to 10000 as well, so after convertMsg returns the caller
        // sees both records as system messages.
        msg.iMsgType = 10000;
    }

    public static ChatMsg createChatMsg(String clientmsgid, long timeStamp, int msgType, String toUserName, String content, String filePath, boolean isSend0) {
        // Delegates with 0 as the value stored in the reserved int field.
        return createChatMsg(clientmsgid, timeStamp, msgType, toUserName,
                content, filePath, isSend0, 0);
    }

    public static ChatMsg createChatMsg(String clientmsgid, long timeStamp, int msgType, String toUserName, String content, String filePath, boolean isSend0, int showStatus) {
        ChatMsg msg = new ChatMsg();
        msg.setClientMsgID(clientmsgid);
        msg.setChatFriend(toUserName);
        msg.setTimeStamp(timeStamp);
        msg.setMsgType(msgType);
        msg.setContent(content);
        msg.setFilePath(filePath);
        // Created messages always start with show status 2 and status 11, unlike the status 1
        // given to received ones.
        msg.setShowStatus(2);

        msg.setStatus(11);

        // The isSend0 flag is stored through setSecret.
        msg.setSecret(isSend0);

        // The showStatus argument does not reach setShowStatus; it is kept in the reserved int
        // field while the show status stays 2.
        msg.setResereInt1(showStatus);
        return msg;
    }

}
