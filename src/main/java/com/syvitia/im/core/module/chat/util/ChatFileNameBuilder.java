package com.syvitia.im.core.module.chat.util;

import android.content.Context;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.utils.DateUtils;
import com.syvitia.utils.FileUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Message ids, table names, status codes and media paths of chat messages, under the names the
 * modules and screens of the CoreManager2 side call. The work is done by ChatMsgUtils.
 */
public final class ChatFileNameBuilder {

    /**
     * Client message id "type#myUserName#chatFriend#time".
     */
    public static String buildClientMsgId(String type, String myUserName, String chatFriend, long time) {
        return ChatMsgUtils.buildMsgKey(type, myUserName, chatFriend, time);
    }

    public static String buildClientId(String type, String myUserName, String chatFriend, long time) {
        return ChatMsgUtils.buildMsgKey(type, myUserName, chatFriend, time);
    }

    public static String buildMsgId(String type, String myUserName, String chatFriend, long time) {
        return ChatMsgUtils.buildMsgKey(type, myUserName, chatFriend, time);
    }

    /**
     * A local media id (for example of a recorded video), built like a client message id.
     */
    public static String build(String type, String myUserName, String chatFriend, long time) {
        return ChatMsgUtils.buildMsgKey(type, myUserName, chatFriend, time);
    }

    public static String createMsgJson(String type, String myUserName, String chatFriend, long time) {
        return ChatMsgUtils.buildMsgKey(type, myUserName, chatFriend, time);
    }

    /**
     * The chat friend encoded in a client message id.
     */
    public static String parseChatFriend(String clientMsgId) {
        return ChatMsgUtils.getFriendFromKey(clientMsgId);
    }

    public static String getChatFriend(String clientMsgId) {
        return ChatMsgUtils.getFriendFromKey(clientMsgId);
    }

    /**
     * The other side of a client message id, whichever side sent it.
     */
    public static String getFriendFromClientId(String clientMsgId) {
        return ChatMsgUtils.getPeerFromKey(clientMsgId);
    }

    /**
     * Name of the message table of one chat.
     */
    public static String getTableName(String chatFriend) {
        return ChatMsgUtils.getChatMsgKey(chatFriend);
    }

    public static String buildName(String chatFriend) {
        return ChatMsgUtils.getChatMsgKey(chatFriend);
    }

    /**
     * Message status for a native result code.
     */
    public static int toMsgStatus(int code, boolean isSystemMsg) {
        return ChatMsgUtils.mapMsgType(code, isSystemMsg);
    }

    public static int toSendStatus(int code, boolean isSystemMsg) {
        return ChatMsgUtils.mapMsgType(code, isSystemMsg);
    }

    public static int getStatusFromCode(int code, boolean isSystemMsg) {
        return ChatMsgUtils.mapMsgType(code, isSystemMsg);
    }

    /**
     * 2 for a group chat, 1 for any other.
     */
    public static int getChatType(ChatMsg msg) {
        return ChatGroupUtils.isGroupId(msg.getChatFriend()) ? 2 : 1;
    }

    /**
     * The msg node of a P2P status message.
     */
    public static String buildP2PValue(String content, String clientMsgId, int type) {
        return ChatMsgUtils.buildMsgXml(content, clientMsgId, type);
    }

    public static String createMsgStatusJson(String content, String clientMsgId, int type) {
        return ChatMsgUtils.buildMsgXml(content, clientMsgId, type);
    }

    /**
     * type, content and clientmsgid of a P2P status message, or null.
     */
    public static String[] splitP2PContent(String msgXml) {
        return ChatMsgUtils.parseMsgXml(msgXml);
    }

    public static String[] getMsgTypeFromClientId(String msgXml) {
        return ChatMsgUtils.parseMsgXml(msgXml);
    }

    /**
     * The mentioned members of a group text, as stored in its file path.
     */
    public static String buildMentionedInfo(List<GroupMemberInfo> members) {
        return ChatMsgUtils.joinGroupMembers(members);
    }

    public static void saveFilePath(ChatMsg msg, String mentioned) {
        ChatMsgUtils.setAtUsers(msg, mentioned);
    }

    public static void fillFileInfo(ChatMsg msg, String mentioned) {
        ChatMsgUtils.setAtUsers(msg, mentioned);
    }

    public static boolean isValidDuration(int jumpType) {
        return ChatMsgUtils.isSystemMsgType(jumpType);
    }

    public static boolean isSpecialDuration(int jumpType) {
        return ChatMsgUtils.isSystemMsgType(jumpType);
    }

    /**
     * Gives the message the friend's nickname as display name.
     */
    public static void prepareMsg(String chatFriend, ChatMsg msg) {
        ChatMsgUtils.setChatFriendDisplayName(chatFriend, msg);
    }

    public static String formatTime(Calendar calendar, Context context) {
        return DateUtils.formatTime(calendar, context);
    }

    /**
     * Direction 1 marks a received message.
     */
    public static boolean isIncoming(ChatMsg msg) {
        return msg.getChatDirection() == 1;
    }

    /**
     * A received message not yet read (any status but 5, which marks it read).
     */
    public static boolean isUnread(ChatMsg msg) {
        return ChatMsgUtils.isOutgoingNotFailed(msg);
    }

    /**
     * A received message keeps the server's URL as it is; a sent one holds its upload result.
     */
    public static boolean isDirectUrl(ChatMsg msg) {
        return msg.getChatDirection() == 1;
    }

    public static boolean isFileExists(ChatMsg msg) {
        return FileUtils.fileExists(msg.getFilePath());
    }

    public static String getImagePath(ChatMsg msg) {
        return ChatMsgUtils.getDisplayUrl(msg);
    }

    public static String getFilePath(ChatMsg msg) {
        return ChatMsgUtils.getDisplayUrl(msg);
    }

    public static String getFilePath(ChatMsg msg, boolean isSmall) {
        return ChatMsgUtils.getMediaUrl(msg, isSmall);
    }

    public static String getThumbPath(ChatMsg msg) {
        return ChatMsgUtils.getMediaUrl(msg, true);
    }
}
