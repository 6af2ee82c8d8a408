/*
 * AsyncCollectionNotifier built over a CachedModule: the constructor captures a read result, and
 * onResult later gets the module's callbacks and calls onChatRead on each ChatEventListener with
 * the same four values. The values are final, so every listener sees the same result. The first
 * onResult argument is ignored.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatEventListener;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;
import java.util.Iterator;

/**
 * Forwards a read result (return code, direction, create time, extra) to every ChatEventListener,
 * skipping other callback types.
 */
public final class ChatReadNotifier extends AsyncCollectionNotifier<java.lang.Object> {
    final ChatManager chatManager;
    final int retCode;
    final boolean isSent;
    final long createTime;
    final String extra;
    
    public ChatReadNotifier(final ChatManager chatManager, final CachedModule cachedModule, final int retCode, final boolean isSent, final long createTime, final String extra) {
        super(cachedModule);
        this.chatManager = chatManager;
        this.retCode = retCode;
        this.isSent = isSent;
        this.createTime = createTime;
        this.extra = extra;
    }
    
    @Override
    protected final void onResult(final Object o, final Collection<Callback> collection) {
        final Iterator<Callback> iterator = collection.iterator();
        while (iterator.hasNext()) {
            final Callback callback = iterator.next();
            // Other callback types in the collection are skipped, and an empty collection notifies
            // nobody.
            if (callback instanceof ChatEventListener) {
                ((ChatEventListener) callback).onChatRead(this.retCode, this.isSent, this.createTime, this.extra);
            }
        }
    }
}
