/*
 * Handles logout for the settings screen by binding a server notification adapter to the account
 * module. A reconnect clears the saved language setting, and a server notification is passed on as
 * a logout failure with its code and message. A static helper also builds an account handle that
 * carries a language.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.account.UserInfoBuilder;
import com.syvitia.im.core.module.system.ConfigManager;

/**
 * 退出登录
 */
public final class AccountLogout extends AccountSettingBase {
    AccountLogoutListener listener;

    /**
     * 退出登录
     */
    public AccountLogout(AccountLogoutListener listener) {
        this.listener = listener;
    }

    public static void setAccountSign(String language) {
        // The returned module is discarded; only the static createHandle call below uses the
        // builder and its language.
        ImCoreProvider.getInstance().getAccountModule();
        AccountModule.createHandle(new UserInfoBuilder().setLanguage(language));
    }

    /**
     * 注册监听
     */
    @Override
    public void loadData() {
        bindModule(getAccountModule(), new ServerNotifyAdapter() {
            @Override
            public void onReconnect() {
                // Only the language_config key is removed, and commitEdits is called right after
                // so that the removal is committed through ConfigManager.
                ConfigManager.getInstance().removeKey("language_config");
                ConfigManager.getInstance().commitEdits();
            }

            @Override
            public void onNotifyMessage(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onLogoutFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * 监听
     */
    public interface AccountLogoutListener {
        //退出登录失败
        void onLogoutFailed(int errCode, String errMsg);
    }

}
