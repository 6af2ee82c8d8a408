/*
 * Carries one user's profile: names, birthday, location, images with their MD5 strings, bound
 * mobile and email, flags and external IDs.
 */
package com.syvitia.im.core.api.model;

import com.syvitia.im.core.api.model.base.StringBuff;

/**
 * SetUserInfo model
 */
@SuppressWarnings("unused")
public class ModUserInfo {
    /**
     * The name, mobile, email, VKUid and pinyin fields use StringBuff, so StringBuff.getString can
     * read them without a null check.
     */
    public StringBuff UserName;
    public StringBuff NickName;
    public Birthday Birthday;
    public String City;
    public String Province;
    public String Country;
    public int Sex;
    public String Signature;
    public int SwitchStatus;
    public int RegType;
    public String Language;
    public String HeadImgMD5;
    public String CoverImgMD5;
    public int Status;
    public String OrgHeadImgUrl;
    public String OrgCoverImgUrl;
    public String BigHeadImgUrl;
    public String SmallHeadImgUrl;
    public String BigCoverImgUrl;
    public StringBuff BindMobile;
    public StringBuff BindEmail;
    public String LinkId;
    public int BitFlag;
    public long FBUserID;
    public String VoiceUrl;
    public StringBuff VKUid;
    public StringBuff QuanPin;
    public StringBuff PYInitial;
    public int Age;
}
