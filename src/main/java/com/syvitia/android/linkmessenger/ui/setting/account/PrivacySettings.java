/*
 * Binds a sync settings listener that reports account switch changes as privacy updates and chat
 * switch changes as privacy failures. It also lets callers send a sync flag and read the privacy
 * switch of the current account.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.setting.SyncSettingsListener;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.system.SyncSettings;

public final class PrivacySettings extends AccountSettingBase {
    PrivacySettingsListener listener;

    public PrivacySettings(PrivacySettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getSyncSettings(), new SyncSettingsListener() {
            @Override
            public void onAccountSwitchChanged(long nSetCount, long nGetCount) {
                if (listener != null) {
                    listener.onPrivacyUpdated(nSetCount, nGetCount);
                }
            }

            @Override
            public void onChatSwitchChanged(int syncType, String retCode, long nSetCount, long nGetCount) {
                if (listener != null) {
                    listener.onPrivacyFailed(syncType, retCode, nSetCount, nGetCount);
                }
            }
        });
    }


    public final void setNotifyFlag(final int flags, final boolean value) {
        // The flag is sent only when isOnlineAndLoggedIn(true) returns true; otherwise the call
        // does nothing and no listener callback follows from it.
        if (isOnlineAndLoggedIn(true)) {
            ImCoreProvider.getInstance().getSyncModule();
            SyncSettings.setSyncSetting(flags, value);
        }
    }

    /**
     * 隐私设置开关
     */
    public static boolean isPrivacyEnabled() {
        AccountModule accountModule = ImCoreProvider.getInstance().getAccountModule();
        accountModule.refreshAccountData();
        // A missing account gives false and a null switch status counts as 0. Privacy is on when
        // bit value 8 is set: status 12 gives 12 & 8 = 8, so true, while status 4 gives 0, so
        // false. refreshAccountData runs before the account is read.
        return accountModule.accountInfo != null
                && ((accountModule.accountInfo.getSwitchStatus() == null ? 0L
                : accountModule.accountInfo.getSwitchStatus().longValue()) & 8L) != 0L;
    }

    public interface PrivacySettingsListener {
        void onPrivacyUpdated(long nSetCount, long nGetCount);

        void onPrivacyFailed(int syncType, String retCode, long nSetCount, long nGetCount);
    }

}
