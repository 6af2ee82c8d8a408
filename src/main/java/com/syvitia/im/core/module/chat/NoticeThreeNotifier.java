/*
 * Carries one received DataPacket into an AsyncCollectionNotifier built on the given module and
 * action. When onResult receives the listener collection, the packet's strJson string is handed
 * unchanged to each VoipListener's reject method.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.VoipListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

/**
 * Passes the packet's JSON to onCallReject on each registered VoipListener. Other callback types
 * are skipped.
 */
public final class NoticeThreeNotifier extends AsyncCollectionNotifier<Object> {
    final VoipChatManager chatManager;
    /**
     * Held until onResult runs, and only its strJson field is read.
     */
    final DataPacket packet;
    
    public NoticeThreeNotifier(VoipChatManager chatManager,
            CachedModule module, String action, DataPacket packet) {
        super(module, action);
        this.chatManager = chatManager;
        this.packet = packet;
    }

    @Override
    protected void onResult(Object tag,
            Collection<Callback> listeners) {
        for(Callback item : listeners) {
            if (item instanceof VoipListener) {
                ((VoipListener) item).onCallReject(packet.strJson);
            }
        }
    }
}
