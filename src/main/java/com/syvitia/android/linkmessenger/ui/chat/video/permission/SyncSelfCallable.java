/*
 * Requests the room's member status list in the background through syncVoipStatus and hands the
 * reply to SyncSelfCallback. It sends the same request as SyncStatusCallable, but the reply is
 * checked against this user's own status entry.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.ImCoreProvider;

import java.util.concurrent.Callable;

/** 同步个人消息 */
final class SyncSelfCallable
    implements Callable {
    final VoipCallPresenter presenter;
    final long roomId;
    final String roomKey;

    SyncSelfCallable(VoipCallPresenter voipcallpresenter, long l, String s) {
        presenter = voipcallpresenter;
        roomId = l;
        roomKey = s;
    }

    @Override
    public Object call()
        throws Exception {
        ImCoreProvider.getInstance().getVoipChatManager().syncVoipStatus(roomId, roomKey,
        		new SyncSelfCallback(this, presenter.getDataModule()));
        return null;
    }
}
