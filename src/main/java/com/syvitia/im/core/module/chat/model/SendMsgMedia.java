/*
 * Holds the original, target and thumbnail URLs of sent media. Each constant spells the name of
 * its matching field as a string key.
 */
package com.syvitia.im.core.module.chat.model;

public class SendMsgMedia {
    public static final String ORGURL = "orgurl";
    public static final String MEDIAURL = "mediaurl";
    public static final String THUMBURL = "thumburl";

    public String orgurl; // 原图url
    public String mediaurl;// 目标文件的url
    public String thumburl;// 缩略图的url
}
