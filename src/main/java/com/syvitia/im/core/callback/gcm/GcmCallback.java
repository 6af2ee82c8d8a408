package com.syvitia.im.core.callback.gcm;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Push registration state changes.
 */
public interface GcmCallback extends CallbackTarget {

    void onStateChanged(int errCode, String message);
}
