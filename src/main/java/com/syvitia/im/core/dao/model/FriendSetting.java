/*
 * Holds one key-value setting row tied to a contact by friendName. Its plain getters and setters
 * store and return nulls as given, and it has no link to a DAO session.
 */
package com.syvitia.im.core.dao.model;

/**
 * Entity mapped to table FRIEND_SETTING.
 */
public class FriendSetting {

    private Long id;

    private String friendName;
    private String itemKey;
    private String itemValue;

    public FriendSetting() {
    }

    public FriendSetting(Long id) {
        this.id = id;
    }

    /**
     * The arguments run id, itemKey, friendName, itemValue, which differs from the field
     * declaration order; both middle arguments are Strings, so swapping them still compiles.
     */
    public FriendSetting(Long id, String itemKey, String friendName, String itemValue) {
        this.id = id;
        this.itemKey = itemKey;
        this.friendName = friendName;
        this.itemValue = itemValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

}
