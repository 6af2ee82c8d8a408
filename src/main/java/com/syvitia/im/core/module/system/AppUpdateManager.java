/*
 * Builds the common request header that native code uses, and runs the app-update check.
 * checkUpdate sends a new-version request through ApiClient. On success it stores the version
 * details and the check time in SystemConfig, then rebuilds or clears the activity held by
 * ActivityModule. Results reach AppUpdateCallback targets through submitTask: first onNewVersion
 * or onError, then onCheckFinished. hasNewVersion reads back the version and update type that
 * checkUpdate saves.
 */
package com.syvitia.im.core.module.system;

import android.content.Context;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.BaseRequest;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.adapter.ByteBuffAdapter;
import com.syvitia.im.core.api.model.Activity1;
import com.syvitia.im.core.api.model.base.ByteBuff;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.request.AppNewUpdateRequest;
import com.syvitia.im.core.api.model.response.AppNewUpdateResponse;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.system.AppUpdateCallback;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.activity.ActivityModule;
import com.syvitia.im.core.task.TaskCallback;
import com.syvitia.util.AppContextUtil;
import com.syvitia.util.DeviceUtils;

import com.google.gson.GsonBuilder;

import java.util.HashMap;

public class AppUpdateManager extends EntityModule<AppUpdateCallback> {

	/**
	 * Fills a BaseRequest from the device, the app version code, SystemConfig and the logged-in
	 * account, and hands it to native code through JavaCallC.SetBaseRequest.
	 */
	public final void setBaseRequest(int userId, String sessionKey) {
		Context context = getContext();
		BaseRequest baseRequest = new BaseRequest();
		baseRequest.iScene = 0;
		baseRequest.iUin = userId;
		baseRequest.sDeviceType = AppUrls.platformVersion.getBytes();
		baseRequest.iClientVersion = AppContextUtil.getVersionCode(context);
		baseRequest.cDeviceID = DeviceUtils.getDeviceId(context);

		SystemConfig config = SystemConfig.getInstance();

		// The channel is a semicolon-separated key=value list: channel id "gp", language "en" and
		// an empty af_channel give "down=gp;lang=en;adx_channel=;".
		String channel = "down=" + AppUrls.getChannelId(config.mContext)
				+ ";" + "lang="
				+ config.getLanguage() + ";adx_channel="
				+ config.getString("af_channel", "") + ";";

		baseRequest.strDownFrom = channel;

		if (sessionKey != null)
			baseRequest.sSessionKey = sessionKey.getBytes();

		AccountInfo loginUser = CoreManager2.getInstance().getAccountInfo();
		// With no logged-in account the monitor flags are left untouched; with one, flags 0 to 3
		// are copied, so iMonitorFlag must hold at least four entries.
		if(loginUser != null){
			baseRequest.iMonitorFlag[0] = loginUser.getMonitorFlag0();
			baseRequest.iMonitorFlag[1] = loginUser.getMonitorFlag1();
			baseRequest.iMonitorFlag[2] = loginUser.getMonitorFlag2();
			baseRequest.iMonitorFlag[3] = loginUser.getMonitorFlag3();
		}
		JavaCallC.SetBaseRequest(baseRequest);
	}

	/**
	 * 检查新版本并初始化活动
	 * @param forceCheck true时执行强制检查，false时检查间隔大于一小时才做:true 强制检查，false 非強制检查
	 */
	public final boolean checkUpdate(boolean forceCheck) {
		// Non-forced checks are throttled by the epoch second of the last successful check, which
		// is 0 if there has been none. With a last check at 1000 and now at 4000, 3000 < 3600, so
		// the method returns false and sends nothing.
		if (!forceCheck) {
			long checkTime = SystemConfig.getInstance().getLong("app_update_checktime", 0L);
			long currentTime = System.currentTimeMillis() / 1000;

			if (3600 > currentTime - checkTime) {
				return false;
			}
		}

		AppNewUpdateRequest request = new AppNewUpdateRequest();
		String currentLang = SystemConfig.getInstance().getLanguage();
		// English and any language not listed here get 1003; only zh_TW and ru switch to 1001 and
		// 1006.
		int langtype = 1003;
		if (!"en".equals(currentLang)) {
			if ("zh_TW".equals(currentLang)) {
				langtype = 1001;
			} else if ("ru".equals(currentLang)) {
				langtype = 1006;
			}
		}
		request.LanguageType = langtype;
		request.Channel = 0L;

		ApiClient.getInstance().sendRequest(ProtocolCommand.appNewUpdateCommand, request, new ApiCallback() {
			@Override
			public void onResponse(final int errCode, final String errMsg, int requestType, JniResponse data) {
				// The response fields are copied into finals so that the anonymous callbacks below
				// can read them.
				AppNewUpdateResponse resp = (AppNewUpdateResponse) data;
				final long newVersion = resp.NewVersion;
				final String showUrl = resp.Url;
				final int forceUpdateFlag = resp.ForceUpdateFlag;
				final String title = resp.UpdateTitle.toString();
				final String content = resp.UpdateContent.toString();
				final long gradeFlag = resp.GradeFlag;

				if (0 == errCode) {
					Context context = getContext();

					SystemConfig config = SystemConfig.getInstance();

					// Update details are stored only when the server version is above the
					// installed version code, for example installed 120 and server 121. The check
					// time is saved on every successful response, which restarts the one-hour
					// throttle.
					if (AppContextUtil.getVersionCode(context) < newVersion) {
						config.putString("app_update_title", title);
						config.putString("app_update_content", content);
						config.putLong("app_update_new_version_long", newVersion);
						config.putString("app_update_url", showUrl);
						config.putInt("app_update_type", forceUpdateFlag);
					}

					long currentTime = System.currentTimeMillis() / 1000;
					config.putLong("app_update_checktime", currentTime);
					config.commit();
				}

				// On errCode 0, onNewVersion fires even when newVersion is not above the installed
				// version, so receivers must compare versions themselves.
				submitTask(new TaskCallback() {
					@Override
					public void execute(CallbackTarget target) throws Exception {
						AppUpdateCallback delegate = (AppUpdateCallback) target;
						if(0 == errCode) {
							delegate.onNewVersion(newVersion, showUrl, forceUpdateFlag, title, content, gradeFlag);
						} else {
							delegate.onError(errCode, errMsg);
						}
					}
				});

				if(errCode == 0){
					// 活动处理
					DataPacket dp = null;
					Activity1 act = null;
					// Native code turns the activity buffer into JSON plus a DataPacket, and Gson
					// decodes the JSON with a ByteBuffAdapter built from that packet registered
					// for ByteBuff fields.
					if (resp.Activity1 != null && resp.Activity1.Buff != null) {
						dp = JavaCallC.BufferToJson("Activity1", resp.Activity1.Buff);
						act = new GsonBuilder().registerTypeAdapter(
								ByteBuff.class,
								new ByteBuffAdapter(dp)).create().fromJson(dp.strJson, Activity1.class);
					}

					ActivityModule module = CoreManager2.getInstance().getActivityModule();
					HashMap<String, Integer> scoreSwitchList = resp.ScoreSwitchList;
					if (0 == errCode) {// 写入活动文件
						// The activity is swapped under module.lock. A decoded activity replaces
						// the stored one and is saved. Without one, the in-memory activity is
						// cleared and activeKey is removed through the module's editor.
						synchronized (module.lock) {
							if (null != act) {
								module.activity = module.new ActivityInfo2(CoreManager2.getInstance().getAccountInfo().getUserName(), act);
								module.activity.extraIds = new long[scoreSwitchList.size()];
								// Keys are looked up as "ScoreSwitchList0", "ScoreSwitchList1" and
								// so on up to the map size, so a map with 2 entries must hold
								// exactly those two keys.
								for (int i = 0; i < scoreSwitchList.size(); i++) {
									Integer num = scoreSwitchList.get("ScoreSwitchList" + i);
									module.activity.extraIds[i] = num.intValue();
								}
								module.saveActivity();
							} else {
								module.activity = null;
								if (null != module.getEditor()) {
									module.editor.remove(ActivityModule.activeKey);
									module.editor.commit();
								}
							}
						}
					}
				}

				// onCheckFinished is queued after the result callback, on success and on error
				// alike.
				submitTask(new TaskCallback() {
					@Override
					public void execute(CallbackTarget target) throws Exception {
						((AppUpdateCallback) target).onCheckFinished();
					}
				});
			}
		});

		// true only means a request was sent; the outcome arrives later through the callbacks.
		return true;
	}

	/**
	 * 是否有新版本
	 */
	public final boolean hasNewVersion() {
		long currentVersion = AppContextUtil.getVersionCode(getContext());
		SystemConfig config = SystemConfig.getInstance();
		long newVersion = config.getLong("app_update_new_version_long", currentVersion);
		int updateType = config.getInt("app_update_type", 3);

		// A missing stored version defaults to the installed one, so the comparison fails. A
		// missing type defaults to 3, which counts as no update. Stored 121 against installed 120
		// with type 1 gives true; with type 3 it gives false.
		return newVersion > currentVersion && updateType != 3;
	}
}
