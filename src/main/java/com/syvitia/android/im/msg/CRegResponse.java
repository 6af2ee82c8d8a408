/*
 * Plain response holder with a numeric UID and two name strings.
 */
package com.syvitia.android.im.msg;

public class CRegResponse extends BaseResponse {
	public int nUID;
	public String strUserName;
	public String strNickName;
}
