/*
 * Gates the handling of a member-sync response on its return code: shouldProcess answers true only
 * when nRetCode is 0. processResult passes nothing on, so listeners receive no call from this
 * continuation.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.android.im.msg.SyncGroupMemberResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.task.EntityBatchContinuation;

import bolts.Task;

public final class SyncGroupMemberContinuation extends EntityBatchContinuation {

    final GroupContactManager manager;
    final SyncGroupMemberResponse response;

    public SyncGroupMemberContinuation(GroupContactManager groupcontactmanager, SyncGroupMemberResponse syncgroupmemberresponse) {
        manager = groupcontactmanager;
        response = syncgroupmemberresponse;
    }

    @Override
    public final boolean shouldProcess(Task task) {
        return response.nRetCode == 0;
    }

    @Override
    public final void processResult(Object arg, Callback listener) throws Exception {
    }
}
