/*
 * Plain holder whose full constructor takes id, category, userName, beginMsgId, endMsgId, msgCount
 * and status in that order. The accessors copy values directly.
 */
package com.syvitia.im.core.dao.model;

/**
 * Message count of one range of server message ids in a category.
 */
public class MsgCount {

    private Long id;
    private String category;
    /**
     * Typed Integer, so setUserName takes a number, not text.
     */
    private Integer userName;
    /**
     * The range bounds are not checked against each other, so beginMsgId may exceed endMsgId.
     * msgCount is not derived from them either: with beginMsgId 10 and endMsgId 19, nothing here
     * sets msgCount to 10.
     */
    private Integer beginMsgId;
    private Integer endMsgId;
    private Integer msgCount;
    /**
     * Integer, and null until set.
     */
    private Integer status;

    public MsgCount() {
    }

    public MsgCount(Long id, String category, Integer userName, Integer beginMsgId, Integer endMsgId, Integer msgCount, Integer status) {
        this.id = id;
        this.category = category;
        this.userName = userName;
        this.beginMsgId = beginMsgId;
        this.endMsgId = endMsgId;
        this.msgCount = msgCount;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getUserName() {
        return userName;
    }

    public void setUserName(Integer userName) {
        this.userName = userName;
    }

    public Integer getBeginMsgId() {
        return beginMsgId;
    }

    public void setBeginMsgId(Integer beginMsgId) {
        this.beginMsgId = beginMsgId;
    }

    public Integer getEndMsgId() {
        return endMsgId;
    }

    public void setEndMsgId(Integer endMsgId) {
        this.endMsgId = endMsgId;
    }

    public Integer getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(Integer msgCount) {
        this.msgCount = msgCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
