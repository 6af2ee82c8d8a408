/*
 * Static pass-throughs to ChatXmlUtil for the XML bodies of messages. Some return a parsed object
 * (SendMsgMedia, MsgReceipt, RevokeMessage, a string or an array), while others fill a ChatMsg,
 * InviteMsg, MsgAuthorXml or TempGroupMember that the caller passes in. Nothing is kept between
 * calls. The argument order is not uniform: parseFromAddMsgExtInfo and the two temp-group parsers
 * take the XML first, and the other fillers take the target first.
 */
package com.syvitia.im.core.module.chat.util;

import com.syvitia.android.im.msg.MsgAuthorXml;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.chat.helper.ChatXmlUtil;
import com.syvitia.im.core.module.chat.model.InviteMsg;
import com.syvitia.im.core.module.chat.model.MsgReceipt;
import com.syvitia.im.core.module.chat.model.RevokeMessage;
import com.syvitia.im.core.module.chat.model.SendMsgMedia;
import com.syvitia.im.core.module.contact.model.TempGroupMember;

import java.util.List;

/**
 * Reads and writes the XML bodies of chat messages, under the names the modules and screens of the
 * CoreManager2 side call. The work is done by ChatXmlUtil.
 */
public final class MsgContentParser {

    /**
     * Media attributes of a received picture, voice or video.
     */
    public static void parseFromAddMsgExtInfo(String xml, ChatMsg msg) {
        ChatXmlUtil.parseMediaMsg(xml, msg);
    }

    public static SendMsgMedia parseSendMsgMedia(String xml) {
        // Returns the parsed media rather than filling a message, unlike parseFromAddMsgExtInfo.
        return ChatXmlUtil.parseSendMsgMedia(xml);
    }

    public static MsgReceipt parseReceipt(String xml) {
        return ChatXmlUtil.parseMsgReceipt(xml);
    }

    public static RevokeMessage parseRevoke(String xml) {
        return ChatXmlUtil.parseRevokeMessage(xml);
    }

    public static void parseAuthorXml(MsgAuthorXml authorXml, String xml) {
        // Fills the caller's author object; note the target comes first, the reverse of
        // parseFromAddMsgExtInfo.
        ChatXmlUtil.parseAuthorXml(authorXml, xml);
    }

    /**
     * Title, text and jump of a system message with a link.
     */
    public static void parseLinkText(ChatMsg msg, String xml) {
        ChatXmlUtil.parseSystemMsg(msg, xml);
    }

    /**
     * The body of a personal card message.
     */
    public static String buildCardContent(ChatMsg msg) {
        return ChatXmlUtil.createPersonalCard(msg);
    }

    public static void parsePersonalCard(ChatMsg msg, String xml) {
        ChatXmlUtil.parseFriendCardMsg(msg, xml);
    }

    public static void parseShareUrl(ChatMsg msg, String xml) {
        // Goes through parseFriendCardMsg exactly as parsePersonalCard does, so both fill the
        // message the same way.
        ChatXmlUtil.parseFriendCardMsg(msg, xml);
    }

    /**
     * A group text with the members it mentions.
     */
    public static String buildTextContent(String text, List<GroupMemberInfo> mentioned) {
        return ChatXmlUtil.buildGroupMemberXml(text, mentioned);
    }

    /**
     * The text and the mentioned members of a group text.
     */
    public static String[] parseFileContent(String xml) {
        return ChatXmlUtil.parseGroupMemberXml(xml);
    }

    public static void parseInviteMsg(InviteMsg inviteMsg, String xml) {
        ChatXmlUtil.parseInviteMsg(inviteMsg, xml);
    }

    public static void parseVoipInvite(ChatMsg msg, String xml) {
        ChatXmlUtil.parseVoipInviteMsg(msg, xml);
    }

    public static void parseVoipCancel(ChatMsg msg, String xml) {
        ChatXmlUtil.parseVoipCancelInviteMsg(msg, xml);
    }

    public static void parseCreateTempGroup(String xml, TempGroupMember member) {
        // Uses parseTempGroupMemberSimple, while parseSkipTempGroup below uses
        // parseTempGroupMember. Both fill the member the caller passes in.
        ChatXmlUtil.parseTempGroupMemberSimple(xml, member);
    }

    public static void parseSkipTempGroup(String xml, TempGroupMember member) {
        ChatXmlUtil.parseTempGroupMember(xml, member);
    }
}
