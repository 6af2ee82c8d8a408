/*
 * Queued by RegisterCallback; calls onRegRetry on the target it is run with, which must be a
 * RegisterListener. RegisterCallback passes the command id into code, so onRegRetry receives that
 * id rather than the error code.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.register.RegisterListener;
import com.syvitia.im.core.task.TaskCallback;

final class RegisterRetryTask extends TaskCallback {
    final RegisterCallback callback;
    final int code;
    final String msg;
    RegisterRetryTask(RegisterCallback callback, int code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void execute(CallbackTarget target) throws Exception {
        ((RegisterListener) target).onRegRetry(code, msg);
    }
}
