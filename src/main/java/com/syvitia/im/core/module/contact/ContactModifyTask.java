/*
 * A task that, when run, passes the list it was built with to onFriendSearch of the
 * FriendActionListener it is given. Nothing in the list is read or checked here.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.task.EntityBatchTask;

import java.util.ArrayList;

public final class ContactModifyTask extends EntityBatchTask {
    final ContactModule contactModule;
    final ArrayList friends;

    public ContactModifyTask(ContactModule module, ArrayList list) {
        contactModule = module;
        friends = list;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((FriendActionListener) callback).onFriendSearch(friends);
    }
}
