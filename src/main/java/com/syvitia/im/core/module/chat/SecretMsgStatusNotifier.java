/*
 * A Bolts continuation that passes a secret message's status change on to listeners. When the
 * previous task finishes, then walks the callbacks that P2PChatManager.getEntities returns. It
 * calls onSecretMsgStatusChanged on each one that is a ChatStatusListener and skips all other
 * callbacks. It always returns null, so nothing is passed further down the chain.
 */
package com.syvitia.im.core.module.chat;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.listener.ChatStatusListener;

import java.util.Collection;

/**
 * Tells listeners a secret message's status changed. Friend and id come from the task result, but
 * the status comes from the message captured at construction.
 */
public final class SecretMsgStatusNotifier implements Continuation {
    final P2PChatManager chatManager;

    final ChatMsg msg;

    public SecretMsgStatusNotifier(P2PChatManager chatManager, ChatMsg msg) {
        this.chatManager = chatManager;
        this.msg = msg;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // The listener set is read when the continuation runs, not when it was built, so a
        // listener registered in between is told as well.
        Collection collection = this.chatManager.getEntities();
        // The previous task must yield a non-null ChatMsg, or the loop below throws.
        ChatMsg result = (ChatMsg) task.getResult();
        for (Callback callback : (Collection<Callback>) collection) {
            if (callback instanceof ChatStatusListener) {
                ((ChatStatusListener) callback).onSecretMsgStatusChanged(result.getChatFriend(), result.getClientMsgID(), this.msg.getStatus());
            }
        }
        return null;
    }
}
