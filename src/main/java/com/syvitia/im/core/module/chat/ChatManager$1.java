package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatListener;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;
import java.util.Iterator;

/**
 * Tells every registered ChatListener the send result, skipping other callback types. The
 * notifier's item is unused; status, seq and message come from the constructor.
 */
public final class ChatManager$1 extends AsyncCollectionNotifier<java.lang.Object> {
    final ChatManager chatManager;
    final int status;
    final int seq;
    final String message;
    
    public ChatManager$1(final ChatManager chatManager, final CachedModule cachedModule, final int status, final int seq, final String message) {
        super(cachedModule);
        this.chatManager = chatManager;
        this.status = status;
        this.seq = seq;
        this.message = message;
    }
    
    @Override
    protected final void onResult(final Object o, final Collection<Callback> collection) {
        final Iterator<Callback> iterator = collection.iterator();
        while (iterator.hasNext()) {
            final Callback callback = iterator.next();
            if (callback instanceof ChatListener) {
                ((ChatListener) callback).onChatSendResult(this.status, this.seq, this.message);
            }
        }
    }
}
