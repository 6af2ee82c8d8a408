/*
 * Reads the stored VK token and id from SystemConfig in the background into the presenter. On
 * completion it either starts VK login from presenter.activity2 with the full scope set, or calls
 * onVkLoggedIn when the SDK reports a session and a stored token exists.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import android.text.TextUtils;

import com.syvitia.android.linkmessenger.ui.setting.SocialPlatformSettingActivity;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.module.system.SystemConfig;
import com.vk.sdk.VKSdk;

public final class VkLoginCheckTask extends CustomAsyncTask {
    final FacebookSharePresenter presenter;

    public VkLoginCheckTask( FacebookSharePresenter presenter1 ) {
        presenter = presenter1;
    }

    protected final Object doInBackground( Object params[] ) {
        // The empty default means a missing key falls into the login branch.
        presenter.vkToken = SystemConfig.getInstance().getString( "vkSendTokenKey", "" );
        presenter.vkId = SystemConfig.getInstance().getString( "s_vkid_key", "" );
        return "";
    }

    protected final void onPostExecute( Object result ) {
        // Both checks must pass: an SDK session without a stored token still starts login.
        if ( !VKSdk.isLoggedIn() || TextUtils.isEmpty( presenter.vkToken ) ) {
            VKSdk.login(presenter.activity2, SocialPlatformSettingActivity.vkScopesFull );
            return;
        } else {
            presenter.callback.onVkLoggedIn();
            return;
        }
    }
}
