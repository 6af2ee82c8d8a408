/*
 * Changes a call room's state in the background. call() subscribes ModifyRoomCallback, fills a
 * ModVoipRoomReq from the stored fields and sends it with modVoipRoomCommand, while the core
 * ModVoipRoomCallback routes the reply through that subscription. The presenter's updateStatusCode
 * always builds this with a room type of 2.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.model.request.ModVoipRoomReq;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.module.chat.VoipChatManager;
import com.syvitia.im.core.module.chat.ModVoipRoomCallback;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.utils.NetworkUtil;

import java.util.concurrent.Callable;

/** 修改房间状态 */
final class ModifyRoomCallable
    implements Callable {
    final VoipCallPresenter presenter;
    final long roomId;
    final String roomKey;
    final int    roomType;
    final int    answerType;

    ModifyRoomCallable(VoipCallPresenter voipcallpresenter, long l, String s, int i, int j) {
        presenter = voipcallpresenter;
        roomId = l;
        roomKey = s;
        roomType = i;
        answerType = j;
    }

    @Override
    public Object call()
        throws Exception {
        VoipChatManager voipChatManager = ImCoreProvider.getInstance().getVoipChatManager();
        // The subscription is created before the send because the core callback that routes the
        // reply takes it as a constructor argument.
        Subscription subscription = VoipChatManager.subscribe(new ModifyRoomCallback(this, presenter.getDataModule()));
        ModVoipRoomReq req = new ModVoipRoomReq();
        req.RoomId = roomId;
        req.RoomKey = roomKey;
        // NewRoomType is the roomType field. NetType is taken from the manager's context.
        req.NewRoomType = roomType;
        req.NetType = NetworkUtil.getNetType(voipChatManager.mContext);
        // answerType is also the value ModifyRoomCallback reports to the view on success.
        req.AnswerType = answerType;
        ApiManager.getInstance().sendRequest(ProtocolCommand.modVoipRoomCommand, req,
                new ModVoipRoomCallback(voipChatManager, subscription));
        return null;
    }
}
