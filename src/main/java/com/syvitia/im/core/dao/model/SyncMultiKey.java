/*
 * Plain holder whose constructor takes id, userId, cmdId, strKey, currKey and maxKey in that
 * order.
 */
package com.syvitia.im.core.dao.model;

/**
 * Sync keys of one command for one chat (string key) of a user.
 */
public class SyncMultiKey {

    private Long id;
    private Integer userId;
    private Integer cmdId;
    /**
     * A record is identified by userId, cmdId and strKey together. None of them is checked here,
     * so a null strKey is stored as it is.
     */
    private String strKey;
    /**
     * currKey and maxKey are Integer, so values beyond Integer.MAX_VALUE do not fit, unlike the
     * Long keys in GroupKeyInfo. Nothing here keeps currKey at or below maxKey.
     */
    private Integer currKey;
    private Integer maxKey;

    public SyncMultiKey() {
    }

    public SyncMultiKey(Long id, Integer userId, Integer cmdId, String strKey, Integer currKey, Integer maxKey) {
        this.id = id;
        this.userId = userId;
        this.cmdId = cmdId;
        this.strKey = strKey;
        this.currKey = currKey;
        this.maxKey = maxKey;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getCmdId() {
        return cmdId;
    }

    public void setCmdId(Integer cmdId) {
        this.cmdId = cmdId;
    }

    public String getStrKey() {
        return strKey;
    }

    public void setStrKey(String strKey) {
        this.strKey = strKey;
    }

    public Integer getCurrKey() {
        return currKey;
    }

    public void setCurrKey(Integer currKey) {
        this.currKey = currKey;
    }

    public Integer getMaxKey() {
        return maxKey;
    }

    public void setMaxKey(Integer maxKey) {
        this.maxKey = maxKey;
    }
}
