/*
 * Passes a verify response's return code and per-user result list to a VerifyListener.
 * VerifyResponseTask runs it on the UI thread after taking the listener out of the manager's
 * pending verifies.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.android.im.msg.VerifyUserResponse;
import com.syvitia.im.core.listener.contact.VerifyListener;

import java.util.concurrent.Callable;

final class VerifyResultTask implements Callable {

    final FriendRequestManager manager;
    final VerifyListener listener;
    final VerifyUserResponse response;

    VerifyResultTask(FriendRequestManager manager, VerifyListener listener, VerifyUserResponse response) {
        this.manager = manager;
        this.listener = listener;
        this.response = response;
    }

    @Override
    public Object call() throws Exception {
        listener.onVerifyResult(response.nRetCode, response.userResultList);
        return null;
    }

}
