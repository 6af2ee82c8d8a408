/*
 * Holds the shared contact-request fields as a plain bean with a record id, profile details,
 * request details and a read flag. Values are stored unchanged by the constructors and setters,
 * nulls included. Getters for Integer and Long fields other than id replace null with 0, getUnRead
 * replaces null with false, and getId and the String getters return the stored value unchanged.
 * RequestFriend extends this class and overrides every accessor except getId and setId, so for
 * those objects only id is read from fields declared here.
 */
package com.syvitia.im.core.dao.model;

/**
 * 联系人请求基础字段
 */

public class SayHello {
    /**
     * Read raw by getId, so it may be null; no constructor here gives it a default.
     */
    private Long id;
    private String userName;
    private String nickName;
    private String pyInitial;
    private String quanPin;
    private Integer sex;
    private String pcCountry;
    private String pcProvince;
    private String pcCity;
    private String pcSignature;
    private String pcHeadImgMd5;
    private String pcSmallImgUrl;
    private Integer birthYear;
    private Integer birthMonth;
    private Integer birthDay;
    private Integer scene;
    private String headimgbig;
    private String ticket;
    private Integer opcode;
    private String relationship;
    private String content;
    private Long createTime;
    private Boolean unRead;

    /**
     * Leaves every field null; the numeric getters then return 0 and getUnRead returns false.
     */
    public SayHello() {
    }

    /**
     * Sets only id; every other field stays null and reads back through the getters as 0, false or
     * null.
     */
    public SayHello(Long id) {
        this.id = id;
    }

    /**
     * Stores all 23 arguments by position and unchanged; several neighbours share a type (the
     * String run from pcCountry to pcSmallImgUrl, the three birth Integers), so a swapped pair
     * compiles without error.
     */
    public SayHello(Long id, String userName, String nickName, String pyInitial, String quanPin, Integer sex, String pcCountry, String pcProvince, String pcCity, String pcSignature, String pcHeadImgMd5, String pcSmallImgUrl, Integer birthYear, Integer birthMonth, Integer birthDay, Integer scene, String headimgbig, String ticket, Integer opcode, String relationship, String content, Long createTime, Boolean unRead) {
        this.id = id;
        this.userName = userName;
        this.nickName = nickName;
        this.pyInitial = pyInitial;
        this.quanPin = quanPin;
        this.sex = sex;
        this.pcCountry = pcCountry;
        this.pcProvince = pcProvince;
        this.pcCity = pcCity;
        this.pcSignature = pcSignature;
        this.pcHeadImgMd5 = pcHeadImgMd5;
        this.pcSmallImgUrl = pcSmallImgUrl;
        this.birthYear = birthYear;
        this.birthMonth = birthMonth;
        this.birthDay = birthDay;
        this.scene = scene;
        this.headimgbig = headimgbig;
        this.ticket = ticket;
        this.opcode = opcode;
        this.relationship = relationship;
        this.content = content;
        this.createTime = createTime;
        this.unRead = unRead;
    }

    /**
     * Returns null when id was never set, unlike the numeric getters below, which return 0.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPyInitial() {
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

    /**
     * A null sex reads as 0, so unset and a stored 0 look the same; the birth, scene and opcode
     * getters follow the same rule.
     */
    public Integer getSex() {
        return sex == null ? 0 : sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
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

    public String getPcSignature() {
        return pcSignature;
    }

    public void setPcSignature(String pcSignature) {
        this.pcSignature = pcSignature;
    }

    public String getPcHeadImgMd5() {
        return pcHeadImgMd5;
    }

    public void setPcHeadImgMd5(String pcHeadImgMd5) {
        this.pcHeadImgMd5 = pcHeadImgMd5;
    }

    public String getPcSmallImgUrl() {
        return pcSmallImgUrl;
    }

    public void setPcSmallImgUrl(String pcSmallImgUrl) {
        this.pcSmallImgUrl = pcSmallImgUrl;
    }

    public Integer getBirthYear() {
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

    public Integer getScene() {
        return scene == null ? 0 : scene;
    }

    public void setScene(Integer scene) {
        this.scene = scene;
    }

    public String getHeadimgbig() {
        return headimgbig;
    }

    public void setHeadimgbig(String headimgbig) {
        this.headimgbig = headimgbig;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public Integer getOpcode() {
        return opcode == null ? 0 : opcode;
    }

    public void setOpcode(Integer opcode) {
        this.opcode = opcode;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The ternary widens the int 0 to a long, so an unset createTime returns 0L.
     */
    public Long getCreateTime() {
        return createTime == null ? 0 : createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * Null reads as false, so an unset flag behaves like an explicit false.
     */
    public Boolean getUnRead() {
        return unRead == null ? false : unRead;
    }

    public void setUnRead(Boolean unRead) {
        this.unRead = unRead;
    }
}
