package com.syvitia.im.core.module.account;

import com.syvitia.android.im.msg.CAuthResponse;
import com.syvitia.im.core.storage.session.ChatFileListener;
import com.syvitia.utils.AppLogger;

import bolts.Continuation;
import bolts.Task;

/**
 * Every listener gets onLoginResult first. Then, if the preceding task returned true (a
 * non-retryable failure), the user is kicked out with the server return code.
 */
public final class LoginFailureContinuation implements Continuation {
    final AccountLoginModule this$0;
    final int val$code;
    final CAuthResponse val$response;

    public LoginFailureContinuation(AccountLoginModule accountLoginModule, int code, CAuthResponse cAuthResponse) {
        this.this$0 = accountLoginModule;
        this.val$code = code;
        this.val$response = cAuthResponse;
    }

    @Override
    public final Object then(Task task) throws Exception {
        for (ChatFileListener listener : this.this$0.values()) {
            if (listener != null) {
                listener.onLoginResult(this.val$code);
            }
        }
        // The preceding task must yield a non-null Boolean for this unboxing.
        if (((Boolean) task.getResult()).booleanValue()) {
            AppLogger.errorLink("n2a_onLogin : iRet = " + this.val$response.nRetCode);
            this.this$0.kickOut(this.val$response.nRetCode);
        }
        return null;
    }
}
