/*
 * Holds one row describing a chat message that failed to send, as a standalone bean with no base
 * class and no logic beyond storing fields. Values enter either through the positional
 * constructors or the setters, which store whatever they are given, nulls included. Reads go
 * through getters that replace null with a default: 0 for Integer and Long fields other than id,
 * false for Boolean fields, while getId and every String getter return the stored value unchanged.
 * Callers therefore cannot tell an unset numeric or Boolean field from one holding 0 or false.
 */
package com.syvitia.im.core.dao.model;

/**
 * 消息发送失败数据表
 */

public class ResendTable {

    private Long id;
    /**
     * key1 and key2 have no rule or default in this class; their getters return null when they
     * were never set.
     */
    private String key1;
    private String key2;
    /**
     * Like the other Integer and Long fields except id, this reads back as 0 when null, so code
     * that needs to detect an unset server id cannot rely on the getter.
     */
    private Integer serverMsgID;
    private String clientMsgID;
    private Long seq;
    private Integer msgType;
    private String chatFriend;
    private Integer chatDirection;
    private String content;
    private String filePath;
    private String url;
    private Integer length;
    private Integer width;
    private Integer height;
    private Long timeStamp;
    private String md5;
    private Integer status;
    private Integer showStatus;
    /**
     * The Boolean fields, this one and the ones that follow, read back as false when null.
     */
    private Boolean offlineBefore;
    private Boolean secret;

    /**
     *  聊天消息中的-------阅后即焚时间长度
     */
    private Integer destroyDuration;

    /**
     *  聊天消息中的-------阅后即焚销毁时间
     */
    private Long destroyTime;
    private Boolean otherRead;
    private Boolean copyEnable;
    /**
     * The four String slots and four Integer slots carry no logic here; the Integer ones read as 0
     * when unset, the String ones as null.
     */
    private String resereStr1;
    private String resereStr2;
    private String resereStr3;
    private String resereStr4;
    private Integer resereInt1;
    private Integer resereInt2;
    private Integer resereInt3;
    private Integer resereInt4;
    private String ext;

    /**
     * 消息翻译
     */
    private String mTranslation;

    /**
     *  群成员名称
     */
    private String groupMemberName;

    /**
     *  群成员展示名称
     */
    private String groupMemberDisplayName;

    /**
     *  原消息seq
     */
    private Long sourceSeq;

    /**
     *  原消息联系人
     */
    private String sourceUserName;

    /**
     *  原消息ServerMsgID
     */
    private Integer sourceServerMsgID;
    /**
     * Stored as an Integer rather than a Boolean, so getIsGif returns 0 when unset and passes any
     * other stored number through unchanged.
     */
    private Integer isGif;

    /**
     * All fields start null; after this constructor getId returns null, getSeq returns 0 and
     * getSecret returns false.
     */
    public ResendTable() {
    }

    /**
     * Builds a record whose only non-null field is id; for example new ResendTable(5L) gives
     * getId() 5, getDestroyTime() 0 and getContent() null.
     */
    public ResendTable(Long id) {
        this.id = id;
    }

    /**
     * Takes all 41 fields in declaration order and stores each one unchanged, including nulls.
     * Long runs of same-typed parameters (length, width, height; the four resereStr values; the
     * four resereInt values) mean a shifted or swapped argument still compiles, so callers must
     * match the order exactly, and a new field has to be added both to the field list and to this
     * signature.
     */
    public ResendTable(Long id, String key1, String key2, Integer serverMsgID, String clientMsgID, Long seq, Integer msgType, String chatFriend,
                       Integer chatDirection, String content, String filePath, String url, Integer length, Integer width, Integer height, Long timeStamp,
                       String md5, Integer status, Integer showStatus, Boolean offlineBefore, Boolean secret, Integer destroyDuration, Long destroyTime, Boolean otherRead,
                       Boolean copyEnable, String resereStr1, String resereStr2, String resereStr3, String resereStr4,
                       Integer resereInt1, Integer resereInt2, Integer resereInt3, Integer resereInt4, String ext,
                       String mTranslation,String groupMemberName,String groupMemberDisplayName,
                       Long sourceSeq,String sourceUserName,Integer sourceServerMsgID,Integer isGif) {
        this.id = id;
        this.key1 = key1;
        this.key2 = key2;
        this.serverMsgID = serverMsgID;
        this.clientMsgID = clientMsgID;
        this.seq = seq;
        this.msgType = msgType;
        this.chatFriend = chatFriend;
        this.chatDirection = chatDirection;
        this.content = content;
        this.filePath = filePath;
        this.url = url;
        this.length = length;
        this.width = width;
        this.height = height;
        this.timeStamp = timeStamp;
        this.md5 = md5;
        this.status = status;
        this.showStatus = showStatus;
        this.offlineBefore = offlineBefore;
        this.secret = secret;
        this.destroyDuration = destroyDuration;
        this.destroyTime = destroyTime;
        this.otherRead = otherRead;
        this.copyEnable = copyEnable;
        this.resereStr1 = resereStr1;
        this.resereStr2 = resereStr2;
        this.resereStr3 = resereStr3;
        this.resereStr4 = resereStr4;
        this.resereInt1 = resereInt1;
        this.resereInt2 = resereInt2;
        this.resereInt3 = resereInt3;
        this.resereInt4 = resereInt4;
        this.ext = ext;
        this.mTranslation = mTranslation;
        this.groupMemberName = groupMemberName;
        this.groupMemberDisplayName = groupMemberDisplayName;
        this.sourceSeq = sourceSeq;
        this.sourceUserName = sourceUserName;
        this.sourceServerMsgID = sourceServerMsgID;
        this.isGif = isGif;
    }

    /**
     * Returns the stored id as-is, so it can be null, unlike getSeq or getServerMsgID, which fall
     * back to 0.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    /**
     * An unset serverMsgID and one set to 0 both return 0.
     */
    public Integer getServerMsgID() {
        return serverMsgID == null? 0 : serverMsgID;
    }

    public void setServerMsgID(Integer serverMsgID) {
        this.serverMsgID = serverMsgID;
    }

    public String getClientMsgID() {
        return clientMsgID;
    }

    public void setClientMsgID(String clientMsgID) {
        this.clientMsgID = clientMsgID;
    }

    /**
     * The ternary widens the int 0 to a long, so an unset seq returns 0L rather than null.
     */
    public Long getSeq() {
        return seq == null? 0 : seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public Integer getMsgType() {
        return msgType == null? 0 : msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public String getChatFriend() {
        return chatFriend;
    }

    public void setChatFriend(String chatFriend) {
        this.chatFriend = chatFriend;
    }

    /**
     * Null reads as 0, so an unset direction cannot be told apart from a direction stored as 0.
     */
    public Integer getChatDirection() {
        return chatDirection == null? 0 : chatDirection;
    }

    public void setChatDirection(Integer chatDirection) {
        this.chatDirection = chatDirection;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * length, width and height each fall back to 0 independently; a record with only width set
     * reads length and height as 0.
     */
    public Integer getLength() {
        return length == null? 0 : length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getWidth() {
        return width == null? 0 : width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height == null? 0 : height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    /**
     * Returns 0L when no timestamp was stored.
     */
    public Long getTimeStamp() {
        return timeStamp == null? 0 : timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * status and showStatus are stored and defaulted separately, and neither setter changes the
     * other field.
     */
    public Integer getStatus() {
        return status == null? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getShowStatus() {
        return showStatus == null? 0 : showStatus;
    }

    public void setShowStatus(Integer showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * Null reads as false, so a stored false and an unset value look the same.
     */
    public Boolean getOfflineBefore() {
        return offlineBefore == null? false : offlineBefore;
    }

    public void setOfflineBefore(Boolean offlineBefore) {
        this.offlineBefore = offlineBefore;
    }

    public Boolean getSecret() {
        return secret == null? false : secret;
    }

    public void setSecret(Boolean secret) {
        this.secret = secret;
    }

    /**
     * Returns 0 when unset; for example new ResendTable(5L) gives getDestroyDuration() 0 and
     * getDestroyTime() 0L.
     */
    public Integer getDestroyDuration() {
        return destroyDuration == null? 0 : destroyDuration;
    }

    public void setDestroyDuration(Integer destroyDuration) {
        this.destroyDuration = destroyDuration;
    }

    public Long getDestroyTime() {
        return destroyTime == null? 0 : destroyTime;
    }

    public void setDestroyTime(Long destroyTime) {
        this.destroyTime = destroyTime;
    }

    public Boolean getOtherRead() {
        return otherRead == null? false : otherRead;
    }

    public void setOtherRead(Boolean otherRead) {
        this.otherRead = otherRead;
    }

    public Boolean getCopyEnable() {
        return copyEnable == null? false : copyEnable;
    }

    public void setCopyEnable(Boolean copyEnable) {
        this.copyEnable = copyEnable;
    }

    public String getResereStr1() {
        return resereStr1;
    }

    public void setResereStr1(String resereStr1) {
        this.resereStr1 = resereStr1;
    }

    public String getResereStr2() {
        return resereStr2;
    }

    public void setResereStr2(String resereStr2) {
        this.resereStr2 = resereStr2;
    }

    public String getResereStr3() {
        return resereStr3;
    }

    public void setResereStr3(String resereStr3) {
        this.resereStr3 = resereStr3;
    }

    public String getResereStr4() {
        return resereStr4;
    }

    public void setResereStr4(String resereStr4) {
        this.resereStr4 = resereStr4;
    }

    public Integer getResereInt1() {
        return resereInt1 == null? 0 : resereInt1;
    }

    public void setResereInt1(Integer resereInt1) {
        this.resereInt1 = resereInt1;
    }

    public Integer getResereInt2() {
        return resereInt2 == null? 0 : resereInt2;
    }

    public void setResereInt2(Integer resereInt2) {
        this.resereInt2 = resereInt2;
    }

    public Integer getResereInt3() {
        return resereInt3 == null? 0 : resereInt3;
    }

    public void setResereInt3(Integer resereInt3) {
        this.resereInt3 = resereInt3;
    }

    public Integer getResereInt4() {
        return resereInt4 == null? 0 : resereInt4;
    }

    public void setResereInt4(Integer resereInt4) {
        this.resereInt4 = resereInt4;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Under the JavaBeans naming rule this getter maps to the property name MTranslation, not
     * mTranslation, because its first two letters are capitals.
     */
    public String getMTranslation() {
        return mTranslation;
    }

    public void setMTranslation(String mTranslation) {
        this.mTranslation = mTranslation;
    }

    public String getGroupMemberName() {
        return groupMemberName;
    }

    public void setGroupMemberName(String groupMemberName) {
        this.groupMemberName = groupMemberName;
    }

    public String getGroupMemberDisplayName() {
        return groupMemberDisplayName;
    }

    public void setGroupMemberDisplayName(String groupMemberDisplayName) {
        this.groupMemberDisplayName = groupMemberDisplayName;
    }

    /**
     * Returns 0L when no source seq was stored, the same fallback as getSeq.
     */
    public Long getSourceSeq() {
        return sourceSeq == null? 0 : sourceSeq;
    }

    public void setSourceSeq(Long sourceSeq) {
        this.sourceSeq = sourceSeq;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    /**
     * Returns 0 when unset, the same fallback as getServerMsgID.
     */
    public Integer getSourceServerMsgID() {
        return sourceServerMsgID == null? 0 : sourceServerMsgID;
    }

    public void setSourceServerMsgID(Integer sourceServerMsgID) {
        this.sourceServerMsgID = sourceServerMsgID;
    }

    /**
     * Null reads as 0; any other stored number is returned unchanged.
     */
    public Integer getIsGif() {
        return isGif == null? 0 : isGif;
    }

    public void setIsGif(Integer isGif) {
        this.isGif = isGif;
    }
}
