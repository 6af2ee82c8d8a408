/*
 * Wraps one result delivery for Task.call on the UI thread executor. It passes the response's
 * nRetCode and userResultList unchanged to the UserSearchCallback. The callback must be non-null;
 * VerifyUserResponseTask checks this before creating the task.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.android.im.msg.VerifyUserResponse;
import com.syvitia.im.core.storage.contact.UserSearchCallback;

import java.util.concurrent.Callable;

final class VerifyUserResultTask implements Callable {
    final ContactVerifyManager manager;
    final UserSearchCallback callback;
    final VerifyUserResponse response;

    VerifyUserResultTask(ContactVerifyManager manager,
                         final UserSearchCallback callback,
                         VerifyUserResponse response) {
        this.manager = manager;
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final Object call() throws Exception {
        callback.onUserSearchResult(response.nRetCode, response.userResultList);
        return null;
    }
}
