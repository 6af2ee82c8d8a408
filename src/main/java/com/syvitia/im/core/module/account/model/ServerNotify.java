/*
 * Holds a server notification: an integer MsgType plus three texts, each wrapped in a GetBuff
 * whose Buff field carries the string.
 */
package com.syvitia.im.core.module.account.model;

public class ServerNotify {
    public int MsgType;
    public GetBuff TitleText;
    public GetBuff BodyText;
    public GetBuff BntText;

    public class GetBuff{
        public String Buff;

    }
}
