package com.syvitia.im.core.storage.account;

import com.syvitia.im.core.storage.Callback;

/**
 * Log-in result.
 */
public interface LoginCallback extends Callback {

    void onLoginResult(int errCode);
}
