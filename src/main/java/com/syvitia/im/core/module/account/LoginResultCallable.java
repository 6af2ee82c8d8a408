/*
 * Evaluates a full login response on a task thread and returns whether the user must be kicked
 * out. Code 0 completes the login through onAuthSuccess, passing the chat manager's history sync
 * state for the user name and switch status. Codes -1, -65534 and -65535 set auth-first and
 * schedule a retry. Any other code returns true.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.android.im.msg.CAuthResponse;
import com.syvitia.android.im.msg.ModUserInfo;
import com.syvitia.im.core.module.account.retry.RetryScheduler;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;

import java.util.concurrent.Callable;

public final class LoginResultCallable implements Callable {
    final AccountLoginModule loginModule;
    final CAuthResponse response;

    public LoginResultCallable(AccountLoginModule loginModule, CAuthResponse response) {
        this.loginModule = loginModule;
        this.response = response;
    }

    @Override
    public final Object call() throws Exception {
        boolean shouldKickOut = false;
        if (this.response.nRetCode == 0) {
            StatisticsAgent.getInstance().onEvent("09000011");
            ModUserInfo modUserInfo = this.response.tUserInfo;
            int syncState = this.loginModule.core.getChatManager().getSyncHistoryState(modUserInfo.tUserName, Long.valueOf(modUserInfo.iSwitchStatus));
            this.loginModule.onAuthSuccess(this.response, syncState);
        } else if (this.response.nRetCode != -1 && this.response.nRetCode != -65534 && this.response.nRetCode != -65535) {
            shouldKickOut = true;
        } else {
            AccountLoginModule.setAuthFirst(true);
            RetryScheduler.schedule();
        }
        AppLogger.logDebug("LoginModule", "============================ loginIRet: " + this.response.nRetCode);
        return shouldKickOut;
    }
}
