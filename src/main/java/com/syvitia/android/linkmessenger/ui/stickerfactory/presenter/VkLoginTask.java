/*
 * Checks whether VK sharing can go ahead, and starts a VK login when it cannot. doInBackground
 * copies the stored VK token and user id from SystemConfig into the presenter, defaulting each to
 * an empty string. onPostExecute reports onVkReady only when the VK SDK says a user is logged in
 * and the stored token is non-empty. Otherwise it launches VKSdk.login from the given activity
 * with the full scope set.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.ui.setting.SocialPlatformSettingActivity;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.module.system.SystemConfig;
import com.vk.sdk.VKSdk;

/**
 * @Title: VK登录检测任务
 */
public final class VkLoginTask extends CustomAsyncTask {
    final StickerMakePresenter presenter;
    final Activity activity;

    public VkLoginTask(StickerMakePresenter presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        presenter.vkToken = SystemConfig.getInstance().getString("vkSendTokenKey", "");
        presenter.vkUid = SystemConfig.getInstance().getString("s_vkid_key", "");
        return "";
    }

    @Override
    protected final void onPostExecute(Object result) {
        //check login credentials
        if (VKSdk.isLoggedIn() && !TextUtils.isEmpty(presenter.vkToken)) {
            if (presenter.viewCallback != null) {
                presenter.viewCallback.onVkReady();
            }
        } else {
            VKSdk.login(activity, SocialPlatformSettingActivity.vkScopesFull);
        }
    }
}
