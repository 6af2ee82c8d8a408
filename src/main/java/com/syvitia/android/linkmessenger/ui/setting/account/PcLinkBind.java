/*
 * Records a PC link binding for the current account by binding a login listener to the account
 * auth module. pcLinkId must be set before the kick-out callback arrives. That callback stores it
 * on the account, sets status flag 256, saves the account, marks the account module dirty and then
 * reports onPcLinkBound. A login result is reported as onPcLinkFailed.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.LoginListener;
import com.syvitia.im.core.dao.model.AccountInfo;

public final class PcLinkBind extends AccountSettingBase {
    PcLinkBindListener listener;
    public String pcLinkId;

    public PcLinkBind(PcLinkBindListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getAccountAuthModule(), new LoginListener() {
            @Override
            public void onKickOut() {
                AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
                accountInfo.setPcLinkId(pcLinkId);
                ImCoreProvider.getInstance().getAccountModule().setStatusFlag(256L, true);
                accountInfo.update();
                getAccountModule().accountDirty = true;
                if (listener != null) {
                    listener.onPcLinkBound();
                }
            }

            @Override
            public void onLoginResult(int errorcode, String errMsg) {
                if (listener != null) {
                    listener.onPcLinkFailed(errorcode, errMsg);
                }
            }
        });
    }

    public interface PcLinkBindListener {
        void onPcLinkBound();

        void onPcLinkFailed(int errorCode, String errorMsg);
    }
}
