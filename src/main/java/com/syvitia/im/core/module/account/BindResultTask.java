package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.callback.register.RegisterListener;
import com.syvitia.im.core.task.EntityBatchTask;

/**
 * Forwards a bind result unchanged to one RegisterListener. The constructor takes (code, json,
 * isbind), the same order onBindResult uses.
 */
public final class BindResultTask extends EntityBatchTask {
    final RegisterModule this$0;
    final int val$code;
    final int val$isbind;
    final String val$jsonstr;

    public BindResultTask(RegisterModule registerModule, int i, String str, int i2) {
        this.this$0 = registerModule;
        this.val$code = i;
        this.val$jsonstr = str;
        this.val$isbind = i2;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((RegisterListener) callback).onBindResult(this.val$code, this.val$jsonstr, this.val$isbind);
    }
}
