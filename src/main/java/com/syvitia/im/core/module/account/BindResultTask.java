/*
 * Batch task that carries a bind result from RegisterModule to registered listeners; processEntity
 * hands the code, JSON string and bind flag, unchanged, to each callback's onBindResult.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.callback.register.RegisterListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class BindResultTask extends EntityBatchTask {
    final RegisterModule registerModule;
    final int code;
    final int isbind;
    final String jsonstr;

    public BindResultTask(RegisterModule registerModule, int code, String jsonstr, int isbind) {
        this.registerModule = registerModule;
        this.code = code;
        this.jsonstr = jsonstr;
        this.isbind = isbind;
    }

    /**
     * Each callback is cast to RegisterListener, so any other Callback type throws
     * ClassCastException here.
     */
    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((RegisterListener) callback).onBindResult(this.code, this.jsonstr, this.isbind);
    }
}
