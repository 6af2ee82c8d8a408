/*
 * Pairs a user name with a return code; no behavior.
 */
package com.syvitia.android.im.msg;

/**
 * The result of a friend request or verification for one user.
 */
public class UserResultInfo {
	public String	strUserName;
	public int		iRet;
}
