/*
 * Pairs a user name and mobile number with a numeric result code.
 */
package com.syvitia.im.core.api.model;

@SuppressWarnings("unused")
public class MobileContactResult {
    public String UserName;
    public String Mobile;
    public long Ret;
}
