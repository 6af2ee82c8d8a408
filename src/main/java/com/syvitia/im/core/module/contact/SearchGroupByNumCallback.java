/*
 * Receives the reply to searchGroupByNum. Only the error value 10600113 leads to a
 * SearchGroupByNumTask with the request id, tag and search response, queued through the manager's
 * runTask. Every other value ends here with no listener call.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.response.SearchGroupByNumResponse;

final class SearchGroupByNumCallback implements DetailedResultCallback {

    final GroupContactManager manager;

    SearchGroupByNumCallback(GroupContactManager groupcontactmanager) {
        manager = groupcontactmanager;
    }

    @Override
    public final void onDetailedResult(int requestId, String tag, int error, JniResponse jniresponse)
    {
        jniresponse = (SearchGroupByNumResponse)jniresponse;
        if (error == 10600113)
        {
            manager.runTask(new SearchGroupByNumTask(this, requestId, tag, ((SearchGroupByNumResponse) (jniresponse))));
        }
    }


}
