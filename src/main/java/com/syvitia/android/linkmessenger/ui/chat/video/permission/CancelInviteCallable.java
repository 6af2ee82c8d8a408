/*
 * Cancels a pending call invitation from a background task. call() builds a VoipCancelInviteReq
 * and sends it through ApiManager with voipCancelInviteCommand. The core CancelInviteCallback
 * routes the reply through the subscription of this package's CancelInviteCallback, which only
 * logs success.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.model.request.VoipCancelInviteReq;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.module.chat.VoipChatManager;
import com.syvitia.im.core.module.listener.Subscription;

import java.util.concurrent.Callable;

/** 取消邀请 */
final class CancelInviteCallable
    implements Callable {
    final VoipCallPresenter presenter;
    final long   roomId;
    final String roomKey;
    final String toUserName;
    final int    callType;

    CancelInviteCallable(VoipCallPresenter voipcallpresenter, long l, String s, String s1, int i) {
        presenter = voipcallpresenter;
        roomId = l;
        roomKey = s;
        toUserName = s1;
        callType = i;
    }

    @Override
    public Object call()
        throws Exception {
        VoipChatManager voipChatManager = ImCoreProvider.getInstance().getVoipChatManager();
        CancelInviteCallback callback = new CancelInviteCallback(this, presenter.getDataModule());
        // With an empty or null room key nothing is subscribed or sent, and call() still returns
        // null.
        if (!TextUtils.isEmpty(roomKey)) {
            Subscription subscription = VoipChatManager.subscribe(callback);
            VoipCancelInviteReq req = new VoipCancelInviteReq();
            req.RoomId = roomId;
            req.RoomKey = roomKey;
            // A null or empty recipient goes out as an empty string rather than null.
            if (!TextUtils.isEmpty(toUserName)) {
                req.ToUserName = toUserName;
            } else {
                req.ToUserName = "";
            }
            // InviteType carries the presenter's call type, the same value saveCallMessage treats
            // as video when it is 1.
            req.InviteType = callType;
            ApiManager.getInstance().sendRequest(ProtocolCommand.voipCancelInviteCommand, req,
                    new com.syvitia.im.core.module.chat.CancelInviteCallback(voipChatManager, subscription));
        }
        return null;
    }
}
