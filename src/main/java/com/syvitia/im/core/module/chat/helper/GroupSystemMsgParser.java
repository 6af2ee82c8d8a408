/*
 * Parses group system message XML into a GroupSystemMsg, with one static parser for each message
 * layout. Each method streams the string through an XmlMsgParser pull loop and reads attributes
 * only from START_TAG events. The result is null for empty input or when no msg element appears.
 * Every exception is printed and swallowed, so callers get either null or whatever had been filled
 * in before the failure. The methods share no state and can be called in any order.
 */
package com.syvitia.im.core.module.chat.helper;

import android.text.TextUtils;

import com.syvitia.util.xml.XmlMsgParser;
import com.syvitia.im.core.module.chat.model.GroupSystemMsg;
import com.syvitia.im.core.module.chat.model.GroupSystemMsgMember;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GroupSystemMsgParser {

    /**
     * Parse a msg element, storing its number attr as the topic
     *
     * @param strXML message xml
     * @return parsed message, or null
     */
    public static GroupSystemMsg parseMsgWithTopic(String strXML) {
        // Stays null unless a msg start tag is reached, so null or empty input and XML without a
        // msg element both return null.
        GroupSystemMsg msg = null;
        if (!TextUtils.isEmpty(strXML)) {
            XmlMsgParser pullParser;
            InputStream stringIs = new ByteArrayInputStream(strXML.getBytes());
            try {
                pullParser = new XmlMsgParser();
                pullParser.setInput(stringIs, "UTF-8");
                int eventType = pullParser.getEventType();
                // Walks every pull event up to END_DOCUMENT and reacts only to start tags. Each
                // msg tag creates a fresh GroupSystemMsg, so if several appear, the last one is
                // returned.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            String tagName = pullParser.getName();
                            // The tag name is matched case-insensitively, so MSG or Msg also
                            // count.
                            if (tagName.equalsIgnoreCase("msg")) {
                                // Parse the msg tag only
                                try {
                                    msg = new GroupSystemMsg();
                                    String optUserName = pullParser.getAttributeValue("", "optusername");
                                    String optNickName = pullParser.getAttributeValue("", "optnickname");
                                    // This layout carries the topic in the number attribute,
                                    // whereas parseMsgWithMembers reads it from the topic
                                    // attribute.
                                    String topic = pullParser.getAttributeValue("", "number");
                                    msg.optNickName = optNickName;
                                    msg.optUserName = optUserName;
                                    msg.topic = topic;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        }
                    }

                    eventType = pullParser.next();
                } // while
                stringIs.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Parse a msg element with member and mobileuser sub-elements
     *
     * @param strXML message xml
     * @return parsed message, or null
     */
    public static GroupSystemMsg parseMsgWithMembers(String strXML) {
        GroupSystemMsg msg = null;
        if(!TextUtils.isEmpty(strXML)) {
            XmlMsgParser pullParser;
            InputStream stringIs = new ByteArrayInputStream(strXML.getBytes());
            try {
                pullParser = new XmlMsgParser();
                pullParser.setInput(stringIs, "UTF-8");
                int eventType = pullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            String tagName=pullParser.getName();
                            // A second msg tag replaces msg, which drops any members and mobiles
                            // attached to the earlier one.
                            if (tagName.equalsIgnoreCase("msg")) {
                                try {
                                    msg = new GroupSystemMsg();
                                    String optUserName = pullParser.getAttributeValue("","optusername");
                                    String optNickName = pullParser.getAttributeValue("","optnickname");
                                    String topic = pullParser.getAttributeValue("","topic");
                                    msg.optNickName = optNickName;
                                    msg.optUserName = optUserName;
                                    msg.topic = topic;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if (tagName.equalsIgnoreCase("member")) {
                                try {
                                    String userName = pullParser.getAttributeValue("","userName");
                                    String nickName = pullParser.getAttributeValue("","nickname");
                                    String smallHeadUrl = pullParser.getAttributeValue("","smallhadurl");
                                    // For example, msg optusername="a" topic="t" containing member
                                    // userName="u1" nickname="n1" and mobileuser userName="m1"
                                    // traces to topic "t", one member u1/n1 and one mobile entry
                                    // "m1".
                                    if(msg != null) {
                                        GroupSystemMsgMember member = new GroupSystemMsgMember();
                                        member.headUrl = smallHeadUrl;
                                        member.nickName = nickName;
                                        member.userName = userName;
                                        msg.addMember(member);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if(tagName.equals("mobileuser")) {
                                try {
                                    String mobile = pullParser.getAttributeValue("","userName");
                                    if(msg != null) {
                                        msg.addMobile(mobile);
                                    }
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        }
                    }

                    eventType = pullParser.next();
                } // while
                stringIs.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Parse a msg element describing an invite
     *
     * @param strXML message xml
     * @return parsed message, or null
     */
    public static GroupSystemMsg parseInviteMsg(String strXML) {
        GroupSystemMsg msg = null;
        if(!TextUtils.isEmpty(strXML)) {
            XmlMsgParser pullParser;
            InputStream stringIs = new ByteArrayInputStream(strXML.getBytes());
            try {
                pullParser = new XmlMsgParser();
                pullParser.setInput(stringIs, "UTF-8");
                int eventType = pullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            String tagName=pullParser.getName();
                            // Only the msg element is read. Topic and members are left unset in
                            // this layout.
                            if (tagName.equalsIgnoreCase("msg")) {
                                // Parse the msg tag only
                                try {
                                    msg = new GroupSystemMsg();
                                    String optUserName = pullParser.getAttributeValue("","optusername");
                                    // The optNickName field is filled from the optmobilename
                                    // attribute, not from optnickname.
                                    String optNickName = pullParser.getAttributeValue("","optmobilename");
                                    String inviteusername = pullParser.getAttributeValue("","inviteusername");
                                    msg.optNickName = optNickName;
                                    msg.optUserName = optUserName;
                                    msg.inviteusername = inviteusername;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        }
                    }

                    eventType = pullParser.next();
                } // while
                stringIs.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return msg;
    }
}
