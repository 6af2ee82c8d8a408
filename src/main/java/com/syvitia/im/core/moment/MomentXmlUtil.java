/*
 * Builds and reads the XML form of a timeline post and turns a JSON feed response into post
 * objects. createSnsPostXml writes a TimelineObject document from the poster's fields, media list,
 * location, link preview and shared-app data. parseMoment reads such a document back into a Moment
 * with its MomentMedia list, matching tags by name wherever they appear in the tree.
 * resolveVKMoments builds Moment objects from recent photo posts in a JSON response and fills the
 * user fields from the current account held by CoreManager2. parseFontColors scans a document for
 * two color attributes.
 */
package com.syvitia.im.core.moment;

import android.text.TextUtils;
import android.util.Xml;

import com.syvitia.logging.DeviceUtils;
import com.syvitia.logging.Logger;
import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.module.sns.model.ShareDataBean;
import com.syvitia.logging.xml.XmlPullParserImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static methods; each call creates its own serializer or parser, so calls share no
 * parsing state.
 */
public final class MomentXmlUtil {
    /**
     * Returns the serialized TimelineObject, or null if serialization throws or if a media item
     * has no http or https big URL; in that second case the media is saved with status 13 and no
     * XML is returned. The id and private values are written as the literal "0", and createTime is
     * the current time in milliseconds.
     */
    public static String createSnsPostXml(String clientid, String nickname, String username, String content, List<MomentMedia> mediaList, double longitude, double latitude, String address, HtmlBean htmlBean, ShareDataBean shareData) {
        XmlSerializer snsXmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        String result;
        try {
            snsXmlSerializer.setOutput(stringWriter);
            // The second argument true declares the document standalone in the XML header.
            snsXmlSerializer.startDocument("UTF-8", true);

            snsXmlSerializer.startTag("", "TimelineObject");

            snsXmlSerializer.startTag("", "id");
            snsXmlSerializer.text("0");
            snsXmlSerializer.endTag("", "id");

            snsXmlSerializer.startTag("", "clientid");
            snsXmlSerializer.text(clientid);
            snsXmlSerializer.endTag("", "clientid");

            snsXmlSerializer.startTag("", "username");
            snsXmlSerializer.text(username);
            snsXmlSerializer.endTag("", "username");

            snsXmlSerializer.startTag("", "nickname");
            snsXmlSerializer.text(nickname);
            snsXmlSerializer.endTag("", "nickname");

            snsXmlSerializer.startTag("", "createTime");
            snsXmlSerializer.text(String.valueOf(System.currentTimeMillis()));
            snsXmlSerializer.endTag("", "createTime");

            // Location is written only when both coordinates are nonzero, so a point lying exactly
            // on the equator or the prime meridian is dropped; a null address becomes an empty
            // city attribute.
            if ((longitude != 0) && (latitude != 0)) {
                snsXmlSerializer.startTag("", "location");
                snsXmlSerializer.attribute("", "longitude", String.valueOf(longitude));
                snsXmlSerializer.attribute("", "latitude", String.valueOf(latitude));
                snsXmlSerializer.attribute("", "city", (address == null) ? "" : address);
                snsXmlSerializer.endTag("", "location");
            }

            snsXmlSerializer.startTag("", "private");
            snsXmlSerializer.text("0");
            snsXmlSerializer.endTag("", "private");

            snsXmlSerializer.startTag("", "mobileType");
            snsXmlSerializer.text("");
            snsXmlSerializer.endTag("", "mobileType");

            snsXmlSerializer.startTag("", "contentDesc");
            snsXmlSerializer.text(content);
            snsXmlSerializer.endTag("", "contentDesc");

            if (htmlBean != null) { // 网站连接
                // parseMoment accepts htmlurl, title, imgurl and host only after it has seen a
                // sitehtml open tag, so these four must stay nested after it.
                snsXmlSerializer.startTag("", "sitehtml");

                snsXmlSerializer.startTag("", "htmlurl");
                snsXmlSerializer.text(htmlBean.url);
                snsXmlSerializer.endTag("", "htmlurl");

                snsXmlSerializer.startTag("", "title");
                snsXmlSerializer.text(htmlBean.title);
                snsXmlSerializer.endTag("", "title");

                snsXmlSerializer.startTag("", "imgurl");
                snsXmlSerializer.text(htmlBean.firstImgURL);
                snsXmlSerializer.endTag("", "imgurl");

                snsXmlSerializer.startTag("", "host");
                snsXmlSerializer.text(htmlBean.host);
                snsXmlSerializer.endTag("", "host");

                snsXmlSerializer.endTag("", "sitehtml");
            }

            if (shareData != null) {
                // Likewise, parseMoment reads appname, apppackage and appdownurl only after a
                // shareapp open tag.
                snsXmlSerializer.startTag("", "shareapp");
                snsXmlSerializer.startTag("", "appname");
                snsXmlSerializer.text(shareData.appName);
                snsXmlSerializer.endTag("", "appname");
                snsXmlSerializer.startTag("", "apppackage");
                snsXmlSerializer.text(shareData.appPackage);
                snsXmlSerializer.endTag("", "apppackage");
                snsXmlSerializer.startTag("", "appdownurl");
                snsXmlSerializer.text(shareData.appDownUrl);
                snsXmlSerializer.endTag("", "appdownurl");
                snsXmlSerializer.endTag("", "shareapp");
            }
            snsXmlSerializer.startTag("", "ContentObject");

            snsXmlSerializer.startTag("", "contentStyle");
            // contentStyle is 1 when at least one media item is attached and 2 otherwise;
            // parseMoment never reads this tag back.
            if ((mediaList != null) && (mediaList.size() > 0)) {
                snsXmlSerializer.text("1");
            } else {
                snsXmlSerializer.text("2");
            }
            snsXmlSerializer.endTag("", "contentStyle");

            if ((mediaList != null) && (mediaList.size() > 0)) {

                snsXmlSerializer.startTag("", "mediaList");
                for (MomentMedia media : mediaList) {
                    if (TextUtils.isEmpty(media.getUrlBig()) || (!media.getUrlBig().startsWith("http://") && !media.getUrlBig().startsWith("https://"))) {
                        // media was not uploaded yet: mark it failed and abort
                        media.setStatus(13);
                        CoreManager2.getInstance().getSnsModule();

                        SnsDbManager.updateMedia(media);
                        return null;
                    }

                    snsXmlSerializer.startTag("", "media");

                    // Media ids use the same tag name as the post's top-level id; parseMoment
                    // tells them apart only because the top-level id is written first.
                    snsXmlSerializer.startTag("", "id");
                    snsXmlSerializer.text(String.valueOf(media.getMediaId()));
                    snsXmlSerializer.endTag("", "id");

                    snsXmlSerializer.startTag("", "type");
                    snsXmlSerializer.text(String.valueOf(media.getType()));
                    snsXmlSerializer.endTag("", "type");

                    snsXmlSerializer.startTag("", "private");
                    snsXmlSerializer.text("0");
                    snsXmlSerializer.endTag("", "private");

                    snsXmlSerializer.startTag("", "width");
                    snsXmlSerializer.text(String.valueOf(media.getWidth()));
                    snsXmlSerializer.endTag("", "width");

                    snsXmlSerializer.startTag("", "height");
                    snsXmlSerializer.text(String.valueOf(media.getHeigth()));
                    snsXmlSerializer.endTag("", "height");

                    snsXmlSerializer.startTag("", "url");
                    snsXmlSerializer.text(media.getUrlBig());
                    snsXmlSerializer.endTag("", "url");

                    snsXmlSerializer.startTag("", "thumburl");
                    snsXmlSerializer.text(media.getUrlSmall());
                    snsXmlSerializer.endTag("", "thumburl");

                    snsXmlSerializer.startTag("", "originalurl");
                    snsXmlSerializer.text(media.getUrlOriginal());
                    snsXmlSerializer.endTag("", "originalurl");

                    snsXmlSerializer.startTag("", "filePath");
                    snsXmlSerializer.text(media.getFilePath());
                    snsXmlSerializer.endTag("", "filePath");

                    snsXmlSerializer.endTag("", "media");
                }
                snsXmlSerializer.endTag("", "mediaList");
            }
            snsXmlSerializer.endTag("", "ContentObject");

            snsXmlSerializer.endTag("", "TimelineObject");
            snsXmlSerializer.endDocument();

            // The result is read only after endDocument, so every open tag has been closed in the
            // output.
            result = stringWriter.toString();
        } catch (Exception localException) {
            localException.printStackTrace();
            Logger.error("MomentXmlUtil", "createSnsPostXml:" + localException.getMessage());
            result = null;
        } finally {
            try {
                stringWriter.close();
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
        // Reached on normal completion and after an exception, but not after the early media
        // return.
        Logger.info("link", "pos-xml:" + result);
        return result;
    }

    /**
     * Returns null for empty input or for any parse failure. Tags are matched by name, ignoring
     * case and nesting, so the checks below depend on document order: the first id seen becomes
     * the moment id, and link, share and media fields are accepted only after their parent tag has
     * opened. The document's createTime and contentStyle are not read.
     */
    public static Moment parseMoment(String momentXml) {
        if (TextUtils.isEmpty(momentXml)) {
            return null;
        }

		/*
         * 去掉xml多余和无效的标签
		 */
        int index = momentXml.lastIndexOf(">");
        // Drops everything after the last '>', so "<a/>xyz" becomes "<a/>". If there is no '>',
        // index is -1 and the string becomes empty.
        momentXml = momentXml.substring(0, index + ">".length());
        InputStream is = new ByteArrayInputStream(momentXml.getBytes());
        Moment moment = null;
        try {
            XmlPullParserImpl parser = new XmlPullParserImpl();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();

            MomentMedia media = null;
            List<MomentMedia> medias = new ArrayList<MomentMedia>();

            // tmp_momentId keeps the text of the first id tag; it is reused as the moment id of
            // every media item.
            String tmp_momentId = null;
            String tmp_clientId = null;
            // linkBean and shareBean are only ever compared with null. They mark that a sitehtml
            // or shareapp tag has been seen and stay set for the rest of the document.
            HtmlBean linkBean = null;       // 链接
            ShareDataBean shareBean = null;           // 分享

            moment = new Moment();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        tmp_momentId = null;
                        break;

                    case XmlPullParser.START_TAG:
                        String _name = parser.getName();
                        // nextText is called only for the first id tag. Later id tags, such as
                        // those inside media, skip that call, so the media branch below can still
                        // read their text with nextText; the moment id is simply set again to the
                        // first value.
                        if (_name.equalsIgnoreCase("id")) {
                            if (tmp_momentId == null) {
                                tmp_momentId = parser.nextText().toString();
                            }
                            moment.setMomentId(tmp_momentId);
                        }
                        // Only the first clientid is taken; later ones are ignored.
                        if (_name.equalsIgnoreCase("clientid") && tmp_clientId == null) {
                            tmp_clientId = parser.nextText().toString();
                            moment.setClientId(tmp_clientId);
                        }
                        if (_name.equalsIgnoreCase("username")) {
                            moment.setUserName(parser.nextText().toString());
                        }
                        if (_name.equalsIgnoreCase("nickname")) {
                            moment.setNickName(parser.nextText().toString());
                        }
                        if (_name.equalsIgnoreCase("ContentDesc")) {
                            moment.setContent(parser.nextText().toString());
                        }
                        /*
						 * 解析链接
						 */
                        if (_name.equalsIgnoreCase("sitehtml")) {
                            linkBean = new HtmlBean();
                        }
                        if (linkBean != null) {
                            // Each link field is taken only while the moment's matching value is
                            // empty, so the first occurrence after sitehtml wins.
                            if (_name.equalsIgnoreCase("htmlurl") && TextUtils.isEmpty(moment.getHtmlUrl())) {
                                String tmp = parser.nextText().toString();

                                moment.setHtmlUrl(tmp);
                            }
                            if (_name.equalsIgnoreCase("title") && TextUtils.isEmpty(moment.getHtmlTitle())) {
                                String tmp = parser.nextText().toString();
                                moment.setHtmlTitle(tmp);
                            }
                            if (_name.equalsIgnoreCase("imgurl") && TextUtils.isEmpty(moment.getHtmlImage())) {
                                String tmp = parser.nextText().toString();
                                moment.setHtmlImage(tmp);
                            }
                            if (_name.equalsIgnoreCase("host") && TextUtils.isEmpty(moment.getHtmlHost())) {
                                String tmp = parser.nextText().toString();
                                moment.setHtmlHost(tmp);
                            }
                        }
                        if (_name.equalsIgnoreCase("shareapp")) {
                            shareBean = new ShareDataBean();
                        }
                        if (shareBean != null) {
                            // Unlike the link fields, a later appname, apppackage or appdownurl
                            // overwrites an earlier one.
                            if (_name.equalsIgnoreCase("appname")) {
                                moment.appName = parser.nextText().toString();
                            }
                            if (_name.equalsIgnoreCase("apppackage")) {
                                moment.appPackage = parser.nextText().toString();
                            }
                            if (_name.equalsIgnoreCase("appdownurl")) {
                                moment.appDownUrl = parser.nextText().toString();
                            }
                        }
                        if (_name.equalsIgnoreCase("mobileType")) {
                            moment.setMobileType(parser.nextText().toString());
                        }
                        // private appears both at top level and inside each media. The media
                        // branch does not handle it, so every occurrence is stored as the moment's
                        // privacy and the last one wins. A non-numeric value is logged and
                        // ignored.
                        if (_name.equalsIgnoreCase("private")) {
                            try {
                                moment.setPrivacy(Integer.parseInt(parser.nextText().toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Coordinates come from attributes, not text. A missing or empty longitude
                        // or latitude leaves the value untouched, but a non-numeric one throws
                        // NumberFormatException, and the outer catch then returns null for the
                        // whole moment.
                        if (_name.equalsIgnoreCase("location")) {
                            String longitude = parser.getAttributeValue("", "longitude");
                            String latitude = parser.getAttributeValue("", "latitude");
                            String address = parser.getAttributeValue("", "city");

                            if (!TextUtils.isEmpty(longitude)) {
                                moment.setLongitude(Double.parseDouble(longitude));
                            }
                            if (!TextUtils.isEmpty(latitude)) {
                                moment.setLatitude(Double.parseDouble(latitude));
                            }
                            if (address != null) {
                                moment.setAddress(address);
                            }
                        }
                        /*
						 * moment medias
						 */
                        if (_name.equalsIgnoreCase("media")) {
                            // A new media object starts at each media open tag and receives child
                            // fields until its closing tag.
                            media = new MomentMedia();
                        }
                        // Only one branch can match a tag, because each nextText call consumes
                        // that tag's text. Numeric fields that fail to parse are logged and left
                        // unset.
                        if (media != null) {
                            if (_name.equalsIgnoreCase("id")) {
                                media.setMediaId(parser.nextText().toString());
                            } else if (_name.equalsIgnoreCase("type")) {
                                try {
                                    media.setType(Integer.parseInt(parser.nextText().toString()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (_name.equalsIgnoreCase("width")) {
                                try {
                                    media.setWidth(Integer.parseInt(parser.nextText().toString()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (_name.equalsIgnoreCase("height")) {
                                try {
                                    media.setHeigth(Integer.parseInt(parser.nextText().toString()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (_name.equalsIgnoreCase("url")) {
                                media.setUrlBig(parser.nextText().toString());
                            } else if (_name.equalsIgnoreCase("thumburl")) {
                                media.setUrlSmall(parser.nextText().toString());
                            } else if (_name.equalsIgnoreCase("originalurl")) {
                                media.setUrlOriginal(parser.nextText().toString());
                            } else if (_name.equalsIgnoreCase("filePath")) {
                                media.setFilePath(parser.nextText().toString());
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        _name = parser.getName();
                        // A media joins the list only at its closing tag, stamped with the first
                        // id of the document. Clearing it afterwards keeps later tags such as the
                        // top-level id from being written into a finished item.
                        if (_name.equalsIgnoreCase("media") && (media != null)) {
                            media.setMomentId(tmp_momentId);
                            medias.add(media);

                            media = null;
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
            is.close();
            // medias is assigned only after the whole document is read; with no media tags it is
            // an empty list.
            moment.medias = medias;
        } catch (IOException e) {
            moment = null;
            e.printStackTrace();
            Logger.info("MomentXmlUtil", "ParserXml_exception:" + e.getMessage());
        } catch (XmlPullParserException e) {
            moment = null;
            e.printStackTrace();
            Logger.info("MomentXmlUtil", "ParserXml_exception:" + e.getMessage());
        } catch (Exception e) {
            moment = null;
            Logger.info("MomentXmlUtil", "ParserXml_exception:" + e.getMessage());
            e.printStackTrace();
        }
        return moment;
    }

    /**
     * Takes a JSON object whose response holds count and items, and keeps at most 3 posts that are
     * no older than 30 days, have attachments and yield at least one usable photo. Each kept post
     * gets a fresh id, the import time and the current account's user fields. Null json gives an
     * empty list.
     */
    public static List<Moment> resolveVKMoments(JSONObject json) {
        List<Moment> result = new ArrayList<Moment>();
        try {
            if (null != json) {
                JSONObject response = json.getJSONObject("response");
                int count = response.getInt("count");
                if (0 != count) {
                    JSONArray items = response.getJSONArray("items");

                    // now is in seconds to match each item's date. The window 60*60*24*30 is
                    // 2,592,000 seconds, so a post dated 2,592,001 seconds ago is skipped.
                    long now = System.currentTimeMillis() / 1000;
                    for (int i = 0; i < items.length(); i++) {
                        /**
                         * 只要最近一个月的moment
                         * 最多只保留3个moment
                         */
                        final int MAX_VK_QUOTA = 3;
                        JSONObject postJSObj = items.getJSONObject(i);

                        long date = postJSObj.getLong("date");
                        if (!postJSObj.isNull("attachments") && (now - date <= 60 * 60 * 24 * 30)) {
                            // Account info is fetched again for every item that passes the date
                            // and attachment filter.
                            AccountInfo userInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();

                            Moment moment = new Moment();
                            if (!postJSObj.isNull("text")) {
                                String content_string = postJSObj.getString("text");
                                // Text longer than 5000 characters is cut to its first 5000.
                                if (content_string.length() > 5000) {
                                    content_string = content_string.substring(0, 5000);
                                }
                                moment.setContent(content_string);
                            }
                            long nowMills = System.currentTimeMillis();             // 毫秒
                            // momentId is a String, so the item index is concatenated onto the
                            // random code: a code R at index 2 gives R2.
                            String momentId = CoreManager2.getInstance().getSnsModule().randomCode() + i;
                            moment.setMomentId(momentId);
                            // The timestamp is the import time in seconds, not the post's own
                            // date.
                            moment.setTimestamp(nowMills / 1000);                   // Moment时间戳 秒
                            moment.setUserName(userInfo.getUserName());
                            moment.setNickName(userInfo.getNickName());
                            moment.setStatus(11);
                            // The client id is set equal to the moment id.
                            moment.setClientId(momentId);
                            moment.setType(1);
                            moment.setReadCount(0);
                            moment.setNetwork(DeviceUtils.getNetworkType(CoreManager2.getInstance().getAppContext()));
                            moment.setSex(userInfo.getSex());

                            JSONArray attachments = postJSObj.getJSONArray("attachments");
                            int mediaCount = 0;
                            moment.medias = new ArrayList<MomentMedia>();
                            // Attachments are scanned in order until all have been checked or 9
                            // photos are kept. Non-photo attachments are passed over but still
                            // advance mediaCount.
                            while (mediaCount < attachments.length() && moment.medias.size() < 9) {
                                JSONObject item = attachments.getJSONObject(mediaCount);
                                if ("photo".equals(item.getString("type"))) {
                                    JSONObject photo = item.getJSONObject("photo");

                                    MomentMedia obj = new MomentMedia();
                                    obj.setMomentId(moment.getMomentId());
                                    // The suffix is the attachment index, not the photo count, so
                                    // a photo at index 1 that follows a non-photo gets suffix 1
                                    // and gaps can appear.
                                    obj.setMediaId(moment.getMomentId() + mediaCount);    // mediaId: 每个媒体文件都有的唯一的ID
                                    obj.setClientId(obj.getMediaId());
                                    obj.setTimestamp(System.currentTimeMillis() / 1000);  // 媒体创建时间戳 秒
                                    obj.setStatus(11);                                    // 媒体状态
                                    obj.setType(2);

                                    if (!photo.isNull("width")) {
                                        obj.setWidth(photo.getInt("width"));
                                    }
                                    if (!photo.isNull("height")) {
                                        obj.setHeigth(photo.getInt("height"));
                                    }
                                    // The thumbnail prefers photo_604, then photo_130, then
                                    // photo_75. The big image prefers photo_1280, then photo_807,
                                    // then photo_604, so a photo with only photo_604 uses it for
                                    // both.
                                    if (!photo.isNull("photo_604")) {
                                        obj.setUrlSmall(photo.getString("photo_604"));
                                    } else if (!photo.isNull("photo_130")) {
                                        obj.setUrlSmall(photo.getString("photo_130"));
                                    } else if (!photo.isNull("photo_75")) {
                                        obj.setUrlSmall(photo.getString("photo_75"));
                                    }
                                    if (!photo.isNull("photo_1280")) {
                                        obj.setUrlBig(photo.getString("photo_1280"));
                                    } else if (!photo.isNull("photo_807")) {
                                        obj.setUrlBig(photo.getString("photo_807"));
                                    } else if (!photo.isNull("photo_604")) {
                                        obj.setUrlBig(photo.getString("photo_604"));
                                    }

                                    // A photo with either URL missing is dropped.
                                    if (!TextUtils.isEmpty(obj.getUrlSmall()) && !TextUtils.isEmpty(obj.getUrlBig())) {
                                        moment.medias.add(obj);
                                    }
                                }
                                mediaCount++;
                            }
                            // A post whose attachments yield no usable photo is not added.
                            if (moment.medias.size() > 0) {
                                result.add(moment);
                            }
                            // The quota is checked only after a post passed the date and
                            // attachment filter, and the scan stops once 3 moments are collected.
                            if (result.size() >= MAX_VK_QUOTA) {
                                break;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Moments added before the failure are kept: a malformed third item leaves the first
            // two in the list. A missing response object gives an empty list.
            Logger.error("MomentXmlUtil", "resolveVKMoment_exception:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the fontcolor1 and fontcolor2 attributes of every reservebscene tag to color1 and
     * color2, and returns 0 once the document is read to the end or -1 for empty input or any
     * exception. The 0 reports only a complete parse: a document without the tag returns 0 with
     * both builders unchanged. After a failure that follows a match, the builders keep what was
     * appended. Several matching tags concatenate their values in the same builders. Trailing text
     * after the last '>' is not trimmed here as it is in parseMoment.
     */
    public static int parseFontColors(String momentXml, StringBuilder color1, StringBuilder color2) {
        int result = -1;
        if (TextUtils.isEmpty(momentXml)) {
            return result;
        }

        try {
            InputStream is = new ByteArrayInputStream(momentXml.getBytes());
            XmlPullParserImpl parser = new XmlPullParserImpl();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if (parser.getName().equalsIgnoreCase("reservebscene")) {
                            color1.append(parser.getAttributeValue("", "fontcolor1"));
                            color2.append(parser.getAttributeValue("", "fontcolor2"));
                        }
                        break;
                    }
                    default:
                        break;
                }
                eventType = parser.next();
            }
            is.close();
            result = 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
