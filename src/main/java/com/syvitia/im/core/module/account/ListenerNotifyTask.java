/*
 * Reports a sync result to each SyncListener among a FriendCacheModule's entities: a code of 0
 * calls onSyncFinish, and any other code calls onSyncFail with that code. Entities of other types
 * are passed over.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.link.SyncListener;

import java.util.concurrent.Callable;

public final class ListenerNotifyTask implements Callable {

    final FriendCacheModule friendCache;
    final int code;

    public ListenerNotifyTask(FriendCacheModule friendCache, int code) {
        this.friendCache = friendCache;
        this.code = code;
    }

    @Override
    public Object call() throws Exception {
        for (CallbackTarget target : friendCache.getEntities()) {
            if (target instanceof SyncListener) {
                SyncListener listener = (SyncListener) target;
                if (code == 0) {
                    listener.onSyncFinish();
                } else {
                    listener.onSyncFail(code);
                }
            }
        }
        // The result is always null; the outcome reaches callers only through the listener calls.
        return null;
    }
}
