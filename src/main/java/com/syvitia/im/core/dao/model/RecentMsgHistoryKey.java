/*
 * Holds id, userName, iUid and iBeginSeq. The constructor takes them in that order, and the
 * accessors copy values directly.
 */
package com.syvitia.im.core.dao.model;

/**
 * The sequence from which the history of one chat is synced.
 */
public class RecentMsgHistoryKey {

    private Long id;
    private String userName;
    /**
     * The accessors capitalise the prefix as getIUid and getIBeginSeq. JavaBeans introspection
     * therefore sees properties named IUid and IBeginSeq, not the field names.
     */
    private Long iUid;
    private Long iBeginSeq;

    public RecentMsgHistoryKey() {
    }

    public RecentMsgHistoryKey(Long id, String userName, Long iUid, Long iBeginSeq) {
        this.id = id;
        this.userName = userName;
        this.iUid = iUid;
        this.iBeginSeq = iBeginSeq;
    }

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

    public Long getIUid() {
        return iUid;
    }

    public void setIUid(Long iUid) {
        this.iUid = iUid;
    }

    public Long getIBeginSeq() {
        return iBeginSeq;
    }

    public void setIBeginSeq(Long iBeginSeq) {
        this.iBeginSeq = iBeginSeq;
    }
}
