/*
 * Pairs a user name with an integer result code for that user.
 */
package com.syvitia.im.core.api.model;

public class FriendOptRet {
    public String UserName;
    public int Ret;
}
