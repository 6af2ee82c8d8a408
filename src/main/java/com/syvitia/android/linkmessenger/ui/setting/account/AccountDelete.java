/*
 * Registers a listener on the account auth module that turns its callbacks into the result of an
 * account deletion. A timeout callback removes the locally stored account and reports success, and
 * a connection status callback reports that status as the failure code. loadData must run before
 * any result can reach the listener.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.ConnectionListener;

/**
 * 账号注销
 */
public final class AccountDelete extends AccountSettingBase {
    AccountDeleteListener listener;

    /**
     * 账号注销
     */
    public AccountDelete(AccountDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * 注册监听
     */
    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getAccountAuthModule(), new ConnectionListener() {
            @Override
            public void onTimeout() {
                // The stored account is deleted before the listener is called, so the success
                // handler runs with it already gone.
                ImCoreProvider.getInstance().getAccountInfo().delete();
                if (listener != null) {
                    listener.onDeleteSucceeded();
                }
            }

            @Override
            public void onConnectStatus(int status) {
                //注销报错
                if (listener != null) {
                    listener.onDeleteFailed(status);
                }
            }
        });
    }

    /**
     * 监听
     */
    public interface AccountDeleteListener {
        //注销成功
        void onDeleteSucceeded();

        //注销报错
        void onDeleteFailed(int errCode);
    }

}
