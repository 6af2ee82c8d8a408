/*
 * Receives four kinds of sync-setting change. Account switches and per-chat switches arrive as
 * mask and enable values, followed by media size limits and per-item totals with their synced
 * counts.
 */
package com.syvitia.im.core.callback.setting;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Changes of the sync settings. Every method does nothing unless overridden.
 */
public interface SyncSettingsListener extends CallbackTarget {

    default void onAccountSwitchChanged(long mask, long enable) {
    }

    default void onChatSwitchChanged(int type, String key, long mask, long enable) {
    }

    default void onSizeChanged(long imageSize, long videoSize) {
    }

    default void onItemChanged(int key, String label, long total, long sync) {
    }
}
