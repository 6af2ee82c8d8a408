/*
 * Binds a mobile callback to the mobile module and hands each callback's arguments unchanged to a
 * listener method. The err and message pair goes to onSettingFailed, and err, flag and string go
 * to onSettingChanged. Nothing reaches the listener before loadData runs.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.register.MobileCallback;

public final class SettingUpdate extends AccountSettingBase {
    SettingUpdateListener listener;

    public SettingUpdate(SettingUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getMobileModule(), new MobileCallback() {
            @Override
            public void onMobileSuccess(int err, String errMsg) {
                if (listener != null) {
                    listener.onSettingFailed(err, errMsg);
                }
            }

            @Override
            public void onMobileError(int err, int flag, String s) {
                if (listener != null) {
                    listener.onSettingChanged(err, flag, s);
                }
            }
        });
    }

    public interface SettingUpdateListener {
        void onSettingChanged(int err, int flag, String s);

        void onSettingFailed(int err, String errMsg);
    }
}
