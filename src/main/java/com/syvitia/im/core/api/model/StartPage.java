/*
 * Holds a name, two image URLs with their MD5 strings, and the begin and end times.
 */
package com.syvitia.im.core.api.model;

/**
 * 启动页广告信息
 */
@SuppressWarnings("unused")
public class StartPage {
    public String Name;
    public String ImgUrl1;
    public String ImgUrl2;
    public String ImgMd51;
    public String ImgMd52;
    public long BeginTime;
    public long EndTime;
}
