package com.syvitia.im.core.api.model;

/**
 * One entry of Activity1.TipList, counted by Activity1.TipCount.
 */
@SuppressWarnings("unused")
public class Activity1Tip {
    public String Tip1;				/* string */
    public String Tip2;				/* string */
    public String Tip3;				/* string */
    public String Tip4;				/* string */
    public String Sms;				/* string */
    public String Vk;				/* string */
    public long Open;				/* number	是否开启 */
}
