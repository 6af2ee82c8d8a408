/*
 * Follows a password change request through the register module, and the end of a session through
 * the session module. The password field must hold the new plain password before the result
 * arrives. On success its lowercase MD5 is stored as the account password, status flag 8 is
 * cleared, and the account and help info records are saved before onPasswordChanged is called.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.im.core.callback.register.RegisterListener;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.utils.HashUtils;

public final class PasswordChange extends AccountSettingBase {
    PasswordChangeListener listener;
    public String password;

    public PasswordChange(PasswordChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getRegisterModule(), new RegisterListener() {
            @Override
            public void onModPasswordResult(int err, String errMsg, int update) {
                // Any non-zero err leaves the stored account untouched and goes to
                // onPasswordFailed with the server message.
                if (err == 0) {
                    //更新旧密码
                    AccountInfo accountInfo = getAccountInfo();
                    accountInfo.getAccountHelpInfo().setUserPwd(HashUtils.md5LowerString(password));
                    getAccountModule().setStatusFlag(8L, false);
                    accountInfo.update();
                    AccountModule accountModule = getAccountModule();
                    ImCoreProvider.getInstance().getDatabaseManager().sysDaoSession.accountHelpInfoDao
                            .update(accountModule.getAccountInfo().getAccountHelpInfo());
                    if (listener != null) {
                        listener.onPasswordChanged();
                    }
                } else if (listener != null) {
                    listener.onPasswordFailed(err, errMsg);
                }
            }
        });
        // This is a separate binding: the end of a session is reported as onSyncFinished, apart
        // from the password result.
        bindModule(ImCoreProvider.getInstance().getSessionModule(), new ChatFileAdapter() {
            @Override
            public void onSessionEnd() {
                if (listener != null) {
                    listener.onSyncFinished();
                }
            }
        });
    }

    public interface PasswordChangeListener {
        void onPasswordChanged();

        void onPasswordFailed(int errCode, String errMsg);

        void onSyncFinished();
    }

}
