/*
 * Tells a contact listener that a group was dismissed. processEntity casts the given callback to
 * ContactListener and calls onGroupDismissed with the request id and tag supplied at construction.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class GroupDismissedTask extends EntityBatchTask {

    final GroupContactManager manager;
    final String tag;
    final int requestId;

    public GroupDismissedTask(GroupContactManager groupcontactmanager, int i, String s) {
        manager = groupcontactmanager;
        requestId = i;
        tag = s;
    }

    @Override
    public final void processEntity(Callback entity) throws Exception {
        ((ContactListener)entity).onGroupDismissed(requestId ,tag);
    }
}
