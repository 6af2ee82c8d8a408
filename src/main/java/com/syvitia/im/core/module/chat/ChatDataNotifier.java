/*
 * Delivers a VoIP data payload to listeners: the packet's JSON text goes to onVoipData on each
 * target in the results that is a VoipListener, and targets of any other type are skipped. The key
 * given to the constructor is passed on to the base handler.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.listener.VoipListener;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class ChatDataNotifier extends CollectionResultHandler {
    final VoipManager voipManager;
    final DataPacket packet;

    public ChatDataNotifier(VoipManager voipManager, EntityModule module, String key, DataPacket packet) {
        super(module, key);
        this.voipManager = voipManager;
        this.packet = packet;
    }

    @Override
    protected void onResult(Object key, Collection results) {
        for (CallbackTarget target : (Collection<CallbackTarget>) results) {
            if (target instanceof VoipListener) {
                ((VoipListener) target).onVoipData(packet.strJson);
            }
        }
    }
}
