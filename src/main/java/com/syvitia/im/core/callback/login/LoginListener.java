package com.syvitia.im.core.callback.login;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Log-in result.
 */
public interface LoginListener extends CallbackTarget {

    void onLoginResult(int retCode);
}
