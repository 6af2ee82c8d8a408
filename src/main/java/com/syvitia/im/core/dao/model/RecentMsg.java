/*
 * Describes one entry in the recent-chats list: the peer or group name, chat type, last message
 * id, type, direction, content, status and time, plus unread and protected-unread counts and
 * secret and notify flags. Boxed getters map null to 0 or false. The public @-mention arrays are
 * kept outside the constructor and accessors.
 */
package com.syvitia.im.core.dao.model;

public class RecentMsg {

    /** @的用户名列表 */
    public String[] atUserName;
    /**
     * Starts null like atUserName, and no code here fills either array or checks that their
     * lengths match.
     */
    public String[] atNickName;
    /**
     * 主键
     */
    private Long id;
    /**
     * 聊天类型 0.朋友聊天，1.群聊
     */
    private Integer chatType;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 消息ID
     */
    private String clientMsgId;
    /**
     * 消息类型
     */
    private Integer msgType;
    /**
     * 消息方向 0.收，1.发
     */
    private Integer chatDirection;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 发送状态
     */
    private Integer status;
    /**
     * 消息时间戳
     */
    private Long timeStamp;
    /**
     * 未读消息数
     */
    private Integer newCount;
    /**
     * 是否私密
     */
    private Boolean isSecret;
    /**
     * 是否提醒
     */
    private Boolean isNofity;
    /**
     * 未读被保护的消息个数
     */
    private Integer newSecretCount;

    public RecentMsg() {
    }

    public RecentMsg(Long id) {
        this.id = id;
    }

    /**
     * Takes the private fields in order and leaves the two public arrays null.
     */
    public RecentMsg(Long id, Integer chatType, String userName, String clientMsgId, Integer msgType, Integer chatDirection, String content, Integer status, Long timeStamp, Integer newCount, Boolean isSecret, Boolean isNofity, Integer newSecretCount) {
        this.id = id;
        this.chatType = chatType;
        this.userName = userName;
        this.clientMsgId = clientMsgId;
        this.msgType = msgType;
        this.chatDirection = chatDirection;
        this.content = content;
        this.status = status;
        this.timeStamp = timeStamp;
        this.newCount = newCount;
        this.isSecret = isSecret;
        this.isNofity = isNofity;
        this.newSecretCount = newSecretCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Null reads as 0, a friend chat per the field's note, so an entry whose type was never set is
     * not treated as a group.
     */
    public Integer getChatType() {
    	return chatType == null ? 0 : chatType;
    }

    public void setChatType(Integer chatType) {
        this.chatType = chatType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public Integer getMsgType() {
    	return msgType == null ? 0 : msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    /**
     * Null reads as 0, meaning received per the field's note, so a sent message must have 1 stored
     * explicitly.
     */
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

    public Integer getStatus() {
    	return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTimeStamp() {
    	return timeStamp == null ? 0 : timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * newCount and newSecretCount both read 0 when unset, so an entry with no stored counts shows
     * no unread messages.
     */
    public Integer getNewCount() {
    	return newCount == null ? 0 : newCount;
    }

    public void setNewCount(Integer newCount) {
        this.newCount = newCount;
    }

    public Boolean getIsSecret() {
    	return isSecret == null ? false : isSecret;
    }

    public void setIsSecret(Boolean isSecret) {
        this.isSecret = isSecret;
    }

    /**
     * The spelling isNofity is shared by the field and its accessors. Null reads as false, so an
     * entry with no stored value counts as not notifying.
     */
    public Boolean getIsNofity() {
    	return isNofity == null ? false : isNofity;
    }

    public void setIsNofity(Boolean isNofity) {
        this.isNofity = isNofity;
    }

    public Integer getNewSecretCount() {
    	return newSecretCount == null ? 0 : newSecretCount;
    }

    public void setNewSecretCount(Integer newSecretCount) {
        this.newSecretCount = newSecretCount;
    }


}
