/*
 * Row holder whose value is text, so callers convert numbers or flags to and from String
 * themselves. The full constructor takes id, key, user name and value in that order.
 */
package com.syvitia.im.core.dao.model;

/**
 * One setting of an account, stored as a key and a text value.
 */
public class AccountSetting {

    /**
     * Boxed, so it stays null until a caller or the constructor sets it.
     */
    private Long id;
    private String itemKey;
    private String userName;
    private String itemValue;

    public AccountSetting() {
    }

    public AccountSetting(Long id, String itemKey, String userName, String itemValue) {
        this.id = id;
        this.itemKey = itemKey;
        this.userName = userName;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
}
