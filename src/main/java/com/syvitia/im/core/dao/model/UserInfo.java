/*
 * Holds one user's profile as plain mutable fields, and the one-argument constructor takes only
 * userName. The full constructor assigns all 36 fields in declaration order. Every numeric getter,
 * get_id included, maps a null field to zero, so none of them returns null. The String getters
 * return exactly what was stored, null included.
 */
package com.syvitia.im.core.dao.model;

public class UserInfo {

    /**
     * Set by the one-argument constructor. It is returned as stored, so it is null after the
     * no-argument constructor until setUserName runs.
     */
    private String userName;
    /**
     * Read and written through get_id and set_id. Unlike the id in StickerInfo, its getter turns
     * null into 0.
     */
    private Long _id;
    private String pcLinkId;
    private String nickName;
    private String bindMobile;
    private Long status;
    private Long bitFlag;
    private Integer sex;
    private Integer birthYear;
    private Integer birthMonth;
    private Integer birthDay;
    private Long age;
    private String pcSignature;
    private String pcLanguage;
    private String pcCountry;
    private String pcProvince;
    private String pcCity;
    private String pcHeadImgMD5;
    private String pcSmallHeadImgUrl;
    private String pcBigHeadImgUrl;
    private String pcOrgHeadImgUrl;
    private String pcCoverImgMD5;
    private String pcBigCoverImgUrl;
    private String pcOrgCoverImgUrl;
    private String pcVoiceUrl;
    private Long switchStatus;
    private String pcVKUid;
    private Long fBUserID;
    private String bindEmail;
    private Integer regType;
    private Long monitorFlag0;
    private Long monitorFlag1;
    private Long monitorFlag2;
    private Long monitorFlag3;
    private String pyInitial;
    private String quanPin;

    /**
     * Leaves every field null: numeric getters then read zero and String getters read null.
     */
    public UserInfo() {
    }

    public UserInfo(String userName) {
        this.userName = userName;
    }

    /**
     * Takes all 36 fields by position. Long runs of neighbours share a type, such as the String
     * image URL and MD5 fields and the four monitor flags. Arguments given in the wrong order
     * therefore still compile and land in the wrong field.
     */
    public UserInfo(String userName, Long _id, String pcLinkId, String nickName, String bindMobile, Long status, Long bitFlag, Integer sex, Integer birthYear, Integer birthMonth, Integer birthDay, Long age, String pcSignature, String pcLanguage, String pcCountry, String pcProvince, String pcCity, String pcHeadImgMD5, String pcSmallHeadImgUrl, String pcBigHeadImgUrl, String pcOrgHeadImgUrl, String pcCoverImgMD5, String pcBigCoverImgUrl, String pcOrgCoverImgUrl, String pcVoiceUrl, Long switchStatus, String pcVKUid, Long fBUserID, String bindEmail, Integer regType, Long monitorFlag0, Long monitorFlag1, Long monitorFlag2, Long monitorFlag3, String pyInitial, String quanPin) {
        this.userName = userName;
        this._id = _id;
        this.pcLinkId = pcLinkId;
        this.nickName = nickName;
        this.bindMobile = bindMobile;
        this.status = status;
        this.bitFlag = bitFlag;
        this.sex = sex;
        this.birthYear = birthYear;
        this.birthMonth = birthMonth;
        this.birthDay = birthDay;
        this.age = age;
        this.pcSignature = pcSignature;
        this.pcLanguage = pcLanguage;
        this.pcCountry = pcCountry;
        this.pcProvince = pcProvince;
        this.pcCity = pcCity;
        this.pcHeadImgMD5 = pcHeadImgMD5;
        this.pcSmallHeadImgUrl = pcSmallHeadImgUrl;
        this.pcBigHeadImgUrl = pcBigHeadImgUrl;
        this.pcOrgHeadImgUrl = pcOrgHeadImgUrl;
        this.pcCoverImgMD5 = pcCoverImgMD5;
        this.pcBigCoverImgUrl = pcBigCoverImgUrl;
        this.pcOrgCoverImgUrl = pcOrgCoverImgUrl;
        this.pcVoiceUrl = pcVoiceUrl;
        this.switchStatus = switchStatus;
        this.pcVKUid = pcVKUid;
        this.fBUserID = fBUserID;
        this.bindEmail = bindEmail;
        this.regType = regType;
        this.monitorFlag0 = monitorFlag0;
        this.monitorFlag1 = monitorFlag1;
        this.monitorFlag2 = monitorFlag2;
        this.monitorFlag3 = monitorFlag3;
        this.pyInitial = pyInitial;
        this.quanPin = quanPin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long get_id() {
        // The int literal widens to long, so null gives 0L, and a stored 42L gives 42.
        return _id == null ? 0 : _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getPcLinkId() {
        return pcLinkId;
    }

    public void setPcLinkId(String pcLinkId) {
        this.pcLinkId = pcLinkId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public Long getStatus() {
        return status == null ? 0 : status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public Long getBitFlag() {
        // Returns 0 when null, so a bit test such as (getBitFlag() & 1) != 0 is false for an unset
        // value instead of failing on unboxing.
        return bitFlag == null ? 0 : bitFlag;
    }

    public void setBitFlag(Long bitFlag) {
        this.bitFlag = bitFlag;
    }

    public Integer getSex() {
        return sex == null ? 0 : sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getBirthYear() {
        // The three birth getters each read 0 when unset, so a missing birth date comes back as
        // year 0, month 0, day 0 rather than null.
        return birthYear == null ? 0 : birthYear;
    }

    public void setBirthYear(Integer birthYear) {
        this.birthYear = birthYear;
    }

    public Integer getBirthMonth() {
        return birthMonth == null ? 0 : birthMonth;
    }

    public void setBirthMonth(Integer birthMonth) {
        this.birthMonth = birthMonth;
    }

    public Integer getBirthDay() {
        return birthDay == null ? 0 : birthDay;
    }

    public void setBirthDay(Integer birthDay) {
        this.birthDay = birthDay;
    }

    public Long getAge() {
        // age is a Long that reads 0 when unset, the same as a stored age of 0.
        return age == null ? 0 : age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public String getPcSignature() {
        return pcSignature;
    }

    public void setPcSignature(String pcSignature) {
        this.pcSignature = pcSignature;
    }

    public String getPcLanguage() {
        return pcLanguage;
    }

    public void setPcLanguage(String pcLanguage) {
        this.pcLanguage = pcLanguage;
    }

    public String getPcCountry() {
        return pcCountry;
    }

    public void setPcCountry(String pcCountry) {
        this.pcCountry = pcCountry;
    }

    public String getPcProvince() {
        return pcProvince;
    }

    public void setPcProvince(String pcProvince) {
        this.pcProvince = pcProvince;
    }

    public String getPcCity() {
        return pcCity;
    }

    public void setPcCity(String pcCity) {
        this.pcCity = pcCity;
    }

    public String getPcHeadImgMD5() {
        return pcHeadImgMD5;
    }

    public void setPcHeadImgMD5(String pcHeadImgMD5) {
        this.pcHeadImgMD5 = pcHeadImgMD5;
    }

    public String getPcSmallHeadImgUrl() {
        return pcSmallHeadImgUrl;
    }

    public void setPcSmallHeadImgUrl(String pcSmallHeadImgUrl) {
        this.pcSmallHeadImgUrl = pcSmallHeadImgUrl;
    }

    public String getPcBigHeadImgUrl() {
        return pcBigHeadImgUrl;
    }

    public void setPcBigHeadImgUrl(String pcBigHeadImgUrl) {
        this.pcBigHeadImgUrl = pcBigHeadImgUrl;
    }

    public String getPcOrgHeadImgUrl() {
        return pcOrgHeadImgUrl;
    }

    public void setPcOrgHeadImgUrl(String pcOrgHeadImgUrl) {
        this.pcOrgHeadImgUrl = pcOrgHeadImgUrl;
    }

    public String getPcCoverImgMD5() {
        return pcCoverImgMD5;
    }

    public void setPcCoverImgMD5(String pcCoverImgMD5) {
        this.pcCoverImgMD5 = pcCoverImgMD5;
    }

    public String getPcBigCoverImgUrl() {
        return pcBigCoverImgUrl;
    }

    public void setPcBigCoverImgUrl(String pcBigCoverImgUrl) {
        this.pcBigCoverImgUrl = pcBigCoverImgUrl;
    }

    public String getPcOrgCoverImgUrl() {
        return pcOrgCoverImgUrl;
    }

    public void setPcOrgCoverImgUrl(String pcOrgCoverImgUrl) {
        this.pcOrgCoverImgUrl = pcOrgCoverImgUrl;
    }

    public String getPcVoiceUrl() {
        return pcVoiceUrl;
    }

    public void setPcVoiceUrl(String pcVoiceUrl) {
        this.pcVoiceUrl = pcVoiceUrl;
    }

    public Long getSwitchStatus() {
        // Like bitFlag, this returns 0 for null so callers can apply bit operations without a null
        // check.
        return switchStatus == null ? 0 : switchStatus;
    }

    public void setSwitchStatus(Long switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getPcVKUid() {
        return pcVKUid;
    }

    public void setPcVKUid(String pcVKUid) {
        this.pcVKUid = pcVKUid;
    }

    /**
     * The getter and setter are named FBUserID while the field is fBUserID. A null value reads as
     * 0L.
     */
    public Long getFBUserID() {
        return fBUserID == null ? 0 : fBUserID;
    }

    public void setFBUserID(Long fBUserID) {
        this.fBUserID = fBUserID;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public Integer getRegType() {
        // regType reads 0 when unset, so a stored 0 and a missing value look alike.
        return regType == null ? 0 : regType;
    }

    public void setRegType(Integer regType) {
        this.regType = regType;
    }

    public Long getMonitorFlag0() {
        // The four monitor flags are separate Long fields with the same zero default. For an unset
        // user, reading all four gives 0, 0, 0, 0.
        return monitorFlag0 == null ? 0 : monitorFlag0;
    }

    public void setMonitorFlag0(Long monitorFlag0) {
        this.monitorFlag0 = monitorFlag0;
    }

    public Long getMonitorFlag1() {
        return monitorFlag1 == null ? 0 : monitorFlag1;
    }

    public void setMonitorFlag1(Long monitorFlag1) {
        this.monitorFlag1 = monitorFlag1;
    }

    public Long getMonitorFlag2() {
        return monitorFlag2 == null ? 0 : monitorFlag2;
    }

    public void setMonitorFlag2(Long monitorFlag2) {
        this.monitorFlag2 = monitorFlag2;
    }

    public Long getMonitorFlag3() {
        return monitorFlag3 == null ? 0 : monitorFlag3;
    }

    public void setMonitorFlag3(Long monitorFlag3) {
        this.monitorFlag3 = monitorFlag3;
    }

    public String getPyInitial() {
        // pyInitial and quanPin have no default and are returned exactly as stored, null when
        // never set.
        return pyInitial;
    }

    public void setPyInitial(String pyInitial) {
        this.pyInitial = pyInitial;
    }

    public String getQuanPin() {
        return quanPin;
    }

    public void setQuanPin(String quanPin) {
        this.quanPin = quanPin;
    }

}
