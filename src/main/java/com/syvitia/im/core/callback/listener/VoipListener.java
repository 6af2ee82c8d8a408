/*
 * Generic call listener made only of no-op defaults. chat.VoipListener overrides four of them to
 * forward to its own abstract methods, while onVoipData and onVoipEnd stay no-ops there.
 */
package com.syvitia.im.core.callback.listener;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Call events sent by VoipManager. Every method does nothing unless overridden.
 */
public interface VoipListener extends CallbackTarget {

    default void onVoipStatus(String json) {
    }

    default void onVoipInfo(String json) {
    }

    default void onVoipData(String json) {
    }

    default void onVoipKey(String json) {
    }

    default void onVoipEnd() {
    }

    default void onInviteFailed(int errCode) {
    }
}
