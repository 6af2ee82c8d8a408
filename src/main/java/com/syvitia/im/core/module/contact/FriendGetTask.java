/*
 * A task that carries a user name and the native profile-report result to onFriendGet of the
 * listener it is run with. The constructor takes the name first and the number second.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class FriendGetTask extends EntityBatchTask {
    final ContactModule contactModule;
    final String userName;
    final int value;

    public FriendGetTask(ContactModule module, String name, int flag) {
        contactModule = module;
        userName = name;
        value = flag;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((FriendActionListener) callback).onFriendGet(userName, value);
    }
}
