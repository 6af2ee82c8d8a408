/*
 * Parses a JSON status string and passes the chat friend, the option value and the status value to
 * each ChatCallback through onDirectSendStatus, once the CollectionResultHandler delivers its
 * callback targets.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.chat.ChatCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public final class DirectSendNotifier extends CollectionResultHandler<Object> {
    final ChatModule chatModule;
    final String json;
    final String chatFriend;

    public DirectSendNotifier(ChatModule chatModule, EntityModule ownerEntity, String json, String uChatFriend) {
        super(ownerEntity);
        this.chatModule = chatModule;
        this.json = json;
        this.chatFriend = uChatFriend;

    }

    @Override
    protected void onResult(Object obj, Collection<CallbackTarget> callbacks) {
        int nOpt;
        int nStatus;
        // Both keys are read with getInt. Malformed JSON, or either key missing or not an int,
        // returns before any listener is called, so no listener is ever told about a half-read
        // status.
        try {
            JSONObject jsonObject = new JSONObject(json);
            nOpt = jsonObject.getInt("direct_seend_opt");
            nStatus = jsonObject.getInt("direct_seend_status");
        } catch (JSONException e) {
            return;
        }
        for (CallbackTarget callbackTarget : callbacks) {
            if (callbackTarget instanceof ChatCallback) {
                ((ChatCallback) callbackTarget).onDirectSendStatus(chatFriend, nOpt,
                        nStatus);
            }
        }
    }
}
