/*
 * Carries the request id and tag of a quit-temporary-group reply through the manager's runTask;
 * processing it makes no listener call.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.task.EntityBatchTask;

final class QuitTempGroupTask extends EntityBatchTask {

    final QuitTempGroupCallback callback;

    final int requestId;

    final String tag;

    QuitTempGroupTask(QuitTempGroupCallback quittempgroupcallback, int i, String s) {
        callback = quittempgroupcallback;
        requestId = i;
        tag = s;
    }

    @Override
    public final void processEntity(Callback entity) throws Exception {
    }


}
