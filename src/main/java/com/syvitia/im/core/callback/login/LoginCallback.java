package com.syvitia.im.core.callback.login;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Log-in result and the sync that follows it.
 */
public interface LoginCallback extends CallbackTarget {

    void onLoginResult(int retCode, String errMsg);

    void onSync(int syncType);
}
