/*
 * Passed with the registration request. For one specific error code it queues a RegisterRetryTask
 * on the RegisterModule carrying the command id and the error message. All other responses produce
 * nothing here.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.model.base.JniResponse;

final class RegisterCallback implements ApiCallback {
    final RegisterModule registerModule;
    RegisterCallback(RegisterModule module) {
        this.registerModule = module;
    }

    @Override
    public void onResponse(int cmdId, String errMsg, int errCode, JniResponse response) {
        // 仅对该错误码回调
        if (errCode == 10600001) {
            registerModule.submitTask(new RegisterRetryTask(this, cmdId, errMsg));
        }
    }
}
