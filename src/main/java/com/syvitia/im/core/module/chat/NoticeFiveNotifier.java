/*
 * Builds an AsyncCollectionNotifier on the given module. Its onResult walks the listener
 * collection it receives, and only the VoipListener entries get the timeout call.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.VoipListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

/**
 * Calls onCallTimeout, which takes no payload, on each registered VoipListener. Callbacks of other
 * types are skipped.
 */
public final class NoticeFiveNotifier extends AsyncCollectionNotifier<Object> {
    final VoipChatManager chatManager;

    public NoticeFiveNotifier(VoipChatManager chatManager, CachedModule module,
            String action) {
        // The parent gets null as its second argument here, where the other notice notifiers pass
        // the action string.
        super(module, null);
        this.chatManager = chatManager;
    }

    @Override
    protected void onResult(Object tag,
            Collection<Callback> listeners) {
        for(Callback item : listeners) {
            if (item instanceof VoipListener) {
                ((VoipListener) item).onCallTimeout();
            }
        }
    }
}
