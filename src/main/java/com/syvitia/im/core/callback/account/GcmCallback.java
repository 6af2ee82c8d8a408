package com.syvitia.im.core.callback.account;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Connection and login results for the log-in screens. Every method does nothing unless overridden.
 */
public interface GcmCallback extends CallbackTarget {

    default void onConnectResult(int result, String msg) {
    }

    default void onLoginResult(int result) {
    }
}
