/*
 * A task that carries a row count and user name to onFriendDelete of the listener it is run with.
 * ContactModule creates it only when a bit change reported zero or fewer rows.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class FriendDeleteTask extends EntityBatchTask {
    final ContactModule contactModule;
    final int id;
    final String userName;

    public FriendDeleteTask(ContactModule module, int code, String name) {
        contactModule = module;
        id = code;
        userName = name;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((FriendActionListener) callback).onFriendDelete(id, userName);
    }
}
