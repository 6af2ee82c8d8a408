/*
 * A task that carries one int to onFriendChanged of the listener it is run with. ContactModule
 * passes the native remark result, or 0 after a bit change that touched rows.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class FriendChangedTask extends EntityBatchTask {
    final ContactModule contactModule;
    final int value;

    public FriendChangedTask(ContactModule module, int count) {
        contactModule = module;
        value = count;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((FriendActionListener) callback).onFriendChanged(value);
    }
}
