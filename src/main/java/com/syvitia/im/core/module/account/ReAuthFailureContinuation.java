package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.session.ChatFileListener;
import com.syvitia.utils.AppLogger;

import bolts.Continuation;
import bolts.Task;

/**
 * Same pattern as login failure. All listeners get onReAuthResult with the code and message, and a
 * true result from the preceding task kicks the user out with that code.
 */
public final class ReAuthFailureContinuation implements Continuation {
    final AccountLoginModule this$0;
    final String val$message;
    final int val$retCode;

    public ReAuthFailureContinuation(AccountLoginModule accountLoginModule, int retCode, String message) {
        this.this$0 = accountLoginModule;
        this.val$retCode = retCode;
        this.val$message = message;
    }

    @Override
    public final Object then(Task task) throws Exception {
        for (ChatFileListener listener : this.this$0.values()) {
            if (listener != null) {
                listener.onReAuthResult(this.val$retCode, this.val$message);
            }
        }
        if (((Boolean) task.getResult()).booleanValue()) {
            AppLogger.errorLink("N2A_ReAuth_Result : iRet = " + this.val$retCode);
            this.this$0.kickOut(this.val$retCode);
        }
        return null;
    }
}
