/*
 * Requests the room's member status list in the background through syncVoipStatus and passes the
 * reply to SyncStatusCallback, which drives the call screen from the peer's status.
 * SyncSelfCallable sends the same request with different handling.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.ImCoreProvider;

import java.util.concurrent.Callable;

/** 同步消息 */
final class SyncStatusCallable
    implements Callable {
    final VoipCallPresenter presenter;
    final long roomId;
    final String roomKey;

    SyncStatusCallable(VoipCallPresenter voipcallpresenter, long l, String s) {
        presenter = voipcallpresenter;
        roomId = l;
        roomKey = s;
    }

    @Override
    public Object call()
        throws Exception {
        ImCoreProvider.getInstance().getVoipChatManager().syncVoipStatus(roomId, roomKey,
        		new SyncStatusCallback(this, presenter.getDataModule()));
        return null;
    }
}
