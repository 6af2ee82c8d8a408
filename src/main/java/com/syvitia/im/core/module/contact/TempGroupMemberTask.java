/*
 * Hands one temporary-group member object to a contact listener. processEntity casts the given
 * callback to ContactListener and calls onTempGroupMember with the member captured at
 * construction.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.module.contact.model.TempGroupMember;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class TempGroupMemberTask extends EntityBatchTask {

    final GroupContactManager manager;

    final TempGroupMember tempGroupMember;

    public TempGroupMemberTask(GroupContactManager groupcontactmanager, TempGroupMember tempgroupmember) {
        manager = groupcontactmanager;
        tempGroupMember = tempgroupmember;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception
    {
        ((ContactListener)callback).onTempGroupMember(tempGroupMember);
    }
}
