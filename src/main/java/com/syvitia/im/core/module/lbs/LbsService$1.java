package com.syvitia.im.core.module.lbs;

import com.syvitia.android.im.msg.LbsResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.lbs.LbsListener;
import com.syvitia.im.core.task.EntityBatchTask;

/**
 * Sends one search response to each listener. The return code, skip count, server index and
 * contact list are passed on as they are.
 */
public final class LbsService$1 extends EntityBatchTask {
    final LbsService service;
    final LbsResponse response;

    public LbsService$1(LbsService o, LbsResponse lbsresponse) {
        super();
        service = o;
        response = lbsresponse;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((LbsListener) callback).onLbsContacts(response.nRetCode, response.iSkipCount, response.iSerIndex, response.lbsContactList);
    }
}
