/*
 * New-registration reply, 10600108: IDs, session key, web URL, user info, server time, flag and
 * proxy info.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.ModUserInfo;
import com.syvitia.im.core.api.model.WebProxyInfo;
import com.syvitia.im.core.api.model.base.JniMonitorFlag;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;

//新注册
//10600108
public class NewRegResponse extends JniResponse {
	public int Uin;
	public int SessionKey;
	public StringBuff AppWebUrl;
	public ModUserInfo UserInfo;
	public long SysTime;
	public int Flag;
	
	public WebProxyInfo WebProxyInfo;
	
	/**
	 * Unlike the other reference fields, this one starts non-null on a new instance.
	 */
	public JniMonitorFlag MonitorFlag = new JniMonitorFlag();
}
