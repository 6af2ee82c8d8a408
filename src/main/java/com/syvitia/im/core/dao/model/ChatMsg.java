/*
 * Holds one chat message as a mutable bean. The private boxed fields are filled by the long
 * constructor or the setters and hold the message's stored data. The public fields hold extra
 * per-message values that have no accessors and are read and written directly. Most numeric and
 * boolean getters turn a null field into 0 or false, so callers never unbox null, but they also
 * cannot tell an unset field from a stored zero. String getters return null as stored, and no
 * method checks or links one field against another.
 */
package com.syvitia.im.core.dao.model;

public class ChatMsg {
    /**
     * 新消息数
     */
    public int newCount;
    /**
     * 阅后即焚功能新增的未读消息数
     */
    public int newSecretCount;
    /**
     * 是否隐藏，true-隐藏；false-不隐藏
     */
    public boolean isHided;
    /**
     * A call message whose invite was cancelled.
     */
    public boolean isCancle;
    /**
     * These three int fields start at 0 and no constructor or accessor here touches them, so they
     * stay 0 unless a caller assigns them.
     */
    public int voiptype;
    public int invitetype;
    public int sdktype;
    /**
     * Unlike the other public booleans, which start false, this one starts true for every new
     * instance, including ones made by the full constructor; a caller that needs false must assign
     * it.
     */
    public boolean isComeHistoryMsg = true;
    /**
     * Both arrays start null and nothing here keeps their lengths equal, so code that reads them
     * together must check each for null and for length.
     */
    public String[] atUserName;
    public String[] atNickName;
    public long roomid;
    /**
     * This field is separate from the private chatFriend field and its accessors; setting one
     * never changes the other.
     */
    public String mChatFriendDisplayName;
    /**
     * This public key is a distinct field from the private key1 and key2, and none of the getters
     * or setters read or write it.
     */
    public String key;
    public boolean isHistoryMsg;//历史记录标识
    /**
     * 消息编辑类型
     */
    public enum EDITETYPE {
        updateDb, deleteContent, deleteAll, deleteWait, deleteOtherRead, reSendReadTag, done
    }
    /**
     * Null until assigned, and no method here sets it; a switch on a null enum throws
     * NullPointerException, so callers must check for null first.
     */
    public EDITETYPE editType;
    /**
     * 消息内容的最大长度
     */
    public int nMaxDataLen;
    /**
     * 消息内容当前长度
     */
    public int nCurDataLen;


    /**
     * Unlike most boxed fields here, getId has no fallback, so it returns null for a message built
     * by the no-argument constructor.
     */
    private Long id;
    private String key1;
    /** 本地扩展key */
    private String key2;
    /** 消息id */
    private Integer serverMsgID;
    /**
     * Stored and returned as given, so an unset value reads back as null rather than an empty
     * string.
     */
    private String clientMsgID;
    /** 消息的seq */
    private Long seq;
    /** 消息类型 */
    private Integer msgType;
    /** 消息发送对象 */
    private String chatFriend;
    /** 发送方向 */
    private Integer chatDirection;
    /** 消息文本 */
    private String content;
    private String filePath;
    /** 下载和上传，url地址文件 */
    private String url;
    /** 音频消息的语音时长 */
    private Integer length;
    /** 图片的宽 */
    private Integer width;
    /** 图片的高 */
    private Integer height;
    /** 消息时间戳 */
    private Long timeStamp;
    /** 多媒体的消息MD5 */
    private String md5;
    /** 消息的状态 */
    private Integer status;
    /**
     * This field is independent of status and has its own getter, which also reads a null field as
     * 0.
     */
    private Integer showStatus;
    /**
     * getOfflineBefore reads a null field as false, so unset and explicitly false look alike to
     * callers.
     */
    private Boolean offlineBefore;


    /**
     * 是否为阅后即焚消息
     */
    private Boolean secret;
    /**
     * 停留时间
     */
    private Integer destroyDuration;
    /**
     * 阅后时间
     */
    private Long destroyTime;
    /**
     * 是否已阅
     */
    private Boolean otherRead;
    /**
     * 是否支持复制
     */
    private Boolean copyEnable;

    /**
     * 保留str
     */
    private String resereStr1;
    private String resereStr2;
    private String resereStr3;
    private String resereStr4;
    /**
     * 保留int
     */
    private Integer resereInt1;
    private Integer resereInt2;
    private Integer resereInt3;
    private Integer resereInt4;
    /**
     * 扩展字段
     */
    private String ext;
    /**
     * Its accessors are spelled getMTranslation and setMTranslation, with a capital M after get
     * and set.
     */
    private String mTranslation;
    /**
     * 群成员
     */
    private String groupMemberName;
    private String groupMemberDisplayName;
    /**
     * getSourceSeq and getSourceServerMsgID read null as 0, while getSourceUserName returns null
     * as is. A check for an unset source must therefore compare the numbers with 0 and the name
     * with null.
     */
    private Long sourceSeq;
    private String sourceUserName;
    private Integer sourceServerMsgID;
    /**
     * Kept as an Integer rather than a Boolean; getIsGif returns 0 for null, so callers compare
     * numbers and do not test a flag.
     */
    private Integer isGif;

    /**
     * Leaves every private field null, so the boxed getters report 0 or false and getId reports
     * null.
     */
    public ChatMsg() {
    }

    /**
     * Only id is set here; every other private field stays null until its setter runs.
     */
    public ChatMsg(Long id) {
        this.id = id;
    }

    /**
     * The parameters follow field declaration order from id through isGif, and each is stored
     * without checks, nulls included. Many neighbouring parameters share a type, so swapping two
     * Strings or two Integers still compiles. The public fields keep their defaults, so
     * isComeHistoryMsg is still true afterwards.
     */
    public ChatMsg(Long id, String key1, String key2, Integer serverMsgID, String clientMsgID, Long seq, Integer msgType, String chatFriend, Integer chatDirection, String content, String filePath, String url, Integer length, Integer width, Integer height, Long timeStamp, String md5, Integer status, Integer showStatus, Boolean offlineBefore, Boolean secret, Integer destroyDuration, Long destroyTime, Boolean otherRead, Boolean copyEnable, String resereStr1, String resereStr2, String resereStr3, String resereStr4, Integer resereInt1, Integer resereInt2, Integer resereInt3, Integer resereInt4,String ext,String mTranslation,String groupMemberName,String groupMemberDisplayName,Long sourceSeq,String sourceUserName,Integer sourceServerMsgID,Integer isGif) {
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
     * Example: after setServerMsgID(null) this returns a boxed 0, so a missing server id and an id
     * of 0 are indistinguishable.
     */
    public Integer getServerMsgID() {
        return serverMsgID == null ? 0 : serverMsgID;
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

    public Long getSeq() {
        // The conditional mixes the int literal 0 with a Long, so the Long is unboxed, the result
        // is a long, and it is boxed back; a null seq yields 0L.
        return seq == null ? 0 : seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public Integer getMsgType() {
        return msgType == null ? 0 : msgType;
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

    public Integer getChatDirection() {
        return chatDirection == null ? 0 : chatDirection;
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

    public Integer getLength() {
        return length == null ? 0 : length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getWidth() {
        return width == null ? 0 : width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height == null ? 0 : height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Long getTimeStamp() {
        // This follows the same null-to-0L rule as getSeq, so an unset timestamp reads as 0 and
        // not as null.
        return timeStamp == null ? 0 : timeStamp;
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

    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getShowStatus() {
        return showStatus == null ? 0 : showStatus;
    }

    public void setShowStatus(Integer showStatus) {
        this.showStatus = showStatus;
    }

    public Boolean getOfflineBefore() {
        // The Boolean field is unboxed and reboxed; a null field yields false and never throws.
        return offlineBefore == null ? false : offlineBefore;
    }

    public void setOfflineBefore(Boolean offlineBefore) {
        this.offlineBefore = offlineBefore;
    }

    public Boolean getSecret() {
        // A null secret reads as false, so messages never marked otherwise behave as non-secret to
        // callers of this getter.
        return secret == null ? false : secret;
    }

    public void setSecret(Boolean secret) {
        this.secret = secret;
    }

    public Integer getDestroyDuration() {
        return destroyDuration == null ? 0 : destroyDuration;
    }

    public void setDestroyDuration(Integer destroyDuration) {
        this.destroyDuration = destroyDuration;
    }

    public Long getDestroyTime() {
        // A null destroyTime reads as 0L, which callers cannot tell apart from a stored time of 0.
        return destroyTime == null ? 0 : destroyTime;
    }

    public void setDestroyTime(Long destroyTime) {
        this.destroyTime = destroyTime;
    }

    public Boolean getOtherRead() {
        return otherRead == null ? false : otherRead;
    }

    public void setOtherRead(Boolean otherRead) {
        this.otherRead = otherRead;
    }

    public Boolean getCopyEnable() {
        return copyEnable == null ? false : copyEnable;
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
        // The four reserved ints share the null-to-0 rule, while the four reserved Strings return
        // null as stored.
        return resereInt1 == null ? 0 : resereInt1;
    }

    public void setResereInt1(Integer resereInt1) {
        this.resereInt1 = resereInt1;
    }

    public Integer getResereInt2() {
        return resereInt2 == null ? 0 : resereInt2;
    }

    public void setResereInt2(Integer resereInt2) {
        this.resereInt2 = resereInt2;
    }

    public Integer getResereInt3() {
        return resereInt3 == null ? 0 : resereInt3;
    }

    public void setResereInt3(Integer resereInt3) {
        this.resereInt3 = resereInt3;
    }

    public Integer getResereInt4() {
        return resereInt4 == null ? 0 : resereInt4;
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

    public Long getSourceSeq() {
        return sourceSeq == null ? 0 : sourceSeq;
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

    public Integer getSourceServerMsgID() {
        return sourceServerMsgID == null ? 0 : sourceServerMsgID;
    }

    public void setSourceServerMsgID(Integer sourceServerMsgID) {
        this.sourceServerMsgID = sourceServerMsgID;
    }

    public Integer getIsGif() {
        // This returns 0 when unset, so any code testing for a GIF must compare against the stored
        // numbers and not null.
        return isGif == null ? 0 : isGif;
    }

    public void setIsGif(Integer isGif) {
        this.isGif = isGif;
    }
    
}
