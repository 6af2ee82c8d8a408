package com.syvitia.im.core.listener.setting;

import com.syvitia.im.core.storage.Callback;

/**
 * Changes of the receive settings.
 */
public interface SettingListener extends Callback {

    void onSettingChanged();


    void onSettingSaved();
}
