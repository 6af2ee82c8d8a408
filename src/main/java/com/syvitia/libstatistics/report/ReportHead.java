/*
 * Header fields for every upload, kept in one shared instance. populate refreshes them from stored
 * preferences and device info before each report, and Report sets checksum afterwards.
 */
package com.syvitia.libstatistics.report;

import android.content.Context;

import com.syvitia.util.AppContextUtil;
import com.syvitia.util.DeviceUtils;
import com.syvitia.libstatistics.util.Utils;

public final class ReportHead {
	static ReportHead instance = new ReportHead();

	String appId;
	String type = "head";
	String os = "android";
	String checksum;
	String deviceId;
	/**
	 * Filled from the stored channel setting.
	 */
	String down;
	String lang;
	int version;
	String userId;

	private ReportHead() {
	}

	public static ReportHead populate(Context context) {
		instance.appId = Utils.getAppId(context);
		instance.userId = Utils.getUserId(context);
		instance.down = Utils.getChannel(context);
		instance.lang = Utils.getLanguage(context);
		instance.deviceId = DeviceUtils.getDeviceId(context);
		instance.version = AppContextUtil.getVersionCode(context);
		return instance;
	}
}
