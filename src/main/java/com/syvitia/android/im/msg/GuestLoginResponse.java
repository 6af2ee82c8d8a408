/*
 * Response holder with id, name and status fields and a session key buffer preallocated to 36
 * bytes.
 */
package com.syvitia.android.im.msg;

public class GuestLoginResponse extends BaseResponse {
	public int						iUin;
	public String					strUserName;
	public String					strSafeUserName;
	public byte[]					sSessionKey	= new byte[36];
	public int						iRegType;
	public int						iUserStatus;
	public long						iStatus;
	public long						iSysTime;
}
