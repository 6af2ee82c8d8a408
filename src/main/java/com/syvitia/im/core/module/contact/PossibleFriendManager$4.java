package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.CallbackBase;
import com.syvitia.utils.AppLogger;

import bolts.Task;

import java.util.concurrent.Callable;

public final class PossibleFriendManager$4 implements DetailedResultCallback {
    final PossibleFriendManager manager;
    final Subscription subscription;
    
    public PossibleFriendManager$4(final PossibleFriendManager manager, Subscription subscription) {
        this.manager = manager;
        this.subscription = subscription;
    }

    @Override
    public final void onDetailedResult(final int errCode, final String errMsg, final int resultCode, final JniResponse resultData) {
        AppLogger.logDebug("link", "inviteMobileContact_iRet:" + errCode);
        if (resultData != null) {
            Task.call(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (subscription != null) {
                        CallbackBase callback = subscription.release();
                        if (callback != null) {
                            callback.onResult(errCode, null);
                        }
                    }
                    return null;
                }
           
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
}
