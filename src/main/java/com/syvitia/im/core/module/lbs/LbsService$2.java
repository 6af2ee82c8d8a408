package com.syvitia.im.core.module.lbs;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.lbs.LbsListener;
import com.syvitia.im.core.task.EntityBatchTask;

/**
 * Passes the stored result code to each listener's onLbsDone, once per callback.
 */
public final class LbsService$2 extends EntityBatchTask {
    final LbsService service;
    final int result;

    public LbsService$2(LbsService o, int i) {
        super();
        service = o;
        result = i;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((LbsListener) callback).onLbsDone(result);
    }
}
