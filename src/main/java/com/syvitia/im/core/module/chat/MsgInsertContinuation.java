/*
 * Raw Continuation that follows a task producing a ChatMsg. It stores that message in the
 * provider's message store with the flag true, then refreshes the recent messages.
 */
package com.syvitia.im.core.module.chat;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;

/**
 * Inserts the previous task's ChatMsg into the message store and refreshes the UI. The result must
 * be non-null.
 */
public final class MsgInsertContinuation implements Continuation {
    final P2PChatManager chatManager;

    public MsgInsertContinuation(P2PChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // An unchecked cast: a result of another type throws ClassCastException.
        ChatMsg result = (ChatMsg) task.getResult();
        ImCoreProvider.getInstance().getMsgStore().insertMsg(result, true);
        ImCoreProvider.getInstance().getChatRecentModule().refreshRecentMsgs();
        // Returns null, so any further continuation in the chain sees null.
        return null;
    }
}
