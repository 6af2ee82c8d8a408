/*
 * Two callbacks under ChatListener: one when the settings change, one when they are saved.
 */
package com.syvitia.im.core.listener.setting;

import com.syvitia.im.core.listener.ChatListener;

/**
 * Changes of the receive settings.
 */
public interface SettingListener extends ChatListener {

    void onSettingChanged();

    void onSettingSaved();
}
