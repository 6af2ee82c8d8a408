/*
 * Holds one message: id, type, sender and receiver, creation time, statuses, text and image
 * content, sequence number, source and extra info.
 */
package com.syvitia.im.core.api.model;

import com.syvitia.im.core.api.model.base.StringBuff;

@SuppressWarnings("unused")
public class RespAddMsg {
    public int MsgId;
    public int MsgType;
    public StringBuff FromUserName;
    public StringBuff ToUserName;
    public long CreateTime;
    public long Status;
    public long ImgStatus;
    public String PushContent;
    public StringBuff Content;
    public StringBuff ImgBuf;
    public long Seq; ////message sequence id
    public String MsgSource;
    public String ExternalInfo;
}
