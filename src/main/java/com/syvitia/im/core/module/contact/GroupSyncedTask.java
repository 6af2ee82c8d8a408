/*
 * Queued task that tells a contact listener that group syncing is done by calling onGroupSynced;
 * it passes no data with the call.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class GroupSyncedTask extends EntityBatchTask {

    final GroupContactManager manager;

    public GroupSyncedTask(GroupContactManager groupcontactmanager) {
        manager = groupcontactmanager;
    }


    @Override
    public final void processEntity(Callback callback) throws Exception
    {
        ((ContactListener)callback).onGroupSynced();
    }

}
