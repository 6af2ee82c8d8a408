package com.syvitia.libstatistics.model;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.libstatistics.storage.StatUtils;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.HashUtils;
import com.syvitia.utils.NetworkUtils;

/**
 * Report events and the HTTP header structure of the information
 *
 */
public class HttpHead {
	private static final String KEY = "iv8IcGBw";
	/**
	 * One shared instance; getInstance overwrites its fields on every call.
	 */
	private static HttpHead head = new HttpHead();
	
	/**
	 * report request type.
	 */
	private String type = "head";
	
	/**
	 * report the project ID
	 */
	private String appId;
	
	/**
	 * checksum = md5(first line of body + key + deviceId)
	 */
	private String checksum;
	
	/**
	 * unique device id
	 */
	private String deviceId;
	
	/**
	 * report current running system
	 */
	private String os = "android";
	
	/**
	 * the app version
	 */
	private int version;
	
	/**
	 * report release channel
	 */
	private String down;
	/**
	 * the language of the report game
	 */
	private String lang;
	
	/**
	 * the account to be reported, left out of the head when empty
	 */
	private String userId;

	public static HttpHead getInstance(Context context) {
		// Refreshed on every call, so changes to app_id, userId, channel or language apply to the
		// next report.
		head.appId = StatUtils.getAppId(context);
		head.userId = StatUtils.getUserId(context);
		head.down = StatUtils.getChannel(context);
		head.lang = StatUtils.getLanguage(context);
		head.deviceId = NetworkUtils.getDeviceId(context);
		head.version = AppUtils.getVersionCode(context);
		return head;
	}

	public String getHead(Context context, String body) throws Exception {
		if (TextUtils.isEmpty(body)) {
			throw new Exception("body = null");
		}
		// Only the first line goes into the checksum. A body made only of newlines splits to an
		// empty array, so the whole body is used instead.
		String[] bstr = body.split("\\n");
		String md5Str = null;
		String bytesMd5 = null;
		if (bstr.length > 0) {
			md5Str = bstr[0] + KEY + NetworkUtils.getDeviceId(context);
		}else{
			md5Str = body + KEY + NetworkUtils.getDeviceId(context);
		}
		bytesMd5 = HashUtils.md5Bytes(md5Str.getBytes());
		
		head.checksum = bytesMd5;

		StringBuffer buff = new StringBuffer();
		buff.append("type=").append(type).append(";");
		buff.append("appId=").append(appId).append(";");
		buff.append("deviceId=").append(deviceId).append(";");
		buff.append("os=").append(os).append(";");
		buff.append("version=").append(String.valueOf(version)).append(";");
		if (!TextUtils.isEmpty(userId)) {
			buff.append("userId=").append(userId).append(";");
		}
		buff.append("down=").append(down).append(";");
		buff.append("lang=").append(lang).append(";");
		// The head ends with a newline, so the body sent after it starts on its own line.
		buff.append("checksum=").append(checksum).append(";\n");
		return buff.toString();
	}

	private HttpHead() {
	}

}
