/*
 * Holds one suggested or requesting contact: user name, nickname, initials and full pinyin, sex,
 * contact type, the scene it was added from, third-party and Facebook ids, the message sent, the
 * time it was added, an avatar URL and an unread flag. Boxed getters map null to 0 or false,
 * including the primary key, so a record without an id reports _id 0.
 */
package com.syvitia.im.core.dao.model;

public class PossibleFriend {

    /**
     * Unlike id in the moment classes, _id is returned as 0 when null. The single-argument
     * constructor never sets it.
     */
    private Long _id;
    /** 用户名 */
    private String userName;
    /** 用户昵称 */
    private String nickName;
    /** 拼音首字母 */
    private String pyInitial;
    /** 全拼 */
    private String quanPin;
    /** 性别（0：未知，1：男，2：女）  */
    private Integer sex;
    /** 联系人类型 (0:普通联系人 1：可能认识的人) */
    private Integer contactType;
    /** 添加来源 */
    private Integer friendScene;
    /** 第三方帐号ID */
    private String pcThirdID;
    /** 是否需要验证 */
    private Integer needVerify;
    /** Facebook 用户名 */
    private String pcFBUserName;
    /** 消息内容。*/
    private String content;
    /** 请求发送的时间*/
    private Long addTime;
    /** 图像ＵＲＬ */
    private String pcSmallImgUrl;
    /** 是否未读 */
    private Boolean unRead;
    private Integer iFlag;
	public PossibleFriend() {
	}

    /**
     * Only userName is set. Every other field stays null and reads back through the getters as 0,
     * false or null.
     */
    public PossibleFriend(String userName) {
        this.userName = userName;
    }

    public PossibleFriend(Long _id, String userName, String nickName, String pyInitial, String quanPin, Integer sex, Integer contactType, Integer friendScene, String pcThirdID, Integer needVerify, String pcFBUserName, String content, Long addTime, String pcSmallImgUrl, Boolean unRead, Integer iFlag) {
        this._id = _id;
        this.userName = userName;
        this.nickName = nickName;
        this.pyInitial = pyInitial;
        this.quanPin = quanPin;
        this.sex = sex;
        this.contactType = contactType;
        this.friendScene = friendScene;
        this.pcThirdID = pcThirdID;
        this.needVerify = needVerify;
        this.pcFBUserName = pcFBUserName;
        this.content = content;
        this.addTime = addTime;
        this.pcSmallImgUrl = pcSmallImgUrl;
        this.unRead = unRead;
        this.iFlag = iFlag;
    }

    public Long get_id() {
    	return _id == null ? 0 : _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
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
     * Per the field's note 0 means unknown, so an unset sex reads as unknown rather than null.
     */
    public Integer getSex() {
    	return sex == null ? 0 : sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * Null reads as 0, an ordinary contact per the field's note, rather than a possible
     * acquaintance (1).
     */
    public Integer getContactType() {
    	return contactType == null ? 0 : contactType;
    }

    public void setContactType(Integer contactType) {
        this.contactType = contactType;
    }

    public Integer getFriendScene() {
    	return friendScene == null ? 0 : friendScene;
    }

    public void setFriendScene(Integer friendScene) {
        this.friendScene = friendScene;
    }

    public String getPcThirdID() {
        return pcThirdID;
    }

    public void setPcThirdID(String pcThirdID) {
        this.pcThirdID = pcThirdID;
    }

    public Integer getNeedVerify() {
    	return needVerify == null ? 0 : needVerify;
    }

    public void setNeedVerify(Integer needVerify) {
        this.needVerify = needVerify;
    }

    public String getPcFBUserName() {
        return pcFBUserName;
    }

    public void setPcFBUserName(String pcFBUserName) {
        this.pcFBUserName = pcFBUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A null addTime reads as 0. The conditional unboxes to long and boxes the result back to
     * Long.
     */
    public Long getAddTime() {
    	return addTime == null ? 0 : addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public String getPcSmallImgUrl() {
        return pcSmallImgUrl;
    }

    public void setPcSmallImgUrl(String pcSmallImgUrl) {
        this.pcSmallImgUrl = pcSmallImgUrl;
    }

    /**
     * Null reads as false, so a record whose unread state was never set counts as read.
     */
    public Boolean getUnRead() {
    	return unRead == null ? false : unRead;
    }

    public void setUnRead(Boolean unRead) {
        this.unRead = unRead;
    }

    public Integer getIFlag() {
    	return iFlag == null ? 0 : iFlag;
    }

    public void setIFlag(Integer iFlag) {
        this.iFlag = iFlag;
    }

}
