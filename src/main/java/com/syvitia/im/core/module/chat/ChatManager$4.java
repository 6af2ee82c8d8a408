package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatEventListener;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;
import java.util.Iterator;

/**
 * Forwards a msgKey and value pair to every ChatEventListener, skipping other callback types.
 */
public final class ChatManager$4 extends AsyncCollectionNotifier<java.lang.Object> {
    final ChatManager chatManager;
    final String msgKey;
    final String value;
    
    public ChatManager$4(final ChatManager chatManager, final CachedModule cachedModule, final String msgKey, final String value) {
        super(cachedModule);
        this.chatManager = chatManager;
        this.msgKey = msgKey;
        this.value = value;
    }
    
    @Override
    protected final void onResult(final Object o, final Collection<Callback> collection) {
        final Iterator<Callback> iterator = collection.iterator();
        while (iterator.hasNext()) {
            final Callback callback = iterator.next();
            if (callback instanceof ChatEventListener) {
                ((ChatEventListener) callback).onChatPair(this.msgKey, this.value);
            }
        }
    }
}
