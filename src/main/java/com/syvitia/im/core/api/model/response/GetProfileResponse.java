/*
 * Profile reply, 10600015, holding one ModUserInfo.
 */
package com.syvitia.im.core.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvitia.im.core.api.model.ModUserInfo;
import com.syvitia.im.core.api.model.base.JniResponse;

//获取用户简要信息
//10600015
public class GetProfileResponse extends JniResponse {
	/**
	 * Gson fills this field from the JSON key UserInfo rather than the default key userInfo.
	 */
	@SerializedName("UserInfo")
	public ModUserInfo userInfo;
}
