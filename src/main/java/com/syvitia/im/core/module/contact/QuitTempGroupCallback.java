/*
 * Receives the reply to quitTempGroup. Only when the error value is 10600115 does it queue a
 * QuitTempGroupTask with the request id and tag through the manager's runTask; other values are
 * dropped.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;

final class QuitTempGroupCallback implements DetailedResultCallback {

    final GroupContactManager manager;

    QuitTempGroupCallback(GroupContactManager groupcontactmanager) {
        manager = groupcontactmanager;
    }

    @Override
    public final void onDetailedResult(int requestId, String tag, int error, JniResponse jniresponse)
    {
        if (error == 10600115)
        {
            manager.runTask(new QuitTempGroupTask(this, requestId, tag));
        }
    }

}
