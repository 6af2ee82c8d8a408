/*
 * Calls refresh only when the earlier task ended with TRUE, the kind of Boolean result the red dot
 * check and fetch callables return.
 */
package com.syvitia.im.core.eventbus.redot;

import bolts.Continuation;
import bolts.Task;

/**
 * After a red dot list was taken in, the badges count again.
 */
public final class RedotResultContinuation implements Continuation<Boolean, Void> {

    final RedotManager manager;

    public RedotResultContinuation(RedotManager manager) {
        this.manager = manager;
    }

    @Override
    public Void then(Task<Boolean> task) throws Exception {
        // A faulted task, a false or null result, or a null manager all skip refresh.
        if (manager != null && !task.isFaulted() && Boolean.TRUE.equals(task.getResult())) {
            manager.refresh();
        }
        return null;
    }
}
