/*
 * Passes a VoIP status, its extra value and detail text to each VoipCallback among the callback
 * targets that the CollectionResultHandler delivers.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.chat.VoipCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class VoipStatusNotifier extends CollectionResultHandler<Object> {
    final ChatModule chatModule;
    final int status;
    final int extra;
    final String detail;

    public VoipStatusNotifier(ChatModule chatModule, EntityModule module, int status, int extra, String detail) {
        super(module);
        this.chatModule = chatModule;
        this.status = status;
        this.extra = extra;
        this.detail = detail;
    }

    @Override
    protected void onResult(Object arg0, Collection<CallbackTarget> callbacks) {
        // The arg0 value is not read; every value delivered comes from the constructor's fields.
        for (CallbackTarget callbackTarget : callbacks) {
            if (callbackTarget instanceof VoipCallback) {
                ((VoipCallback) callbackTarget).onVoipStatus(status, extra, detail);
            }
        }

    }
}
