/*
 * Possible-friend listener made of defaults. notifyError forwards to onError, so errors reach
 * onError whichever of the two is called.
 */
package com.syvitia.im.core.callback.contact;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Possible-friend sync results from PossibleFriendModule. Every method does nothing unless
 * overridden; an error is also handed to onError.
 */
public interface PossibleFriendCallback extends CallbackTarget {

    default void notifySuccess(int opcode, int type) {
    }

    /**
     * Example: with no overrides, notifyError(7, "x") calls onError(7, "x"), which is also a
     * no-op. Overriding notifyError cuts this link.
     */
    default void notifyError(int errCode, String errMsg) {
        onError(errCode, errMsg);
    }

    default void onError(int errCode, String errMsg) {
    }

    default void onReady(int serverTime, int size) {
    }

    default void onRequestResult(int requestId, String data) {
    }

    default void onBindResult(int userId, int result) {
    }
}
