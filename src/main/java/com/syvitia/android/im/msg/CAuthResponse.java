/*
 * Plain response holder with account, numeric and flag fields, a session key buffer preallocated
 * to 36 bytes, and a user info object created up front.
 */
package com.syvitia.android.im.msg;

public class CAuthResponse extends BaseResponse {
	public String	tAccount;
	public String	tPwd;
	public int		nUID;
	public long		iSysTime;
	public long		iFlag;
	public long		iMonitorFlag0;
	public long		iMonitorFlag1;
	public long		iMonitorFlag2;
	public long		iMonitorFlag3;
	public String	tAppWebUrl;
	public byte[]	sSessionKey	= new byte[36];
	public ModUserInfo tUserInfo = new ModUserInfo();
}
