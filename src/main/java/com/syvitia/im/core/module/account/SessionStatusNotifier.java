package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.session.ChatFileListener;

import bolts.Continuation;
import bolts.Task;

/**
 * Passes one login status code to every registered listener, skipping null entries. The task
 * result is ignored.
 */
public final class SessionStatusNotifier implements Continuation {
    final AccountLoginModule this$0;
    final int val$code;

    public SessionStatusNotifier(AccountLoginModule accountLoginModule, int i) {
        this.this$0 = accountLoginModule;
        this.val$code = i;
    }

    @Override
    public final Object then(Task task) throws Exception {
        for (ChatFileListener listener : this.this$0.values()) {
            if (listener != null) {
                listener.onLoginResult(this.val$code);
            }
        }
        return null;
    }
}
