/*
 * Decides whether a VK login is needed. If the SDK reports a session and a token saved earlier by
 * VkFriendPresenter exists, it returns the stored VK id. Otherwise it flags the presenter as
 * waiting and starts VK login from its loginActivity.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.text.TextUtils;

import com.syvitia.android.linkmessenger.ui.setting.SocialPlatformSettingActivity;
import com.syvitia.im.core.module.system.ConfigManager;
import com.vk.sdk.VKSdk;

import java.util.concurrent.Callable;

public final class VkLoginCallable implements Callable {

    final VkFriendPresenter presenter;

    public VkLoginCallable(VkFriendPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object call() throws Exception {
        String vkId = "";
        ConfigManager configManager = ConfigManager.getInstance();
        String lastUseToken = configManager.getString("vkSendTokenKey", "");
        if (VKSdk.isLoggedIn() && !TextUtils.isEmpty(lastUseToken)) {
            vkId = configManager.getString("s_vkid_key", "");
        } else {
            presenter.waitingLogin = true;
            VKSdk.login(presenter.loginActivity, SocialPlatformSettingActivity.vkScopesFull);
        }
        // An empty result, as when a login has just been started, tells VkUserInfoContinuation to
        // skip the user lookup.
        return vkId;
    }
}
