/*
 * Delivers a group search result. processEntity casts the given callback to ContactListener and
 * passes the request id, the tag and the whole SearchGroupByNumResponse to onGroupSearchResult.
 * The listener reads the found group from the response itself.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.api.model.response.SearchGroupByNumResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.task.EntityBatchTask;

final class SearchGroupByNumTask extends EntityBatchTask {



    final int requestId;

    final String tag;

    final SearchGroupByNumResponse response;

    final SearchGroupByNumCallback callback;



    SearchGroupByNumTask(SearchGroupByNumCallback searchgroupbynumcallback, int i, String s, SearchGroupByNumResponse searchgroupbynumresponse) {
        callback = searchgroupbynumcallback;

        requestId = i;
        tag = s;
        response = searchgroupbynumresponse;
    }
    @Override
    public final void processEntity(Callback entity) throws Exception {

        ((ContactListener)entity).onGroupSearchResult(requestId,tag,response);

    }

}
