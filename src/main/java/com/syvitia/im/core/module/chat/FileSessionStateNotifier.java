/*
 * The constructor fixes a file session result, and onResult, which AsyncCollectionNotifier runs
 * with the CachedModule's callbacks, hands that result to each ChatFileListener through
 * onSessionState. The values are final, so all listeners see the same ones. The first onResult
 * argument is ignored.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.session.ChatFileListener;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;
import java.util.Iterator;

/**
 * Forwards a file-message result (return code, chat friend, server message id, extra) to every
 * ChatFileListener, skipping other callback types.
 */
public final class FileSessionStateNotifier extends AsyncCollectionNotifier<java.lang.Object> {
    final ChatManager chatManager;
    final int retCode;
    final String chatFriend;
    /**
     * The server message id is an int here and is passed on unchanged.
     */
    final int serverMsgId;
    final String extra;
    
    public FileSessionStateNotifier(final ChatManager chatManager, final CachedModule cachedModule, final int retCode, final String chatFriend, final int serverMsgId, final String extra) {
        super(cachedModule);
        this.chatManager = chatManager;
        this.retCode = retCode;
        this.chatFriend = chatFriend;
        this.serverMsgId = serverMsgId;
        this.extra = extra;
    }
    
    @Override
    protected final void onResult(final Object o, final Collection<Callback> collection) {
        final Iterator<Callback> iterator = collection.iterator();
        while (iterator.hasNext()) {
            final Callback callback = iterator.next();
            // Only ChatFileListener objects receive the result; a ChatEventListener in the same
            // collection gets nothing from this notifier.
            if (callback instanceof ChatFileListener) {
                ((ChatFileListener) callback).onSessionState(this.retCode, this.chatFriend, this.serverMsgId, this.extra);
            }
        }
    }
}
