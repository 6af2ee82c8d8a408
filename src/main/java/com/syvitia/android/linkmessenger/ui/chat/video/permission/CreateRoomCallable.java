/*
 * Starts a new call room in the background. call() sends an empty JniRequest with
 * voipNewChannelCommand. When the reply arrives, CreateRoomCallback uses the stored member beans,
 * roomId and callType to update the view and invite the members, so these fields must describe the
 * intended call before the callable runs.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.module.chat.VoipChatManager;
import com.syvitia.im.core.module.chat.NewChannelCallback;
import com.syvitia.im.core.module.listener.Subscription;

import java.util.List;
import java.util.concurrent.Callable;

/** 创建房间 */
final class CreateRoomCallable
    implements Callable {
    final VoipCallPresenter presenter;
    /**
     * The members to invite. The view shows them first, and inviteVoipMembers then sets uid and
     * status on the entries the server accepts.
     */
    final List beans;
    final long   roomId;
    final int callType;

    CreateRoomCallable(VoipCallPresenter presenter, List beans, long roomId, int callType) {
        this.presenter = presenter;
        this.beans = beans;
        this.roomId = roomId;
        this.callType = callType;
    }

    @Override
    public Object call()
        throws Exception {
        // Requests a new channel with an empty request. The subscription is made first because it
        // goes to NewChannelCallback with the send and routes the reply to CreateRoomCallback.
        VoipChatManager voipChatManager = ImCoreProvider.getInstance().getVoipChatManager();
        CreateRoomCallback callback = new CreateRoomCallback(this, presenter.getDataModule());
        JniRequest request = new JniRequest();
        Subscription subscription = VoipChatManager.subscribe(callback);
        ApiManager.getInstance().sendRequest(ProtocolCommand.voipNewChannelCommand, request,
                new NewChannelCallback(voipChatManager, subscription));
        return null;
    }
}
