/*
 * Plain holder for login data: public, mutable fields for mobile number, password MD5, account and
 * country/region details, with no behavior.
 */
package com.syvitia.im.core.module.account.model;

/**
 * 登录信息对象
 */
public class LoginInfo {
    /** 手机号 */
    public String mobile;
    /** 密码md5 */
    public String pwdMd5;
    /** 登录账号 */
    public String account;
    /** 国家/地区代码 */
    public String countryCode;
    /** 国家/地区 */
    public String countryName;
    /** 手机号国家编号 */
    public String countryRegion;
    public String head;
}
