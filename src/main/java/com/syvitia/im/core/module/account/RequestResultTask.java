/*
 * Batch task that sends the result of a register-module request to each RegisterListener: code 0
 * goes to onRequestSuccess with the id and JSON string, and any other code goes to onRequestFailed
 * with the id, code and message.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.callback.register.RegisterListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class RequestResultTask extends EntityBatchTask {
    final RegisterModule registerModule;
    final int adid;
    final int code;
    final String jsonstr;
    final String msg;

    public RequestResultTask(RegisterModule registerModule, int code, int adid, String jsonstr, String msg) {
        this.registerModule = registerModule;
        this.code = code;
        this.adid = adid;
        this.jsonstr = jsonstr;
        this.msg = msg;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        RegisterListener listener = (RegisterListener) callback;
        // Example: code 0 calls onRequestSuccess(adid, jsonstr); code -3 calls
        // onRequestFailed(adid, -3, msg) and ignores jsonstr.
        if (this.code == 0) {
            listener.onRequestSuccess(this.adid, this.jsonstr);
        } else {
            listener.onRequestFailed(this.adid, this.code, this.msg);
        }
    }
}
