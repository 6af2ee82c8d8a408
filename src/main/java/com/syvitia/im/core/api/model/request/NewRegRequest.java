/*
 * Registration request with the account, password, nickname and verification code wrapped in
 * StringBuff, plus language, country, time zone, registration type, random key and country code.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.api.model.base.StringBuff;

@SuppressWarnings("unused")
public class NewRegRequest extends JniRequest {
    public StringBuff Account;
    public StringBuff Pwd;
    public StringBuff NickName;
    public StringBuff VerifyCode;
    public String Language;
    public String Country;
    public String TimeZone;
    public int RegType;
    public StringBuff RandomEncryKey;
    public String CountryCode;
}
