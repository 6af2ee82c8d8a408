/*
 * EntityBatchTask that forwards its stored code and message to the callback it is handed, through
 * onNotifyMessage. The callback is cast to ServerNotifyAdapter, so any other Callback type throws
 * ClassCastException.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.task.EntityBatchTask;

public final class NotifyMessageTask extends EntityBatchTask {
    final AccountModule module;
    final int code;
    final String message;
    public NotifyMessageTask(AccountModule module, int code,final String message) {
        this.module = module;
        this.code = code;
        this.message = message;
    }
    @Override
    public final void processEntity(Callback iterator) throws Exception {
        ((ServerNotifyAdapter)iterator).onNotifyMessage(this.code, this.message);
    }
}
