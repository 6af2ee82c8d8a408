/*
 * Gives one member's result code together with their user name and uid.
 */
package com.syvitia.im.core.api.model;

public class VoipMemberItemRet {
    public int Ret;
    public String UserName;
    public int UId;
}
