package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.callback.LoginListener;

import java.util.concurrent.Callable;

/**
 * Sends a login result to every LoginListener in the cache. Code 0 is treated as a kick-out, and
 * any other code goes to onLoginResult with the message.
 */
public final class FriendInfoCache$1 implements Callable {
    final FriendInfoCache val$cache;
    final int val$code;
    final String val$msg;

    public FriendInfoCache$1(FriendInfoCache cacheInfo, int i, String message) {
        this.val$cache = cacheInfo;
        this.val$code = i;
        this.val$msg = message;
    }

    @Override
    public final Object call() throws Exception {
        for (Callback callback : this.val$cache.values()) {
            if (callback instanceof LoginListener) {
                LoginListener loginListener = (LoginListener) callback;
                if (this.val$code == 0) {
                    AccountModule accountModule;
                    // The PC link id is stored and persisted before onKickOut, only when core, the
                    // id and accountInfo all exist. This repeats once per listener.
                    if (!(this.val$cache.core == null || TextUtils.isEmpty(this.val$cache.pcLinkId))) {
                        accountModule = this.val$cache.core.getAccountModule();
                        String linkId = this.val$cache.pcLinkId;
                        if (!(TextUtils.isEmpty(linkId) || accountModule.accountInfo == null)) {
                            accountModule.accountInfo.setPcLinkId(linkId);
                            accountModule.accountInfo.update();
                        }
                    }
                    loginListener.onKickOut();
                } else {
                    loginListener.onLoginResult(this.val$code, this.val$msg);
                }
            }
        }
        return null;
    }
}
