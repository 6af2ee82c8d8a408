package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.callback.register.RegisterListener;
import com.syvitia.im.core.task.EntityBatchTask;

/**
 * Delivers one request result to a RegisterListener. Code 0 is a success carrying the JSON; any
 * other code is a failure carrying the code and message. adid is passed through in both cases.
 */
public final class RequestResultTask extends EntityBatchTask {
    final RegisterModule this$0;
    final int val$adid;
    final int val$code;
    final String val$jsonstr;
    final String val$msg;

    public RequestResultTask(RegisterModule registerModule, int i, int i2, String str, String str2) {
        this.this$0 = registerModule;
        this.val$code = i;
        this.val$adid = i2;
        this.val$jsonstr = str;
        this.val$msg = str2;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        RegisterListener listener = (RegisterListener) callback;
        if (this.val$code == 0) {
            listener.onRequestSuccess(this.val$adid, this.val$jsonstr);
        } else {
            listener.onRequestFailed(this.val$adid, this.val$code, this.val$msg);
        }
    }
}
