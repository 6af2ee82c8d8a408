/*
 * Passes an enter-by-QR-code result to a contact listener. processEntity calls onGroupModified
 * with the request id, the tag and the response's MaxMemberCount as a number, unlike
 * EnterGroupByNumTask, which sends the count as text. The response must not be null when the task
 * runs.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.api.model.response.EnterGroupByQrcodeResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.task.EntityBatchTask;

final class EnterGroupByQrcodeTask extends EntityBatchTask {

    final EnterGroupByQrcodeCallback callback;

    final EnterGroupByQrcodeResponse response;

    final int requestId;

    final String tag;

    EnterGroupByQrcodeTask(EnterGroupByQrcodeCallback entergroupbyqrcodecallback, int i, String s, EnterGroupByQrcodeResponse entergroupbyqrcoderesponse) {
        callback = entergroupbyqrcodecallback;
        requestId = i;
        tag = s;
        response = entergroupbyqrcoderesponse;
    }


    @Override
    public final void processEntity(Callback callback) throws Exception
    {
        ((ContactListener)callback).onGroupModified(requestId, tag, response.MaxMemberCount);
    }


}
