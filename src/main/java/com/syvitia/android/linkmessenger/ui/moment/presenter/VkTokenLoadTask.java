/*
 * Reads the saved VK token and user id from ConfigManager into the shared SharePresenter. It then
 * either reports onVkLoggedIn or starts a VK login with the full scope set on presenter.activity3.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import android.text.TextUtils;

import com.syvitia.android.linkmessenger.ui.setting.SocialPlatformSettingActivity;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.module.system.ConfigManager;
import com.vk.sdk.VKSdk;

public final class VkTokenLoadTask extends CustomAsyncTask {
	final SharePresenter presenter;

	public VkTokenLoadTask(SharePresenter sharePresenter) {
		presenter = sharePresenter;
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		presenter.vkToken = ConfigManager.getInstance().getString("vkSendTokenKey", "");
		presenter.vkUserId = ConfigManager.getInstance().getString("s_vkid_key", "");
		return "";
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Requires both an SDK session and a non-empty saved token. For example, an active session
		// with an empty saved token still leads to VKSdk.login.
		if (VKSdk.isLoggedIn() && !TextUtils.isEmpty(presenter.vkToken)) { 
			presenter.callback.onVkLoggedIn();
		} else {
			VKSdk.login(presenter.activity3, SocialPlatformSettingActivity.vkScopesFull);
		}
	}
}
