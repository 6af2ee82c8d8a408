/*
 * Notifier built with the raw JSON string and the chat friend. Parsing is put off until onResult,
 * so it happens on each delivery, on whatever thread AsyncCollectionNotifier runs it. Each
 * ChatEventListener then gets onChatStatus with the chat friend and the two parsed values.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatEventListener;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads direct_seend_opt and direct_seend_status from json and reports them, together with
 * chatFriend, to every ChatEventListener.
 */
public final class DirectSendStatusNotifier extends AsyncCollectionNotifier<java.lang.Object> {
    final ChatManager chatManager;
    final String json;
    final String chatFriend;
    
    public DirectSendStatusNotifier(final ChatManager chatManager, final CachedModule cachedModule, final String json, final String chatFriend) {
        super(cachedModule);
        this.chatManager = chatManager;
        this.json = json;
        this.chatFriend = chatFriend;
    }
    
    @Override
    protected final void onResult(final Object o, final Collection<Callback> collection) {
        // These zeros are never sent: any parse failure returns before the listeners run.
        int opt = 0;
        int status = 0;
        try {
            final JSONObject jsonObject = new JSONObject(this.json);
            // getInt accepts a number or a numeric string, e.g.
            // {"direct_seend_opt":1,"direct_seend_status":"2"} gives opt 1 and status 2.
            opt = jsonObject.getInt("direct_seend_opt");
            status = jsonObject.getInt("direct_seend_status");
        }
        catch (JSONException ex) {
            // Bad JSON or a missing key means no listener is notified. The key names must match
            // exactly as spelled.
            return;
        }
        // Other callback types are skipped, and every listener gets the same opt and status.
        for (final Callback callback : collection) {
            if (callback instanceof ChatEventListener) {
                ((ChatEventListener) callback).onChatStatus(this.chatFriend, opt, status);
            }
        }
    }
}
