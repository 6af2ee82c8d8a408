/*
 * Receives the reply to the request sent by GroupContactManager.enterGroupByQrcode. Only when
 * error equals 10600095 does it queue an EnterGroupByQrcodeTask with the request id, tag and
 * response through the manager's runTask. Every other value ends here with no listener call.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.EnterGroupByQrcodeResponse;

final class EnterGroupByQrcodeCallback implements DetailedResultCallback {

    final GroupContactManager manager;

    EnterGroupByQrcodeCallback(GroupContactManager groupcontactmanager) {
        manager = groupcontactmanager;
    }

    @Override
    public final void onDetailedResult(int requestId, String tag, int error, JniResponse jniresponse)
    {
        jniresponse = (EnterGroupByQrcodeResponse)jniresponse;
        if (error == 10600095)
        {
            manager.runTask(new EnterGroupByQrcodeTask(this, requestId, tag, ((EnterGroupByQrcodeResponse) (jniresponse))));
        }
    }
}
