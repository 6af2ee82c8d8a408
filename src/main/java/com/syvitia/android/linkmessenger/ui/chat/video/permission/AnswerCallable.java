/*
 * Sends an answer to a call invitation in the background. call() passes the room id, answer type
 * and room key to the VoIP chat manager's answerInvite, and the reply goes to AnswerCallback,
 * which reads this object's presenter and roomId.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.ImCoreProvider;

import java.util.concurrent.Callable;

/** 接听 */
final class AnswerCallable
    implements Callable {
    final VoipCallPresenter presenter;
    final long roomId;
    final int    answerType;
    final String roomKey;

    AnswerCallable(VoipCallPresenter voipcallpresenter, long l, int i, String s) {
        presenter = voipcallpresenter;
        roomId = l;
        answerType = i;
        roomKey = s;
    }

    @Override
    public Object call()
        throws Exception {
        ImCoreProvider.getInstance().getVoipChatManager().answerInvite(roomId, answerType, roomKey,
        		new AnswerCallback(this, presenter.getDataModule()));
        return null;
    }
}
