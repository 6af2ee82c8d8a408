/*
 * Callable that finishes an authentication on a task thread: when nRetCode is 0 it calls
 * onAuthSuccess with sync state 0, otherwise it does nothing, and it always returns null.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.android.im.msg.CAuthResponse;

import java.util.concurrent.Callable;

public final class AuthSuccessCallable implements Callable {
    final AccountLoginModule loginModule;
    final CAuthResponse response;

    public AuthSuccessCallable(AccountLoginModule loginModule, CAuthResponse response) {
        this.loginModule = loginModule;
        this.response = response;
    }

    @Override
    public final Object call() throws Exception {
        if (this.response.nRetCode == 0) {
            this.loginModule.onAuthSuccess(this.response, 0);
        }
        return null;
    }
}
