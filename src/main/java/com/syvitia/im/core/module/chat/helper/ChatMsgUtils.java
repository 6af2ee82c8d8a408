/*
 * Static helpers for chat messages. They build and split the '#'-joined message keys and convert a
 * media reference to and from a one-element msg XML string. They also choose which path, URL or
 * text a message should display, classify numeric message types, and pack or unpack the
 * "\r"-separated user-name/nickname lists used for mentions and group members. No state is kept
 * beyond a constant key prefix. Several methods read the current account or friend records through
 * ImCoreProvider, so they need an initialised core.
 */
package com.syvitia.im.core.module.chat.helper;

import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.model.SendMsgMedia;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.xml.XmlMsgParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class ChatMsgUtils {

    /**
     * Prefix for every key built by getChatMsgKey.
     */
    private static String msgPrefix = "CHAT_MSG_";

    /**
     * 构建消息Key
     */
    public static String buildMsgKey(String MyUserName, String FriendUserName, String receive, long newMsgId) {
        // Joins the four parts with '#' in argument order, so ("a", "b", "c", 5) gives "a#b#c#5".
        // The split methods below need exactly four parts, so a part that itself contains '#'
        // makes them return null.
        String talker = MyUserName + "#";
        talker = talker + FriendUserName + "#";
        talker = talker + receive + "#";
        talker = talker + newMsgId;
        return talker;

    }

    /**
     * Returns the third part, the receive value given to buildMsgKey, so "a#b#c#5" gives "c".
     * Returns null when the key is empty or does not split into exactly four parts.
     */
    public static String getFriendFromKey(String msgKey) {
        String friendName = null;
        if (!TextUtils.isEmpty(msgKey)) {
            String coloums[] = msgKey.split("#");
            if (coloums != null && 4 == coloums.length) {
                friendName = coloums[2];
            }
        }
        return friendName;
    }

    /**
     * 从MsgKey中获取好友名称
     */
    public static String getPeerFromKey(String msgKey) {
        // Uses the second part unless the third part differs from the current account's user name,
        // in which case the third part is returned. With account "me", "me#x#me#5" gives "x" and
        // "me#x#y#5" gives "y". Returns null with no account, an empty key or a key without four
        // parts.
        String peer = null;
        AccountInfo accountInfo = ImCoreProvider.getInstance().getCurrentAccount();
        if (accountInfo == null || TextUtils.isEmpty(msgKey)) {
            return peer;
        }
        String coloums[] = msgKey.split("#");
        if (coloums != null && 4 == coloums.length) {
            peer = coloums[1];
            String sender = coloums[2];
            String owner = accountInfo.getUserName();
            if (!owner.equals(sender)) {
                peer = sender;
            }
        }
        return peer;
    }

    /**
     * Maps the raw type first: 0 gives 12, -33 gives 14, 103, -65535 and -65534 give 15, and
     * anything else gives 13.
     */
    public static int mapMsgType(int msgType, boolean isSystemMsg) {
        int newMsgType = 0;
        switch (msgType) {
            case 0:
                newMsgType = 12;
                break;
            case -33:
                newMsgType = 14;
                break;
            case 103:
            case -65535:
            case -65534:
                newMsgType = 15;
                break;
            default:
                newMsgType = 13;
                break;
        }
        // For non-system messages every type except 0 collapses to 13, so (103, true) gives 15 but
        // (103, false) gives 13, while (0, false) still gives 12.
        if (!isSystemMsg && msgType != 0) {
            return 13;
        }
        return newMsgType;
    }

    /**
     * 构建消息XML
     */
    public static String buildMsgXml(String url, String clientMsgId, int type) {
        // Writes a single msg element with type, content and clientmsgid attributes, which
        // parseMsgXml reads back in that order. If serialization throws, the error is only printed
        // and null is returned.
        XmlSerializer msgSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String xml = null;
        try {
            msgSerializer.setOutput(writer);
            msgSerializer.startDocument("UTF-8", false);
            msgSerializer.startTag("", "msg");
            msgSerializer.attribute("", "type", String.valueOf(type));
            msgSerializer.attribute("", "content", url);
            msgSerializer.attribute("", "clientmsgid", clientMsgId);
            msgSerializer.endTag("", "msg");
            msgSerializer.endDocument();
            xml = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // startDocument emits an XML declaration, so everything before "<msg" is cut and the
        // result starts with the element itself.
        if (!TextUtils.isEmpty(xml)) {
            int len = xml.indexOf("<msg");
            if (len >= 0) {
                xml = xml.substring(len);
            }
        }
        return xml;
    }

    /**
     * 解析消息XML，返回 type、content、clientmsgid
     */
    public static String[] parseMsgXml(String msgXml) {
        // Returns {type, content, clientmsgid} from a msg element matched case-insensitively, with
        // null for any absent attribute. Returns null for empty input, when no msg element
        // appears, or when parsing fails before one is reached. A later msg element overwrites an
        // earlier one, and exceptions are printed rather than thrown.
        String[] result = null;
        if (!TextUtils.isEmpty(msgXml)) {
            InputStream inputStream = new ByteArrayInputStream(msgXml.getBytes());
            try {
                XmlMsgParser parser = new XmlMsgParser();
                parser.setInput(inputStream, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if (name.equalsIgnoreCase("msg")) {
                                try {
                                    String type = parser.getAttributeValue("", "type");
                                    String content = parser.getAttributeValue("", "content");
                                    String msgKey = parser.getAttributeValue("", "clientmsgid");
                                    result = new String[]{type, content, msgKey};
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                inputStream.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    public static void setChatFriendDisplayName(String chatFriendDisplayName, ChatMsg chatMsg) {
        // An empty name leaves the message untouched. Otherwise the friend's stored nickname,
        // looked up by chat friend, wins and the given name is only the fallback.
        if (TextUtils.isEmpty(chatFriendDisplayName)) {
            return;
        }
        Friend friend = ImCoreProvider.getInstance().getFriendModule().getFriend(chatMsg.getChatFriend());
        if (friend != null && !TextUtils.isEmpty(friend.getNickName())) {
            chatMsg.mChatFriendDisplayName = friend.getNickName();
        } else {
            chatMsg.mChatFriendDisplayName = chatFriendDisplayName;
        }

    }

    public static void setRecentAtUsers(RecentMsg recentMsg, String atUsers) {
        if (TextUtils.isEmpty(atUsers)) {
            recentMsg.atUserName = null;
            recentMsg.atNickName = null;
        } else {
            // Fields alternate user name and nickname. The -1 limit keeps trailing empty fields,
            // so an empty last nickname still counts toward the even total. "u1\rn1\ru2\rn2" gives
            // names [u1, u2] and nicknames [n1, n2], while an odd count such as "u1\rn1\ru2"
            // leaves both arrays as they were.
            String[] users = atUsers.split("\r", -1);
            if (users != null && users.length != 0 && users.length % 2 == 0) {
                recentMsg.atUserName = new String[users.length / 2];
                recentMsg.atNickName = new String[users.length / 2];
                for (int i = 0; i < users.length; i++) {
                    if (i % 2 == 0) {
                        recentMsg.atUserName[i / 2] = users[i];
                    } else {
                        recentMsg.atNickName[i / 2] = users[i];
                    }
                }
            }
        }
    }

    /**
     * Same pairing rules as setRecentAtUsers, applied to the ChatMsg's arrays.
     */
    public static void setAtUsers(ChatMsg chatMsg, String atUsers) {
        if (TextUtils.isEmpty(atUsers)) {
            chatMsg.atUserName = null;
            chatMsg.atNickName = null;
        } else {
            String[] users = atUsers.split("\r", -1);
            if (users != null && users.length != 0 && users.length % 2 == 0) {
                chatMsg.atUserName = new String[users.length / 2];
                chatMsg.atNickName = new String[users.length / 2];
                for (int i = 0; i < users.length; i++) {
                    if (i % 2 == 0) {
                        chatMsg.atUserName[i / 2] = users[i];
                    } else {
                        chatMsg.atNickName[i / 2] = users[i];
                    }
                }
            }
        }
    }


    /**
     * @Title: joinGroupMembers
     * @Description: 拼接群成员
     */
    public static String joinGroupMembers(List<GroupMemberInfo> groupUsers) {
        // Produces the format the two at-user setters parse: name, "\r", nickname per member, with
        // "\r" only between members. Two members therefore give "u1\rn1\ru2\rn2". A null or empty
        // list gives "", and a null nickname is appended as the text "null".
        int count = groupUsers == null ? 0 : groupUsers.size();
        String memberList = "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            GroupMemberInfo groupMemberInfo = groupUsers.get(i);
            String nickName = groupMemberInfo.getNickName();
            sb.append(groupMemberInfo.getUserName());
            sb.append("\r");
            sb.append(nickName);
            if (i != count - 1) {
                sb.append("\r");
            }
        }
        memberList = sb.toString();
        return memberList;
    }

    /**
     * 获得文件或文本内容
     */
    public static String getFileOrContent(final ChatMsg msgUI) {
        // A non-null path wins even when it is empty; only a null path falls back to the content.
        if (msgUI.getFilePath() != null)
            return msgUI.getFilePath();
        else
            return msgUI.getContent();
    }

    /**
     * 获取用于显示的图片地址
     */
    public static String getDisplayUrl(final ChatMsg msgUI) {
        if (!TextUtils.isEmpty(msgUI.getMd5()) && (FileUtils.fileExists(msgUI.getMd5()) || msgUI.getMd5().startsWith("http://"))) {
            return msgUI.getMd5();
        }
        if (!TextUtils.isEmpty(msgUI.getFilePath())) {
            // For a remote path whose width and height ImageUtil.isLargeImage reports as large,
            // the URL is returned instead, unless the URL is empty.
            if (msgUI.getFilePath().startsWith("http://") && ImageUtil.isLargeImage(msgUI.getWidth(), msgUI.getHeight())) {
                return TextUtils.isEmpty(msgUI.getUrl()) == true ? msgUI.getFilePath() : msgUI.getUrl();
            }
            // A local path that fails the existence check falls back to the content, or to the URL
            // when the content is empty.
            if (!msgUI.getFilePath().startsWith("http://") && !FileUtils.fileExists(msgUI.getFilePath())) {
                if (!TextUtils.isEmpty(msgUI.getContent())) {
                    return msgUI.getContent();
                } else {
                    return msgUI.getUrl();
                }
            }
            return msgUI.getFilePath();
        }
        return msgUI.getUrl();
    }

    /**
     * 是否是自己发送的消息
     */
    public static boolean isOutgoing(final ChatMsg msgUI) {
        return msgUI.getChatDirection() == 1;
    }

    public static boolean isOutgoingNotFailed(final ChatMsg msgUI) {
        // Requires direction 1 and any status other than 5.
        return (msgUI.getStatus() != 5) && isOutgoing(msgUI);
    }

    /**
     * 是否系统消息类型
     */
    public static boolean isSystemMsgType(final int type) {
        // Returns true exactly for 100 through 131 and 1000 through 1004. Every other value,
        // including 0 and the negative types in mapMsgType, gives false.
        switch (type) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
            case 131:
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
                return true;
        }
        return false;
    }

    /**
     * 获取消息URL
     */
    public static String getMediaUrl(ChatMsg msg, boolean isSmall) {
        String result = null;
        // The URL field may hold a SendMsgMedia JSON object, and text that fails to parse is
        // returned unchanged. From a parsed object the thumbnail is chosen when isSmall is set and
        // it is non-empty, otherwise the non-empty media URL. The result is null if neither
        // applies or the field is empty.
        if (!TextUtils.isEmpty(msg.getUrl())) {
            SendMsgMedia sendMsgMedia = null;
            try {
                sendMsgMedia = new Gson().fromJson(msg.getUrl(), SendMsgMedia.class);
            } catch (JsonSyntaxException e) {
                return msg.getUrl();
            }
            if (sendMsgMedia != null) {
                if (!TextUtils.isEmpty(sendMsgMedia.thumburl) && isSmall) {
                    result = sendMsgMedia.thumburl;
                } else if (!TextUtils.isEmpty(sendMsgMedia.mediaurl)) {
                    result = sendMsgMedia.mediaurl;
                }
            }
        }
        return result;
    }

    public static String getChatMsgKey(String userName) {
        ImCoreProvider.getInstance().getUserId();
        String chatMsgKey;
        // For group ids every '@' becomes '_', so a group id "a@b" gives "CHAT_MSG_a_b". Other
        // names are appended unchanged.
        if (ChatGroupUtils.isGroupId(userName)) {
            chatMsgKey = msgPrefix + userName.replace("@", "_");
        } else {
            chatMsgKey = msgPrefix + userName;
        }
        return chatMsgKey;
    }

}
