/*
 * Chooses every server endpoint once, when the class loads, from the build flag. When the flag
 * selects production, the public hosts are used; otherwise the local-network test hosts are used.
 * Each URL field is a mutable static, so assigning it anywhere else changes it for the whole
 * process. The channel id is read from a bundled asset on first request and cached after that.
 */
package com.syvitia.app.common;

import android.content.Context;
import android.os.Build;

import com.syvitia.utils.AppBuildConfig;
import com.syvitia.utils.FileUtils;

import java.io.File;

public final class AppUrls {

	public final static boolean isRelease = !AppBuildConfig.useProductionServer;

	public static String submitTextUrl = AppBuildConfig.useProductionServer ? "http://mcrec.appvendor.example:87/submitText"
			: "http://10.0.2.81:8021/submitText";

	private static String channelId = null;

	public static String uploadUrl = AppBuildConfig.useProductionServer ? "http://mfile.appvendor.example/app_api/app_upload.php"
			: "http://10.0.2.56/test/app_upload.php";

	public static String serverAddress = AppBuildConfig.useProductionServer ? "srv.appvendor.example:80" : "10.0.2.73:80";

	/**
	 * Built from the device's OS release string, so it is "android" followed by whatever release
	 * value the device reports.
	 */
	public final static String platformVersion = "android" + Build.VERSION.RELEASE;

	// 积分
	public static String myIntegralUrl = AppBuildConfig.useProductionServer ? "http://mapp.appvendor.example/myintegral.html"
			: "http://10.0.2.81:8882/myintegral.html";
	public static String redeemPointsUrl = AppBuildConfig.useProductionServer ? "http://mapp.appvendor.example/myintegral/redeempoints.html"
			: "http://10.0.2.81:8882/myintegral/redeempoints.html";
	public static String inviteRecordsUrl = AppBuildConfig.useProductionServer ? "http://mapp.appvendor.example/invitation/inviterecords.html"
			: "http://10.0.2.81:8882/invitation/inviterecords.html";
	public static String exchangeRecordsUrl = AppBuildConfig.useProductionServer ? "http://mapp.appvendor.example/myintegral/exchangerecords.html"
			: "http://10.0.2.81:8882/myintegral/exchangerecords.html";
	public static String invitationUrl = AppBuildConfig.useProductionServer ? "http://mapp.appvendor.example/invitation.html"
			: "http://10.0.2.81:8882/invitation.html";
	public static String pointsDetailUrl = AppBuildConfig.useProductionServer ? "http://mapp.appvendor.example/myintegral/pointsdetail.html"
			: "http://10.0.2.81:8882/myintegral/pointsdetail.html";

	/**
	 * The first call reads the channel asset through the given context, and later calls return the
	 * cached value without using the context. If the read returns null, the field stays null and
	 * the next call reads the asset again. The check is not synchronized, so two threads racing on
	 * the first call may both read the asset.
	 */
	public static String getChannelId(Context context) {
		if (channelId == null) {
			channelId = FileUtils.readAsset(context,
					"channel" + File.separator + "channel.txt");
		}
		return channelId;
	}
}
