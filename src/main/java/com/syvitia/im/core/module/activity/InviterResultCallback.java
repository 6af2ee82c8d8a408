/*
 * Handles the result of setting an inviter: on success or on either of two specific error codes it
 * marks the stored activity's inviter as valid and saves it. Whenever a response object is
 * present, it then passes the result code and the response's score, on the UI thread, to the
 * callback returned by releasing the subscription.
 */
package com.syvitia.im.core.module.activity;

import bolts.Task;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.Activity1SetInviterResponse;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.CallbackBase;

import java.util.concurrent.Callable;

public final class InviterResultCallback implements DetailedResultCallback {
    final ActivityManager2 manager;
    final Subscription subscription;

    public InviterResultCallback(ActivityManager2 manager, Subscription subscription) {
        this.manager = manager;
        this.subscription = subscription;
    }

    @Override
    public final void onDetailedResult(final int code, String str, int result, JniResponse res) {
        final Activity1SetInviterResponse inviterResponse = (Activity1SetInviterResponse) res;
        // Codes 0, -216 and -217 all set InvitorValid, so isInviteAllowed returns true afterwards
        // even for an invited user.
        if ((code == 0 || code == -216 || code == -217) && manager.activity != null) {
            manager.activity.InvitorValid = 1;
            manager.saveActivity();
        }
        if (inviterResponse != null) {
            Task.call(new Callable() {
                @Override
                public Object call() throws Exception {
                    if (subscription != null) {
                        CallbackBase callbackBase = subscription.release();
                        if (callbackBase != null) {
                            callbackBase.onResult(code, inviterResponse.Score);
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
}
