/*
 * Hangs up a call in the background. call() subscribes ShutDownCallback, sends a VoipShutDownReq
 * carrying the room id and key with voipShutDownCommand, and lets the core ShutDownCallback route
 * the reply through the subscription. clearStatusFor creates it, including when a one-to-one
 * callee refuses or a connection wait times out.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.model.request.VoipShutDownReq;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.module.chat.VoipChatManager;
import com.syvitia.im.core.module.listener.Subscription;

import java.util.concurrent.Callable;

/** 挂断 */
final class ShutDownCallable
    implements Callable {
    final VoipCallPresenter presenter;
    final long roomId;
    final String roomKey;

    ShutDownCallable(VoipCallPresenter voipcallpresenter, long l, String s) {
        presenter = voipcallpresenter;
        roomId = l;
        roomKey = s;
    }

    @Override
    public Object call()
        throws Exception {
        VoipChatManager voipChatManager = ImCoreProvider.getInstance().getVoipChatManager();
        // The subscription exists before the send because the core callback is built around it.
        Subscription subscription = VoipChatManager.subscribe(new ShutDownCallback(this, presenter.getDataModule()));
        VoipShutDownReq req = new VoipShutDownReq();
        req.RoomId = roomId;
        req.RoomKey = roomKey;
        ApiManager.getInstance().sendRequest(ProtocolCommand.voipShutDownCommand, req,
                new com.syvitia.im.core.module.chat.ShutDownCallback(voipChatManager, subscription));
        return null;
    }
}
