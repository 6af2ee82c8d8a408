package com.syvitia.im.core.module.account;

import com.syvitia.android.im.msg.CAuthResponse;

import java.util.concurrent.Callable;

/**
 * Calls onAuthSuccess with sync state 0 only when the return code is 0. Any other code is ignored
 * and null is returned.
 */
public final class AuthSuccessCallable implements Callable {
    final AccountLoginModule this$0;
    final CAuthResponse val$response;

    public AuthSuccessCallable(AccountLoginModule accountLoginModule, CAuthResponse cAuthResponse) {
        this.this$0 = accountLoginModule;
        this.val$response = cAuthResponse;
    }

    @Override
    public final Object call() throws Exception {
        if (this.val$response.nRetCode == 0) {
            this.this$0.onAuthSuccess(this.val$response, 0);
        }
        return null;
    }
}
