/*
 * Pairs a user name with a mobile number as plain strings.
 */
package com.syvitia.im.core.api.model;

@SuppressWarnings("unused")
public class MobileContact {
    public String UserName;
    public String Mobile;
}
