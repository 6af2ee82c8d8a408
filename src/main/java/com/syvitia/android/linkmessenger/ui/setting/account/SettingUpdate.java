package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.setting.NotifyListener;

public final class SettingUpdate extends AccountSettingBase {
    SettingUpdateListener listener;

    public SettingUpdate(SettingUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getSettingModule(), new NotifyListener() {
            @Override
            public void onNotifyK(int err, String errMsg) {
                if (listener != null) {
                    listener.onSettingFailed(err, errMsg);
                }
            }

            @Override
            public void onNotifyB(int err, int flag, String s) {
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
