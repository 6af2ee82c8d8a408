/*
 * Holds the Uin and user name from the registration reply, 10600001.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;

public class RegResponse extends JniResponse {
	public int Uin;
	public StringBuff UserName;
}
