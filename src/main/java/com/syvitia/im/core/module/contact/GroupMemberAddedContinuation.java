/*
 * Reports the outcome of adding group members after the preceding task step. processResult ignores
 * the incoming result argument and calls onGroupMemberAdded with the code, message and group user
 * name captured in the constructor. The code is not checked here, so failures reach the listener
 * too.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.task.EntityBatchContinuation;

public final class GroupMemberAddedContinuation extends EntityBatchContinuation {

    final GroupContactManager manager;
    final String message;
    final String groupUserName;
    final int retCode;

    public GroupMemberAddedContinuation(GroupContactManager groupcontactmanager, int i, String s, String s1) {
        manager = groupcontactmanager;
        retCode = i;
        message = s;
        groupUserName = s1;
    }

    @Override
    public final void processResult(Object arg, Callback listener) throws Exception {
        ((ContactListener)listener).onGroupMemberAdded(retCode, message, groupUserName);
    }
}
