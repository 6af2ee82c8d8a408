/*
 * Continuation run after a login result: it first passes the stored code to onLoginResult on each
 * non-null listener of the login module. Then, when the previous task's result is true, it kicks
 * the user out with the response's nRetCode.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.android.im.msg.CAuthResponse;
import com.syvitia.im.core.storage.session.ChatFileListener;
import com.syvitia.utils.AppLogger;

import bolts.Continuation;
import bolts.Task;

public final class LoginFailureContinuation implements Continuation {
    final AccountLoginModule loginModule;
    final int code;
    final CAuthResponse response;

    public LoginFailureContinuation(AccountLoginModule loginModule, int code, CAuthResponse response) {
        this.loginModule = loginModule;
        this.code = code;
        this.response = response;
    }

    @Override
    public final Object then(Task task) throws Exception {
        for (ChatFileListener listener : this.loginModule.values()) {
            if (listener != null) {
                listener.onLoginResult(this.code);
            }
        }
        // The previous task's result must be a non-null Boolean. LoginResultCallable fits this: it
        // returns true only for codes other than 0, -1, -65534 and -65535. Listeners get
        // this.code, while kickOut gets response.nRetCode.
        if (((Boolean) task.getResult()).booleanValue()) {
            AppLogger.errorLink("n2a_onLogin : iRet = " + this.response.nRetCode);
            this.loginModule.kickOut(this.response.nRetCode);
        }
        return null;
    }
}
