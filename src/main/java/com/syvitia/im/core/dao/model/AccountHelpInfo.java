/*
 * Plain holder with a no-argument constructor and a constructor that takes every field in
 * declaration order. Getters and setters read and write the fields directly with no checks, so any
 * field may be null.
 */
package com.syvitia.im.core.dao.model;

/**
 * Log-in data of one account on this device: user name, session key, user id, account name,
 * password and whether it was the last account to log in.
 */
public class AccountHelpInfo {

    private String userName;
    private String sessionKey;
    /**
     * Boxed, so an unset user id is null rather than zero; unboxing it without a check throws
     * NullPointerException.
     */
    private Integer userId;
    private String accountName;
    /**
     * Stored and returned exactly as given; this class applies no transformation to it.
     */
    private String userPwd;
    /**
     * Boxed like userId; this class places no limit on the values callers store here.
     */
    private Integer isLastLogin;

    public AccountHelpInfo() {
    }

    public AccountHelpInfo(String userName, String sessionKey, Integer userId, String accountName, String userPwd, Integer isLastLogin) {
        this.userName = userName;
        this.sessionKey = sessionKey;
        this.userId = userId;
        this.accountName = accountName;
        this.userPwd = userPwd;
        this.isLastLogin = isLastLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public Integer getIsLastLogin() {
        return isLastLogin;
    }

    public void setIsLastLogin(Integer isLastLogin) {
        this.isLastLogin = isLastLogin;
    }
}
