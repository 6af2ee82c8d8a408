/*
 * A task that carries the native deletion result code and user name to onFriendQueryById of the
 * listener it is run with. ContactModule.onDelContact builds it from the native answer unchanged.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class FriendQueryTask extends EntityBatchTask {
    final ContactModule contactModule;
    final int id;
    final String name;

    public FriendQueryTask(ContactModule module, int code, String text) {
        contactModule = module;
        id = code;
        name = text;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((FriendActionListener) callback).onFriendQueryById(id, name);
    }
}
