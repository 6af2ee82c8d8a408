package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.callback.ConnectionListener;

import java.util.concurrent.Callable;

/**
 * Sends a connection result to every ConnectionListener in the cache. Code 0 is reported as a
 * timeout, and any other code as a connect status.
 */
public final class FriendInfoCache$2 implements Callable {
    final FriendInfoCache val$cache;
    final int val$code;

    public FriendInfoCache$2(FriendInfoCache cacheInfo, int i) {
        this.val$cache = cacheInfo;
        this.val$code = i;
    }

    @Override
    public final Object call() throws Exception {
        for (Callback callback : this.val$cache.values()) {
            if (callback instanceof ConnectionListener) {
                ConnectionListener cLis = (ConnectionListener) callback;
                if (this.val$code == 0) {
                    cLis.onTimeout();
                } else {
                    cLis.onConnectStatus(this.val$code);
                }
            }
        }
        return null;
    }
}
