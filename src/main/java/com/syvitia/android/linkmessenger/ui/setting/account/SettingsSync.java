package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.session.ChatFileListener;

public final class SettingsSync extends AccountSettingBase {
    SettingsSyncListener listener;

    public SettingsSync(SettingsSyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        super.loadData();
        bindModule(ImCoreProvider.getInstance().getSessionModule(), new ChatFileListener() {
            @Override
            public void onSessionEnd() {
                if (listener != null) {
                    listener.onSyncFinished();
                }
            }
        });
    }

    public interface SettingsSyncListener {
        void onSyncFinished();
    }
}
