package com.syvitia.im.core.module.account;

import com.syvitia.android.im.msg.CAuthResponse;
import com.syvitia.android.im.msg.ModUserInfo;
import com.syvitia.im.core.module.account.retry.RetryScheduler;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;

import java.util.concurrent.Callable;

/**
 * Returns true only when the failure should force a logout. Code 0 completes the login. Codes -1,
 * -65534 and -65535 set auth-first and schedule a retry. Any other code returns true.
 */
public final class LoginResultCallable implements Callable {
    final AccountLoginModule this$0;
    final CAuthResponse val$response;

    public LoginResultCallable(AccountLoginModule accountLoginModule, CAuthResponse cAuthResponse) {
        this.this$0 = accountLoginModule;
        this.val$response = cAuthResponse;
    }

    @Override
    public final Object call() throws Exception {
        boolean shouldKickOut = false;
        if (this.val$response.nRetCode == 0) {
            StatisticsAgent.getInstance().onEvent("09000011");
            ModUserInfo modUserInfo = this.val$response.tUserInfo;
            // The sync state depends on the user name and the switch status from the response.
            int syncState = this.this$0.core.getChatManager().getSyncHistoryState(modUserInfo.tUserName, Long.valueOf(modUserInfo.iSwitchStatus));
            this.this$0.onAuthSuccess(this.val$response, syncState);
        } else if (this.val$response.nRetCode != -1 && this.val$response.nRetCode != -65534 && this.val$response.nRetCode != -65535) {
            shouldKickOut = true;
        } else {
            AccountLoginModule.setAuthFirst(true);
            RetryScheduler.schedule();
        }
        AppLogger.logDebug("LoginModule", "============================ loginIRet: " + this.val$response.nRetCode);
        return shouldKickOut;
    }
}
