/*
 * Bolts continuation that calls onStatusNotified with the captured status and message on every
 * AccountCallback returned by the manager's getEntities. It does not read the preceding task's
 * result or error, and it returns null.
 */
package com.syvitia.im.core.module.account;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.callback.account.AccountCallback;

public final class NotifyListenersContinuation implements Continuation {
    final AccountManager accountManager;
    final int status;
    final String statusMessage;

    public NotifyListenersContinuation(AccountManager accountManager, int status, String statusMessage) {
        this.accountManager = accountManager;
        this.status = status;
        this.statusMessage = statusMessage;
    }

    @Override
    public Object then(Task task) throws Exception {

        for (AccountCallback accountCallback : accountManager.getEntities()) {
            accountCallback.onStatusNotified(this.status, this.statusMessage);
        }
        return null;
    }
}
