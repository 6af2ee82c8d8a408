/*
 * Handles the new-channel reply. On success it shows the members, titles the view with the room
 * key and continues into inviteVoipMembers; on failure it hides the status view.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.api.model.response.VoipNewChannelResp;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.storage.CallbackBase;

/** 创建房间 */
final class CreateRoomCallback extends CallbackBase<VoipNewChannelResp> {
    final CreateRoomCallable callable;

    CreateRoomCallback(CreateRoomCallable createroomcallable,
                              ListenerRegistry listenerregistry) {
        super(listenerregistry);
        callable = createroomcallable;
    }

    @Override
    public void onResult(int error, VoipNewChannelResp data) {
        if (error == 0 && data != null) {
            if (callable.presenter.view != null) {
                callable.presenter.view.onStatusUpdated(callable.beans);
                callable.presenter.view.onStatusTitleChanged(data.RoomKey);
                // The invitation runs only while a view exists. The reply's SdkKey goes in as the
                // title argument and its Uid as from, with no earlier member list.
                callable.presenter.inviteVoipMembers(null,data.SdkKey, callable.roomId, data.RoomKey,
                        callable.callType, callable.beans, data.Uid);
            }
        } else if (callable.presenter.view != null) {
            callable.presenter.view.onStatusHidden();
        }
    }
}
