/*
 * Registration request like NewRegRequest, but carrying a Ticket instead of a verification code.
 * The text credentials use StringBuff, while the locale fields are plain strings.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.api.model.base.StringBuff;

/**
 * 注册model
 */
@SuppressWarnings("unused")
public class RegRequest extends JniRequest {
    public StringBuff Account;
    public StringBuff Pwd;
    public StringBuff NickName;
    public String Language;
    public String Country;
    public String TimeZone;
    public int RegType;
    public StringBuff Ticket;
    public StringBuff RandomEncryKey;
    public String CountryCode;
}
