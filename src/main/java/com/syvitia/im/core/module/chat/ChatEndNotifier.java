/*
 * Tells listeners that a call has ended: onVoipEnd is called, with no payload, on each target in
 * the results that is a VoipListener, and other targets are skipped.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.listener.VoipListener;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class ChatEndNotifier extends CollectionResultHandler {
    final VoipManager voipManager;

    public ChatEndNotifier(VoipManager voipManager, EntityModule module, String key) {
        super(module, null);
        this.voipManager = voipManager;
    }

    @Override
    protected void onResult(Object key, Collection results) {
        for (CallbackTarget target : (Collection<CallbackTarget>) results) {
            if (target instanceof VoipListener) {
                ((VoipListener) target).onVoipEnd();
            }
        }
    }
}
