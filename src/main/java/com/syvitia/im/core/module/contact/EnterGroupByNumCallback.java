/*
 * Receives the reply to the request sent by GroupContactManager.enterGroupByNum. Only the error
 * value 10600112 queues an EnterGroupByNumTask with the request id and response through the
 * manager's runTask. Any other value is dropped and no listener is called.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.EnterGroupByNumResponse;

final class EnterGroupByNumCallback implements DetailedResultCallback {

    final GroupContactManager manager;

    EnterGroupByNumCallback(GroupContactManager groupcontactmanager) {
        manager = groupcontactmanager;
    }

    @Override
    public final void onDetailedResult(int requestId, String tag, int error, JniResponse jniresponse)
    {
        jniresponse = (EnterGroupByNumResponse)jniresponse;
        if (error == 10600112)
        {
            manager.runTask(new EnterGroupByNumTask(this, requestId, ((EnterGroupByNumResponse) (jniresponse))));
        }
    }
}
