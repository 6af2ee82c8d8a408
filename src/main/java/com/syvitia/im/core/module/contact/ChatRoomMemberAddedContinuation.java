/*
 * Forwards an add-members response to contact listeners after the preceding task step.
 * processResult ignores the incoming result argument and passes the response captured at
 * construction to the given listener's onChatRoomMemberAdded, whatever that step produced.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.task.EntityBatchContinuation;

public final class ChatRoomMemberAddedContinuation extends EntityBatchContinuation {
    final GroupContactManager manager;
    final AddChatRoomMemberResponse response;

    public ChatRoomMemberAddedContinuation(GroupContactManager groupcontactmanager, AddChatRoomMemberResponse addchatroommemberresponse) {
        manager = groupcontactmanager;
        response = addchatroommemberresponse;
    }

    @Override
    public final void processResult(Object arg, Callback listener) throws Exception {
        ((ContactListener)listener).onChatRoomMemberAdded(response);
    }
}
