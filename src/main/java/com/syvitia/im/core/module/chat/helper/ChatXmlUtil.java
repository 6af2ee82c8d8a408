/*
 * Converts XML chat payloads into the app's model objects, and builds two kinds of XML in the
 * other direction. Each parser feeds the string into an XmlMsgParser pull loop and acts only on
 * START_TAG events with one chosen tag name. It copies that tag's attributes, or the text of its
 * child elements, onto a passed-in or newly created object. Many ChatMsg fields carry values
 * unrelated to their names (a friend card keeps its user id in content and age in seq), so writer
 * and reader must agree on the mapping. buildGroupMemberXml and createPersonalCard produce XML
 * that parseGroupMemberXml and parseFriendCardMsg read back. No method throws to its caller;
 * failures are printed or logged, and the target keeps whatever was filled before the failure.
 */
package com.syvitia.im.core.module.chat.helper;

import android.text.TextUtils;
import android.util.Xml;
import android.util.Base64;

import com.syvitia.android.im.msg.MsgAuthorXml;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.chat.model.InviteMsg;
import com.syvitia.im.core.module.chat.model.MsgReceipt;
import com.syvitia.im.core.module.chat.model.RevokeMessage;
import com.syvitia.im.core.module.chat.model.SendMsgMedia;
import com.syvitia.im.core.module.contact.model.TempGroupMember;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.xml.XmlMsgParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds no fields; every method keeps its parser, writer and partial results in locals, so one
 * call cannot affect another.
 */
public final class ChatXmlUtil {

    /**
     * Fills a ChatMsg from the attributes of a system tag, reusing generic ChatMsg fields. text
     * goes to content, ExtenalUrl to url, ImgUrl to filePath, JumpPage to destroyDuration and
     * LinkFlag to width, and the three jump values are joined into md5. Null or empty XML returns
     * with tMsg untouched.
     */
    public static void parseSystemMsg(ChatMsg tMsg, String xmlStr){
        if (TextUtils.isEmpty(xmlStr)) {
            return;
        }
        InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            // Walks pull events until END_DOCUMENT; only START_TAG does any work, and every other
            // event just advances with next().
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        // Names match case-insensitively, so System or SYSTEM also count; if
                        // several system tags appear, the last one's attributes overwrite the
                        // earlier ones.
                        if (!TextUtils.isEmpty(name)
                                && name.equalsIgnoreCase("system")) {

                            String text       = parser.getAttributeValue("", "text");
                            String imgUrl     = parser.getAttributeValue("", "ImgUrl");
                            String externUrl  = parser.getAttributeValue("", "ExtenalUrl");
                            String jumpPage   = parser.getAttributeValue("", "JumpPage");
                            String jumpParam1 = parser.getAttributeValue("", "JumpParam1");
                            String jumpParam2 = parser.getAttributeValue("", "JumpParam2");
                            String moreText   = parser.getAttributeValue("", "MoreText");
                            String linkFlag   = parser.getAttributeValue("", "LinkFlag");

                            tMsg.setContent(text);
                            // Missing attributes are concatenated as the text null. For example,
                            // JumpParam1="a", no JumpParam2 and MoreText="m" give "a|||null|||m".
                            tMsg.setMd5(jumpParam1 + "|||" + jumpParam2 + "|||" + moreText);
                            tMsg.setUrl(externUrl);
                            tMsg.setFilePath(imgUrl);
                            // Integer.parseInt throws NumberFormatException for a null or
                            // non-numeric JumpPage, so a missing JumpPage stores -1 instead of
                            // ending the parse.
                            try {
                                tMsg.setDestroyDuration(Integer.parseInt(jumpPage));
                            } catch (Throwable e) {
                                tMsg.setDestroyDuration(-1);
                            }
                            // A missing or empty LinkFlag leaves width as it was; one that is
                            // present but non-numeric resets width to 0.
                            if (!TextUtils.isEmpty(linkFlag)) {
                                try {
                                    tMsg.setWidth(Integer.parseInt(linkFlag));
                                } catch (Throwable e) {
                                    tMsg.setWidth(0);
                                }
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            // Only reached on success; ByteArrayInputStream.close has no effect, so skipping it
            // after an exception holds nothing open.
            inputStream.close();
        } catch(Throwable e) {
            e.printStackTrace();
            AppLogger.errorLink(e.getMessage());
        }
    }

    /**
     * Reads the same system tag attributes as parseSystemMsg, plus title, straight into the
     * like-named public fields of MsgAuthorXml rather than packing them into ChatMsg fields. A
     * null tXml or empty XML returns with nothing changed.
     */
    public static void parseAuthorXml(MsgAuthorXml tXml, String xmlStr){
        if(tXml == null){
            return;
        }
        if (TextUtils.isEmpty(xmlStr)) {
            return;
        }
        InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (!TextUtils.isEmpty(name)
                                && name.equalsIgnoreCase("system")) {
                            String title      = parser.getAttributeValue("", "title");
                            String text       = parser.getAttributeValue("", "text");
                            String imgUrl     = parser.getAttributeValue("", "ImgUrl");
                            String externUrl  = parser.getAttributeValue("", "ExtenalUrl");
                            String jumpPage   = parser.getAttributeValue("", "JumpPage");
                            String jumpParam1 = parser.getAttributeValue("", "JumpParam1");
                            String jumpParam2 = parser.getAttributeValue("", "JumpParam2");
                            String moreText   = parser.getAttributeValue("", "MoreText");
                            String linkFlag   = parser.getAttributeValue("", "LinkFlag");

                            tXml.title        = title;
                            tXml.text         = text;
                            tXml.ImgUrl       = imgUrl;
                            tXml.JumpPage     = jumpPage;
                            tXml.JumpParam1   = jumpParam1;
                            tXml.JumpParam2   = jumpParam2;
                            tXml.ExtenalUrl   = externUrl;
                            // A missing LinkFlag becomes 0; otherwise the value is parsed as a
                            // decimal int, for example "1" gives 1.
                            tXml.LinkFlag     = (linkFlag == null ? 0 : Integer.parseInt(linkFlag));
                            tXml.MoreText     = moreText;
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch(Throwable e) {
            e.printStackTrace();
            AppLogger.errorLink(e.getMessage());
        }
    }

    /**
     * Returns a SendMsgMedia holding the mediaurl, thumburl and orgurl attributes of an info tag.
     * The result is null for null or empty input, and an object with null fields when no info tag
     * exists. After a parse error it holds whatever was filled before the error.
     */
    public static SendMsgMedia parseSendMsgMedia(String xmlStr) {
        SendMsgMedia media = null;
        if (TextUtils.isEmpty(xmlStr)) {
            return media;
        }
        InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Created on START_DOCUMENT, the event the loop sees first, so the object
                        // exists before any info tag writes to it.
                        media = new SendMsgMedia();
                        break;
                    case XmlPullParser.START_TAG: {
                        // Matched case-insensitively; with several info tags, the last one's URLs
                        // win.
                        if (parser.getName().equalsIgnoreCase("info")) {
                            media.mediaurl = parser.getAttributeValue("", "mediaurl");
                            media.thumburl = parser.getAttributeValue("", "thumburl");
                            media.orgurl = parser.getAttributeValue("", "orgurl");
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return media;
    }

    /**
     * Reads a receipt tag into a MsgReceipt: the sender and receiver names, plus the message id
     * range from beginmsgid to endmsgid as ints. Returns null for null or empty input, and an
     * empty receipt when no receipt tag appears.
     */
    public static MsgReceipt parseMsgReceipt(String xmlContent) {
        MsgReceipt receipt = null;
        if (TextUtils.isEmpty(xmlContent)) {
            return receipt;
        }
        InputStream inputStream = new ByteArrayInputStream(xmlContent.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Made before any START_TAG arrives, since the loop starts on
                        // START_DOCUMENT; the receipt branch below writes into it without a null
                        // check.
                        receipt = new MsgReceipt();
                        break;
                    case XmlPullParser.START_TAG: {
                        if (parser.getName().equalsIgnoreCase("receipt")) {
                            receipt.fromUserName = parser.getAttributeValue("", "fromusername");
                            receipt.toUserName = parser.getAttributeValue("", "tousername");
                            String beginmsgid = parser.getAttributeValue("", "beginmsgid");
                            String endmsgid = parser.getAttributeValue("", "endmsgid");

                            // Empty or missing ids become 0, so beginmsgid="120" with no endmsgid
                            // gives BeginMsgId 120 and EndMsgId 0. A non-numeric id throws; the
                            // outer catch prints it, and the receipt is returned with the names
                            // already set.
                            receipt.BeginMsgId = TextUtils.isEmpty(beginmsgid) ? 0 : Integer.valueOf(beginmsgid).intValue();
                            receipt.EndMsgId   = TextUtils.isEmpty(endmsgid  ) ? 0 : Integer.valueOf(endmsgid).intValue();
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return receipt;
    }
    /**
     * Builds a RevokeMessage from a recall tag. uin becomes userId and client_msgid becomes
     * clientMsgId. nick is Base64-decoded into nickName, and msgid is parsed into serverMsgId.
     * Returns null for null or empty input.
     */
    public static RevokeMessage parseRevokeMessage(String xml) {
        RevokeMessage revokeMsg = null;
        if (TextUtils.isEmpty(xml)) {
            return revokeMsg;
        }
        InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Created at START_DOCUMENT so the recall branch always has an object to
                        // fill.
                        revokeMsg = new RevokeMessage();
                        break;
                    case XmlPullParser.START_TAG: {
                        if (parser.getName().equalsIgnoreCase("recall")) {
                            revokeMsg.userId = parser.getAttributeValue("", "uin");
                            revokeMsg.nickName = parser.getAttributeValue("", "nick");
                            revokeMsg.clientMsgId = parser.getAttributeValue("", "client_msgid");
                            // Decoding runs before msgid is read, so a nick that fails to decode
                            // keeps its raw text and also skips msgid, leaving serverMsgId at its
                            // prior value.
                            try {
                                String strChat = revokeMsg.nickName;
                                byte[] bytesChat = Base64.decode(strChat, Base64.DEFAULT);
                                strChat  = new String(bytesChat);
                                revokeMsg.nickName = strChat;
                                // msgid must be a decimal int; a missing msgid makes parseInt
                                // throw, which keeps the decoded nickName but leaves serverMsgId
                                // unset.
                                int serverMsgId = Integer.parseInt(parser.getAttributeValue("", "msgid"));
                                revokeMsg.serverMsgId = serverMsgId;
                            }catch (Exception e){
                                // malformed nickname or msgid: keep what was read so far
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return revokeMsg;
    }
    /**
     * Serializes startContent and the member list into a msg element. The element has a content
     * attribute and one member child per user, each carrying username and nickname. Returns the
     * XML text with its UTF-8 declaration; parseGroupMemberXml reads this shape back.
     */
    public static String buildGroupMemberXml(String startContent,
                                             List<GroupMemberInfo> users) {
        // With no members nothing is serialized, and startContent comes back as plain text, not
        // wrapped in XML.
        if (users == null || users.size() == 0) {
            return startContent;
        }
        // Preset to startContent, so a serializer failure returns the plain text instead of null
        // or a half-written document.
        String content = startContent;
        int size = users.size();
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // The header declares UTF-8 encoding and standalone=yes; the output is a String, so
            // the encoding only appears in the declaration.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "msg");

            serializer.attribute("", "content", startContent);
            for (int i = 0; i < size; i++) {
                GroupMemberInfo u = users.get(i);
                String nickname = u.getNickName();
                serializer.startTag("", "member");
                // Attribute values pass through the serializer, which escapes characters such as
                // quotes, ampersands and angle brackets, so names containing them still form valid
                // XML.
                serializer.attribute("", "username", u.getUserName());
                serializer.attribute("", "nickname", nickname);
                serializer.endTag("", "member");
            }
            serializer.endTag("", "msg");
            serializer.endDocument();
            // Only reached when every serializer step succeeded; any exception before this keeps
            // content at startContent.
            content = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logDebug("link", e.getMessage());
        } finally {
            try {
                // StringWriter.close has no effect, so the text taken above is unaffected; the
                // catch exists because close declares IOException.
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Logs the final result, whether the XML or the fallback startContent.
        AppLogger.logDebug("link", "getCareMemberContent-xml:" + content);
        return content;
    }

    /**
     * Reads XML shaped like buildGroupMemberXml output into a two-element array. Slot 0 is the msg
     * content attribute. Slot 1 lists the members as usernames and nicknames in turn, separated by
     * carriage returns. Returns null for null or empty input.
     */
    public static String[] parseGroupMemberXml(String xmlStr) {
        String[] infos = null;
        if (TextUtils.isEmpty(xmlStr)) {
            return infos;
        }
        StringBuilder memberStr = new StringBuilder();
        InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: // 头文件
                        // The array exists from START_DOCUMENT on; the null check on the msg
                        // branch only matters if a start tag could arrive before it.
                        infos = new String[2];
                        break;
                    case XmlPullParser.START_TAG: // 开始节点
                        String name = parser.getName();
                        if ("msg".equalsIgnoreCase(name) && infos != null) {
                            infos[0] = parser.getAttributeValue("", "content");
                        }
                        // member tags are collected wherever they appear, not only inside msg.
                        // Each one appends "username\rnickname\r", with a missing attribute
                        // appended as the text null.
                        if ("member".equalsIgnoreCase(name)) {
                            String username = parser.getAttributeValue("",
                                    "username");
                            String nick = parser
                                    .getAttributeValue("", "nickname");
                            memberStr.append(username).append("\r").append(nick).append("\r");
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Drops the single trailing separator. Members (a, Ann) and (b, Bo) collect as
            // "a\rAnn\rb\rBo\r" and are stored as "a\rAnn\rb\rBo". With no members, infos[1] is
            // the empty string.
            if (infos != null) {
                String mls = memberStr.toString();
                if (mls.endsWith("\r"))
                    infos[1] = memberStr.substring(0, memberStr.length() - 1);
                else
                    infos[1] = mls;
            }
            inputStream.close();
        } catch (IOException e) {
            // An exception skips the trimming above, so a partly parsed document can return an
            // array whose slot 1 is still null.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }

    /**
     * 好友名片
     */
    public static String createPersonalCard(ChatMsg tChatMsg) {

        // Builds the card XML by string concatenation, mapping ChatMsg fields to attributes.
        // content goes to userid, filePath to username, length to isOfficial, width to charm,
        // height to gender, seq to age and url to avatarurl. parseFriendCardMsg applies the
        // reverse mapping. A null message gives null.
        if (tChatMsg == null) {
            return null;
        }
        // Values are appended as-is: numeric getters in decimal (width 15 gives charm="15"), and a
        // null string getter as the text null.
        String xmlContent = "<msg  userid=\""
                + tChatMsg.getContent() + "\"";
        xmlContent += " username=\"" + tChatMsg.getFilePath() + "\"";
        xmlContent += " isOfficial=\"" + tChatMsg.getLength() + "\"";
        xmlContent += " charm=\"" + tChatMsg.getWidth() + "\"";
        xmlContent += " gender=\"" + tChatMsg.getHeight() + "\"";
        xmlContent += " age=\"" + tChatMsg.getSeq() + "\"";
        xmlContent += " avatarurl=\"" + tChatMsg.getUrl() + "\"";
        xmlContent += " ></msg>";
        AppLogger.logDebug("link", "createPersonalCard:" + xmlContent);
        return xmlContent;
    }

    /**
     * 好友名片消息
     */
    public static void parseFriendCardMsg(ChatMsg tChatMsg, String md5){
        // Reverses createPersonalCard, putting the msg tag's attributes back into the same ChatMsg
        // fields; md5 holds the card XML. A null message or empty XML leaves everything untouched.
        if (tChatMsg == null) {
            return ;
        }
        if (TextUtils.isEmpty(md5)) {
            return;
        }
        InputStream inputStream = new ByteArrayInputStream(md5.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (!TextUtils.isEmpty(name)
                                && name.equalsIgnoreCase("msg")) {
                            String userid 		= parser.getAttributeValue("", "userid");
                            String username 	= parser.getAttributeValue("", "username");
                            String isOfficial 	= parser.getAttributeValue("", "isOfficial");
                            String charm 		= parser.getAttributeValue("", "charm");
                            String gender 		= parser.getAttributeValue("", "gender");
                            String age 			= parser.getAttributeValue("", "age");
                            String avatarurl 	= parser.getAttributeValue("", "avatarurl");

                            // The string fields are set before any number is parsed, so they are
                            // kept even when a numeric attribute is bad.
                            tChatMsg.setContent(userid);
                            tChatMsg.setFilePath(username);
                            tChatMsg.setUrl(avatarurl);
                            // Parsed in the order isOfficial, charm, gender, age; the first
                            // missing or non-numeric value throws and the fields after it keep
                            // their old values. For example, charm="x" sets length but leaves
                            // width, height and seq unchanged.
                            try{
                                tChatMsg.setLength(Integer.parseInt(isOfficial));
                                tChatMsg.setWidth(Integer.parseInt(charm));
                                tChatMsg.setHeight(Integer.parseInt(gender));
                                tChatMsg.setSeq(Long.parseLong(age));
                            }catch(Throwable e){
                                AppLogger.errorLink("ChatXmlUtil parseFriendCardMsg:" + e.getMessage());
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch(Throwable e) {
            e.printStackTrace();
            AppLogger.errorLink(e.getMessage());
        }
    }

    /**
     * 邀请消息
     */
    public static void parseInviteMsg(InviteMsg inviteMsg, String md5){
        // Copies content, username and nickname from a msg tag into inviteMsg and parses score as
        // an int; the XML arrives in md5. Empty XML returns at once.
        if (TextUtils.isEmpty(md5)) {
            return;
        }
        InputStream inputStream = new ByteArrayInputStream(md5.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (!TextUtils.isEmpty(name)
                                && name.equalsIgnoreCase("msg")) {
                            String content 		= parser.getAttributeValue("", "content");
                            String username 	= parser.getAttributeValue("", "username");
                            String nickname 	= parser.getAttributeValue("", "nickname");
                            String score 		= parser.getAttributeValue("", "score");

                            // The strings are assigned before score, so a missing or non-numeric
                            // score only loses score, which keeps its previous value after the
                            // logged error.
                            inviteMsg.content = content;
                            inviteMsg.username = username;
                            inviteMsg.nickname = nickname;
                            try{
                                inviteMsg.score = Integer.parseInt(score);
                            }catch(Throwable e){
                                AppLogger.errorLink("ChatXmlUtil parseInviteMsg:" + e.getMessage());
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch(Throwable e) {
            e.printStackTrace();
            AppLogger.errorLink(e.getMessage());
        }
    }

    /**
     * 语音视频邀请消息 解析
     */
    public static void parseVoipInviteMsg(ChatMsg vchatMsg, String md5){
        // Reads a call invite from child elements rather than attributes, taking roomid, key,
        // invitetype, sdktype and invitetime from each element's text. A null message or empty XML
        // returns at once.
        if (vchatMsg == null) {
            return ;
        }
        if (TextUtils.isEmpty(md5)) {
            return;
        }
        InputStream inputStream = new ByteArrayInputStream(md5.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        // Each start tag has its own try, so a bad value in one element is logged
                        // and the loop goes on to the following elements.
                        try {
                            // The root tag needs no handling of its own; its children are matched
                            // one by one as the loop reaches them.
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("voipinvitemsg")) {

                            }
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("roomid")) {
                                // nextText returns the element's text and leaves the parser on
                                // that element's END_TAG, so the next() at the loop's end moves
                                // past the element.
                                String roomid = parser.nextText();
                                vchatMsg.roomid = Long.parseLong(roomid);
                            }
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("key")) {
                                String key = parser.nextText();
                                vchatMsg.key = key;
                            }
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("invitetype")) {
                                String invitetype = parser.nextText();
                                int type=Integer.parseInt(invitetype);
                                // Only 1 and 2 are mapped, to 89 and 88 respectively; any other
                                // invitetype leaves the field at its previous value.
                                if(type==1){
                                    vchatMsg.invitetype = 89;
                                }
                                if(type==2){
                                    vchatMsg.invitetype = 88;
                                }
                            }
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("sdktype")) {
                                String sdktype = parser.nextText();
                                vchatMsg.sdktype = Integer.parseInt(sdktype);

                            }
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("invitetime")) {
                                String invitetime = parser.nextText();
                                // invitetime must be a decimal long and replaces the message's
                                // timestamp.
                                vchatMsg.setTimeStamp(Long.valueOf((invitetime)));

                            }
                            // Runs after every start tag whose handling did not throw, the root
                            // included.
                            vchatMsg.voiptype = 1;//邀请消息

                        }catch(Throwable e){
                            AppLogger.errorLink("ChatXmlUtil parseFriendCardMsg:" + e.getMessage());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch(Throwable e) {
            e.printStackTrace();
            AppLogger.errorLink(e.getMessage());
        }
    }

    /**
     * 语音视频邀请取消消息 解析
     */
    public static void parseVoipCancelInviteMsg(ChatMsg vchatMsg, String md5){
        // Reads the cancel message element by element, like parseVoipInviteMsg, taking roomid,
        // key, invitetype and cancelinvitetime but no sdktype; it marks voiptype as 2 rather than
        // 1. A null message or empty XML returns at once.
        if (vchatMsg == null) {
            return ;
        }
        if (TextUtils.isEmpty(md5)) {
            return;
        }
        InputStream inputStream = new ByteArrayInputStream(md5.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        try {
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("voipcancelinvitemsg")) {

                            }
                            // As in the invite parser, nextText leaves the parser on the element's
                            // END_TAG.
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("roomid")) {
                                String roomid = parser.nextText();
                                vchatMsg.roomid = Long.parseLong(roomid);
                            }
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("key")) {
                                String key = parser.nextText();
                                vchatMsg.key = key;
                            }
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("invitetype")) {
                                String invitetype = parser.nextText();
                                int type=Integer.parseInt(invitetype);
                                // Same mapping as the invite: 1 becomes 89, 2 becomes 88, and
                                // other values leave invitetype unchanged.
                                if(type==1){
                                    vchatMsg.invitetype = 89;
                                }
                                if(type==2){
                                    vchatMsg.invitetype = 88;
                                }
                            }
                            if (!TextUtils.isEmpty(name)&& name.equalsIgnoreCase("cancelinvitetime")) {
                                String cancelinvitetime = parser.nextText();
                                // The cancel time, not the invite time, becomes the message
                                // timestamp here.
                                vchatMsg.setTimeStamp(Long.valueOf((cancelinvitetime)));

                            }
                            // Set after each start tag that was handled without an exception.
                            vchatMsg.voiptype = 2;//邀请取消消息

                        }catch(Throwable e){
                            AppLogger.errorLink("ChatXmlUtil parseFriendCardMsg:" + e.getMessage());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch(Throwable e) {
            e.printStackTrace();
            AppLogger.errorLink(e.getMessage());
        }
    }

    /**
     * 图片语音视频XML 解析
     */
    public static void parseMediaMsg(String xmlMsg, ChatMsg msg)  {
        // Fills msg from whichever imgmsg, videomsg or voicemsg tags appear, reusing generic
        // fields per kind. An image sets width, height, url from cdnbigimgurl and filePath from
        // cdnthumburl. A video sets content from cdnthumburl, url from videourl, length from
        // playlength, and width and height. Voice sets url and length.
        if (TextUtils.isEmpty(xmlMsg)) {
            return;
        }
        InputStream inputStream = new ByteArrayInputStream(xmlMsg.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        name = parser.getName();
                        if (name.equalsIgnoreCase("imgmsg")) {
                            // break here leaves only the switch, so with a null msg the tag is
                            // skipped and the loop runs on to the end of the document.
                            if (msg == null) {
                                break;
                            }
                            String thumbW = parser.getAttributeValue("", "thumbW");
                            String thumbH = parser.getAttributeValue("", "thumbH");
                            String cdnbigimgurl = parser.getAttributeValue("", "cdnbigimgurl");
                            String length = parser.getAttributeValue("", "length");
                            String thumbLen = parser.getAttributeValue("", "thumbLen");
                            String cdnthumburl = parser.getAttributeValue("", "cdnthumburl");

                            // Missing sizes become 0 through parseInt. A non-numeric size throws
                            // and ends the whole parse through the outer catch, keeping any
                            // setters already applied.
                            msg.setWidth(parseInt(thumbW));
                            msg.setHeight(parseInt(thumbH));
                            msg.setUrl(cdnbigimgurl);
                            msg.setFilePath(cdnthumburl);
                        } else if (name.equalsIgnoreCase("videomsg")) {
                            if (msg == null) {
                                break;
                            }
                            String videourl = parser.getAttributeValue("", "videourl");
                            String cdnthumburl = parser.getAttributeValue("", "cdnthumburl");
                            String length = parser.getAttributeValue("", "length");
                            String playlength = parser.getAttributeValue("", "playlength");
                            String thumbW = parser.getAttributeValue("", "thumbW");
                            String thumbH = parser.getAttributeValue("", "thumbH");
                            String thumbLen = parser.getAttributeValue("", "thumbLen");

                            // A video keeps its thumbnail URL in content, while an image keeps it
                            // in filePath.
                            msg.setContent(cdnthumburl);
                            msg.setUrl(videourl);
                            msg.setLength(parseInt(playlength));
                            msg.setWidth(parseInt(thumbW));
                            msg.setHeight(parseInt(thumbH));
                        } else if (name.equalsIgnoreCase("voicemsg")) {
                            if (msg == null) {
                                break;
                            }
                            String voicelength = parser.getAttributeValue("", "voicelength");
                            String voiceurl = parser.getAttributeValue("", "voiceurl");

                            msg.setUrl(voiceurl);
                            // Missing voicelength gives length 0; a value of "12" gives 12.
                            msg.setLength(parseInt(voicelength));
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty becomes 0 and "320" becomes 320; other non-numeric text throws
     * NumberFormatException, which the calling parser's catch handles.
     */
    private static int parseInt(String value){
        return TextUtils.isEmpty(value) ? 0: Integer.parseInt(value);
    }

    /**
     * Parses a msg tag with optusername, optnickname, groupid, opt and smallheadimgurl attributes.
     */
    public static void parseTempGroupMember(String xmlMsg, TempGroupMember entity) {
        // Copies the operator's username, nickname and avatar URL, the group id and opt from a msg
        // tag into entity. Empty XML returns at once.
        if (TextUtils.isEmpty(xmlMsg)) {
            return;
        }
        InputStream inputStream = new ByteArrayInputStream(xmlMsg.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        name = parser.getName();
                        if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase("msg")) {
                            String optusername = parser.getAttributeValue("", "optusername");
                            String optnickname = parser.getAttributeValue("", "optnickname");
                            String groupid = parser.getAttributeValue("", "groupid");
                            String opt = parser.getAttributeValue("", "opt");
                            String smallheadimgurl = parser.getAttributeValue("", "smallheadimgurl");

                            entity.optusername = optusername;
                            entity.optnickname = optnickname;
                            entity.smallheadimgurl = smallheadimgurl;
                            // groupid must be a decimal long. A missing or non-numeric value
                            // throws, and the outer catch prints it; entity keeps the three
                            // strings already set, while groupid and opt are not updated.
                            entity.groupid = Long.parseLong(groupid);
                            entity.opt = opt;
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a msg tag with optusername, optnickname and number attributes; number is stored as opt.
     */
    public static void parseTempGroupMemberSimple(String xmlMsg, TempGroupMember entity) {
        // Fills only optusername, optnickname and opt, leaving the entity's groupid and
        // smallheadimgurl as they were. Empty XML returns at once.
        if (TextUtils.isEmpty(xmlMsg)) {
            return;
        }
        InputStream inputStream = new ByteArrayInputStream(xmlMsg.getBytes());
        try {
            XmlMsgParser parser = new XmlMsgParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        name = parser.getName();
                        // Matched case-insensitively; if several msg tags appear, the last one's
                        // values remain.
                        if (name.equalsIgnoreCase("msg")) {
                            String optusername = parser.getAttributeValue("", "optusername");
                            String optnickname = parser.getAttributeValue("", "optnickname");
                            String number = parser.getAttributeValue("", "number");

                            entity.optusername = optusername;
                            entity.optnickname = optnickname;
                            entity.opt = number;
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
