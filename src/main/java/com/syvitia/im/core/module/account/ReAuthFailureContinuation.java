/*
 * Continuation run after a reauth result: it passes the stored code and message to onReAuthResult
 * on each non-null listener, then kicks the user out with the same code when the previous task's
 * result is true.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.session.ChatFileListener;
import com.syvitia.utils.AppLogger;

import bolts.Continuation;
import bolts.Task;

public final class ReAuthFailureContinuation implements Continuation {
    final AccountLoginModule loginModule;
    final String message;
    final int retCode;

    public ReAuthFailureContinuation(AccountLoginModule loginModule, int retCode, String message) {
        this.loginModule = loginModule;
        this.retCode = retCode;
        this.message = message;
    }

    @Override
    public final Object then(Task task) throws Exception {
        for (ChatFileListener listener : this.loginModule.values()) {
            if (listener != null) {
                listener.onReAuthResult(this.retCode, this.message);
            }
        }
        // The previous task's result must be a non-null Boolean; ReAuthResultCallable returns true
        // only for codes that none of its other branches handle.
        if (((Boolean) task.getResult()).booleanValue()) {
            AppLogger.errorLink("N2A_ReAuth_Result : iRet = " + this.retCode);
            this.loginModule.kickOut(this.retCode);
        }
        return null;
    }
}
