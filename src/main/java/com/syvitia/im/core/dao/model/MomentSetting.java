/*
 * Same key and text-value shape as AccountSetting, but with all-lower-case names, so the accessors
 * are getAccountname, getItemkey and getItemvalue.
 */
package com.syvitia.im.core.dao.model;

/**
 * One moments setting of an account, stored as a key and a text value.
 */
public class MomentSetting {

    private Long id;
    private String accountname;
    private String itemkey;
    private String itemvalue;

    public MomentSetting() {
    }

    /**
     * This constructor takes the account name before the key, while AccountSetting takes the key
     * before the user name. Mixing them up still compiles because all three values are Strings.
     */
    public MomentSetting(Long id, String accountname, String itemkey, String itemvalue) {
        this.id = id;
        this.accountname = accountname;
        this.itemkey = itemkey;
        this.itemvalue = itemvalue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getItemkey() {
        return itemkey;
    }

    public void setItemkey(String itemkey) {
        this.itemkey = itemkey;
    }

    public String getItemvalue() {
        return itemvalue;
    }

    public void setItemvalue(String itemvalue) {
        this.itemvalue = itemvalue;
    }
}
