/*
 * Holds one row, keyed by id, that pairs a userId and cmdId with a currKey and maxKey, as plain
 * mutable fields. Every getter except getId maps a null field to 0, so an unset key reads as 0.
 */
package com.syvitia.im.core.dao.model;

public class SyncKeyInfo {

    private Long id;
    private Integer userId;
    private Integer cmdId;
    private Integer currKey;
    private Integer maxKey;

    public SyncKeyInfo() {
    }

    public SyncKeyInfo(Long id) {
        this.id = id;
    }

    /**
     * Four parameters in a row are Integer, so swapping userId, cmdId, currKey or maxKey still
     * compiles and silently fills the wrong field.
     */
    public SyncKeyInfo(Long id, Integer userId, Integer cmdId, Integer currKey, Integer maxKey) {
        this.id = id;
        this.userId = userId;
        this.cmdId = cmdId;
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
        return userId == null ? 0 : userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getCmdId() {
        return cmdId == null ? 0 : cmdId;
    }

    public void setCmdId(Integer cmdId) {
        this.cmdId = cmdId;
    }

    public Integer getCurrKey() {
        // With nothing stored, currKey and maxKey both read 0, so an unset pair compares as equal.
        return currKey == null ? 0 : currKey;
    }

    public void setCurrKey(Integer currKey) {
        this.currKey = currKey;
    }

    public Integer getMaxKey() {
        return maxKey == null ? 0 : maxKey;
    }

    public void setMaxKey(Integer maxKey) {
        this.maxKey = maxKey;
    }

}
