/*
 * Continuation that calls onLoginResult with a fixed code on each non-null listener of the login
 * module. It ignores the previous task's result and error, never kicks the user out, and returns
 * null.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.session.ChatFileListener;

import bolts.Continuation;
import bolts.Task;

public final class SessionStatusNotifier implements Continuation {
    final AccountLoginModule loginModule;
    final int code;

    public SessionStatusNotifier(AccountLoginModule loginModule, int code) {
        this.loginModule = loginModule;
        this.code = code;
    }

    @Override
    public final Object then(Task task) throws Exception {
        for (ChatFileListener listener : this.loginModule.values()) {
            if (listener != null) {
                listener.onLoginResult(this.code);
            }
        }
        return null;
    }
}
