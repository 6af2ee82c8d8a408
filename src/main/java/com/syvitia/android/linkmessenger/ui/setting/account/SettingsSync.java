/*
 * Reports the end of a session on the session module to its listener as onSyncFinished. loadData
 * calls the base loadData first and then binds the session listener.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.session.ChatFileAdapter;

public final class SettingsSync extends AccountSettingBase {
    SettingsSyncListener listener;

    public SettingsSync(SettingsSyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        super.loadData();
        bindModule(ImCoreProvider.getInstance().getSessionModule(), new ChatFileAdapter() {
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
