/*
 * Holds one record with id, tableNname, createTime and resver. The full constructor takes them in
 * that order, and the accessors copy values directly.
 */
package com.syvitia.im.core.dao.model;

/**
 * One per-chat message table of the account, with the time it was created.
 */
public class ChatMsgTables {

    private Long id;
    /**
     * The accessors keep the same spelling, getTableNname and setTableNname, so callers must use
     * that spelling too.
     */
    private String tableNname;
    /**
     * A Long that stays null until the constructor or setter fills it.
     */
    private Long createTime;
    private String resver;

    public ChatMsgTables() {
    }

    public ChatMsgTables(Long id, String tableNname, Long createTime, String resver) {
        this.id = id;
        this.tableNname = tableNname;
        this.createTime = createTime;
        this.resver = resver;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTableNname() {
        return tableNname;
    }

    public void setTableNname(String tableNname) {
        this.tableNname = tableNname;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getResver() {
        return resver;
    }

    public void setResver(String resver) {
        this.resver = resver;
    }
}
