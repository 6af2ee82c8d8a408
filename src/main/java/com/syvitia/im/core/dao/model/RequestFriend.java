/*
 * Holds one contact-request record as a plain data bean, with no behaviour beyond storing values
 * and reading them back. It extends SayHello but keeps its own private copy of each field and
 * overrides every matching accessor, so values set through a RequestFriend live in this class's
 * fields even when the object is used through a SayHello reference. The one accessor pair it does
 * not override, getId and setId, still works on the inherited id, which is separate from the _id
 * field handled by get_id and set_id. Integer and Long getters turn null into 0, getUnRead turns
 * null into false, and String getters return whatever was stored, null included.
 */
package com.syvitia.im.core.dao.model;

/**
 * 联系人请求的数据表
 */

public class RequestFriend extends SayHello {
    /**
     * Separate from the id that the inherited getId and setId use; only set_id and the full
     * constructor write it, so a value stored here is not seen by getId and a value passed to
     * setId is not seen by get_id.
     */
    private Long _id;

    /**
     * Public and mutable, and true on every new instance; no constructor or accessor in this class
     * reads or writes it, so callers change it directly.
     */
    public boolean isSelect = true;

    /**
     * Each field from here down mirrors one in SayHello; the overriding accessors below read and
     * write these copies, so the inherited private fields other than id stay null, because every
     * constructor here runs only the implicit no-argument SayHello constructor.
     */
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
     * Leaves every field null, so the Integer and Long getters return 0, getUnRead returns false,
     * and the String getters return null until a setter runs.
     */
    public RequestFriend() {
    }

    /**
     * Arguments are stored by position, unchanged and including nulls; neighbours share types (the
     * String run from pcCountry to pcSmallImgUrl, the three birth Integers), so a swapped pair
     * still compiles, and any new field has to be added both here and in the field list.
     */
    public RequestFriend(Long _id, String userName, String nickName, String pyInitial, String quanPin, Integer sex, String pcCountry, String pcProvince,
                         String pcCity, String pcSignature, String pcHeadImgMd5, String pcSmallImgUrl, Integer birthYear, Integer birthMonth,
                         Integer birthDay, Integer scene, String headimgbig, String ticket, Integer opcode, String relationship, String content, Long createTime,
                         Boolean unRead) {
        this._id = _id;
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
     * 只设置用户名
     *
     * @param userName 用户名
     */
    public RequestFriend(String userName) {
        this.userName = userName;
    }

    /**
     * A never-set _id reads as 0, so an unset _id, set_id(null) and set_id(0L) all look the same
     * to callers.
     */
    public Long get_id() {
        return _id == null ? 0 : _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /**
     * Overriding means a RequestFriend viewed as a SayHello still returns this class's userName,
     * not the inherited one.
     */
    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String getPyInitial() {
        return pyInitial;
    }

    @Override
    public void setPyInitial(String pyInitial) {
        this.pyInitial = pyInitial;
    }

    @Override
    public String getQuanPin() {
        return quanPin;
    }

    @Override
    public void setQuanPin(String quanPin) {
        this.quanPin = quanPin;
    }

    /**
     * A null sex reads back as 0, the same rule as the other Integer and Long getters in this
     * class, so callers cannot tell unset from a stored 0.
     */
    @Override
    public Integer getSex() {
        return sex == null ? 0 : sex;
    }

    @Override
    public void setSex(Integer sex) {
        this.sex = sex;
    }

    @Override
    public String getPcCountry() {
        return pcCountry;
    }

    @Override
    public void setPcCountry(String pcCountry) {
        this.pcCountry = pcCountry;
    }

    @Override
    public String getPcProvince() {
        return pcProvince;
    }

    @Override
    public void setPcProvince(String pcProvince) {
        this.pcProvince = pcProvince;
    }

    @Override
    public String getPcCity() {
        return pcCity;
    }

    @Override
    public void setPcCity(String pcCity) {
        this.pcCity = pcCity;
    }

    @Override
    public String getPcSignature() {
        return pcSignature;
    }

    @Override
    public void setPcSignature(String pcSignature) {
        this.pcSignature = pcSignature;
    }

    @Override
    public String getPcHeadImgMd5() {
        return pcHeadImgMd5;
    }

    @Override
    public void setPcHeadImgMd5(String pcHeadImgMd5) {
        this.pcHeadImgMd5 = pcHeadImgMd5;
    }

    @Override
    public String getPcSmallImgUrl() {
        return pcSmallImgUrl;
    }

    @Override
    public void setPcSmallImgUrl(String pcSmallImgUrl) {
        this.pcSmallImgUrl = pcSmallImgUrl;
    }

    @Override
    public Integer getBirthYear() {
        return birthYear == null ? 0 : birthYear;
    }

    @Override
    public void setBirthYear(Integer birthYear) {
        this.birthYear = birthYear;
    }

    @Override
    public Integer getBirthMonth() {
        return birthMonth == null ? 0 : birthMonth;
    }

    @Override
    public void setBirthMonth(Integer birthMonth) {
        this.birthMonth = birthMonth;
    }

    @Override
    public Integer getBirthDay() {
        return birthDay == null ? 0 : birthDay;
    }

    @Override
    public void setBirthDay(Integer birthDay) {
        this.birthDay = birthDay;
    }

    @Override
    public Integer getScene() {
        return scene == null ? 0 : scene;
    }

    @Override
    public void setScene(Integer scene) {
        this.scene = scene;
    }

    @Override
    public String getHeadimgbig() {
        return headimgbig;
    }

    @Override
    public void setHeadimgbig(String headimgbig) {
        this.headimgbig = headimgbig;
    }

    @Override
    public String getTicket() {
        return ticket;
    }

    @Override
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public Integer getOpcode() {
        return opcode == null ? 0 : opcode;
    }

    @Override
    public void setOpcode(Integer opcode) {
        this.opcode = opcode;
    }

    @Override
    public String getRelationship() {
        return relationship;
    }

    @Override
    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public Long getCreateTime() {
        // The ternary widens the int 0 to a long, so an unset createTime returns 0L rather than
        // null.
        return createTime == null ? 0 : createTime;
    }

    @Override
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * Null reads as false, so a stored false and an unset value look alike.
     */
    @Override
    public Boolean getUnRead() {
        return unRead == null ? false : unRead;
    }

    @Override
    public void setUnRead(Boolean unRead) {
        this.unRead = unRead;
    }
}
