/*
 * Delivers an enter-by-number result to a contact listener. processEntity calls onGroupHandled
 * with the request id and the response's MaxMemberCount converted to text with String.valueOf. The
 * response must be non-null when the task runs, because that field is read directly.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.api.model.response.EnterGroupByNumResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.task.EntityBatchTask;

final class EnterGroupByNumTask extends EntityBatchTask {

    final EnterGroupByNumCallback callback;

    final EnterGroupByNumResponse response;

    final int requestId;

    EnterGroupByNumTask(EnterGroupByNumCallback entergroupbynumcallback, int i, EnterGroupByNumResponse entergroupbynumresponse) {
        callback = entergroupbynumcallback;
        requestId = i;
        response = entergroupbynumresponse;
    }


    @Override
    public final void processEntity(Callback callback) throws Exception
    {
        ((ContactListener)callback).onGroupHandled(requestId, String.valueOf(response.MaxMemberCount));
    }

}
