/*
 * Turns the XML text of an AddMsg into a RequestFriend. parseRequestFriend pull-parses the text
 * and copies the attributes of the msg element, matched case-insensitively, into the new object.
 * isInteger guards each numeric attribute, so a missing or malformed number is skipped rather than
 * ending the parse.
 */
package com.syvitia.im.core.module.chat.helper;

import android.text.TextUtils;

import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.xml.XmlMsgParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Msg内部的Xml信息
 */
public final class RequestFriendParser {

    /**
     * Returns null only for empty text; otherwise a RequestFriend is always returned. If parsing
     * throws, the error is printed and logged and the fields set so far remain. If no msg element
     * is found, the object keeps its defaults, because createTime and unread are set only once one
     * is seen. A later msg element overwrites an earlier one, and absent string attributes are
     * stored as null.
     */
    public static RequestFriend parseRequestFriend(AddMsg msg) {
        String strMsgText = msg.strMsgText;
        if (TextUtils.isEmpty(strMsgText)) {
            return null;
        } else {
            RequestFriend friendInfo = new RequestFriend();
            InputStream inputStream = new ByteArrayInputStream(strMsgText.getBytes());
            try {
                XmlMsgParser parser = new XmlMsgParser();
                parser.setInput(inputStream, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String nodeName = parser.getName();
                            // Other start tags are skipped; only the msg element supplies data.
                            if (!TextUtils.isEmpty(nodeName) && nodeName.equalsIgnoreCase("msg")) {
                                friendInfo.setUserName(parser.getAttributeValue("", "fromusername"));
                                friendInfo.setNickName(parser.getAttributeValue("", "fromnickname"));
                                friendInfo.setQuanPin(parser.getAttributeValue("", "fullpy"));
                                friendInfo.setPyInitial(parser.getAttributeValue("", "shortpy"));
                                friendInfo.setPcSignature(parser.getAttributeValue("", "signature"));
                                friendInfo.setPcHeadImgMd5(parser.getAttributeValue("", "headimgmd5"));
                                // A numeric attribute is set only when it is present and numeric;
                                // otherwise that field keeps its default and the remaining fields,
                                // including createTime and unread, are still filled.
                                if (isInteger(parser.getAttributeValue("", "birthyear"))) {
                                    friendInfo.setBirthYear(Integer.valueOf(parser.getAttributeValue("", "birthyear")));
                                }
                                if (isInteger(parser.getAttributeValue("", "birthmonth"))) {
                                    friendInfo.setBirthMonth(Integer.valueOf(parser.getAttributeValue("", "birthmonth")));
                                }
                                if (isInteger(parser.getAttributeValue("", "birthday"))) {
                                    friendInfo.setBirthDay(Integer.valueOf(parser.getAttributeValue("", "birthday")));
                                }
                                friendInfo.setPcSmallImgUrl(parser.getAttributeValue("", "smallheadimgurl"));
                                friendInfo.setPcCountry(parser.getAttributeValue("", "country"));
                                friendInfo.setPcProvince(parser.getAttributeValue("", "province"));
                                friendInfo.setPcCity(parser.getAttributeValue("", "city"));

                                if (isInteger(parser.getAttributeValue("", "sex"))) {
                                    friendInfo.setSex(Integer.valueOf(parser.getAttributeValue("", "sex")));
                                }
                                friendInfo.setContent(parser.getAttributeValue("", "content"));
                                friendInfo.setHeadimgbig(parser.getAttributeValue("", "headimgbig"));
                                friendInfo.setTicket(parser.getAttributeValue("", "ticket"));
                                if (isInteger(parser.getAttributeValue("", "opcode"))) {
                                    friendInfo.setOpcode(Integer.valueOf(parser.getAttributeValue("", "opcode")));
                                }
                                if (isInteger(parser.getAttributeValue("", "scene"))) {
                                    friendInfo.setScene(Integer.valueOf(parser.getAttributeValue("", "scene")));
                                }
                                friendInfo.setRelationship(parser.getAttributeValue("", "relationship"));
                                // The creation time is the moment of parsing, not a value carried
                                // in the message.
                                friendInfo.setCreateTime(System.currentTimeMillis());
                                friendInfo.setUnRead(true);
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                inputStream.close();
            } catch (Throwable e) {
                e.printStackTrace();
                AppLogger.errorLink(e.getMessage());
            }
            return friendInfo;
        }
    }

    /**
     * Gives true for non-empty text Integer.valueOf accepts, such as "1990" or "-3". Gives false
     * for null, "", "abc" or out-of-range text such as "3000000000", which would otherwise throw
     * in the setters above.
     */
    private static boolean isInteger(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            Integer.valueOf(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
