/*
 * Reports a PC link result to each PcLinkListener among a FriendCacheModule's entities. On code 0
 * it first copies the module's pcLinkId into the account info, saves it with update(), and then
 * calls onPcLinkSuccess. Any other code calls onPcLinkFail with the code and msg.
 */
package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.link.PcLinkListener;

import java.util.concurrent.Callable;

public final class PcLinkSyncTask implements Callable {

    final FriendCacheModule friendCache;
    final int code;
    final String msg;

    public PcLinkSyncTask(FriendCacheModule friendCache, int code, String msg) {
        this.friendCache = friendCache;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public Object call() throws Exception {
        for (CallbackTarget target : friendCache.getEntities()) {
            if (target instanceof PcLinkListener) {
                PcLinkListener listener = (PcLinkListener) target;
                if (code == 0) {
                    // The save sits inside the loop. It runs once for each PcLinkListener, and it
                    // does not run when no PcLinkListener is present.
                    if (friendCache.controller != null && !TextUtils.isEmpty(friendCache.pcLinkId)) {
                        AccountManager accountManager = friendCache.controller.getAccountManager();
                        String linkId = friendCache.pcLinkId;
                        // With no account info the save is skipped, but success is still reported
                        // to the listener.
                        if (!TextUtils.isEmpty(linkId) && accountManager.accountInfo != null) {
                            accountManager.accountInfo.setPcLinkId(linkId);
                            accountManager.accountInfo.update();
                        }
                    }
                    listener.onPcLinkSuccess();
                } else {
                    listener.onPcLinkFail(code, msg);
                }
            }
        }
        return null;
    }
}
