/*
 * Holds rowId, clientMsgId, chatFriend and resver, set by the full constructor in that order or by
 * setters.
 */
package com.syvitia.im.core.dao.model;

/**
 * A received message whose read receipt is still to be sent.
 */
public class ReadState {

    /**
     * The field is named rowId but its accessors are get_id and set_id, so code looking for
     * getRowId will not find it.
     */
    private Long rowId;
    private String clientMsgId;
    private String chatFriend;
    /**
     * Carried as text through the constructor and accessors with no checks.
     */
    private String resver;

    public ReadState() {
    }

    public ReadState(Long rowId, String clientMsgId, String chatFriend, String resver) {
        this.rowId = rowId;
        this.clientMsgId = clientMsgId;
        this.chatFriend = chatFriend;
        this.resver = resver;
    }

    public Long get_id() {
        return rowId;
    }

    public void set_id(Long rowId) {
        this.rowId = rowId;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public String getChatFriend() {
        return chatFriend;
    }

    public void setChatFriend(String chatFriend) {
        this.chatFriend = chatFriend;
    }

    public String getResver() {
        return resver;
    }

    public void setResver(String resver) {
        this.resver = resver;
    }
}
