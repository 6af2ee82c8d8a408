/*
 * Reports a created group to a contact listener. processEntity calls onGroupCreated with the
 * request id, tag, group user name and nickname in that order, which is also the order the
 * constructor takes them in.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class GroupCreatedTask extends EntityBatchTask {

    final GroupContactManager manager;
    final String tag;
    final String groupUserName;
    final String groupNickName;
    final int requestId;

    public GroupCreatedTask(GroupContactManager groupcontactmanager, int i, String s, String s1, String s2) {
        manager = groupcontactmanager;
        requestId = i;
        tag = s;
        groupUserName = s1;
        groupNickName = s2;
    }

    @Override
    public final void processEntity(Callback entity) throws Exception {
        ((ContactListener)entity).onGroupCreated(requestId,tag,groupUserName,groupNickName);
    }
}
