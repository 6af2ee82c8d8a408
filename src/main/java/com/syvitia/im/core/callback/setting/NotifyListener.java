package com.syvitia.im.core.callback.setting;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Results of account setting changes. Every method does nothing unless overridden.
 */
public interface NotifyListener extends CallbackTarget {

    default void onNotifyA(int err, String errMsg, int update) {
    }

    default void onNotifyB(int err, int flag, String msg) {
    }

    default void onNotifyK(int err, String errMsg) {
    }
}
