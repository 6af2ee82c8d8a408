/*
 * Turns a VerifyListener result into an outcome for the single user named by presenter.userName.
 * It finds that user's status in the results. On 0 it marks the possible friend locally with flag
 * 1, then either sets bit 8 on the contact when applyFlag is set or reports onAddSuccess when it
 * is not. Any other status goes to onAddError.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.listener.contact.VerifyListener;
import com.syvitia.im.core.module.contact.FriendFlagBuilder;
import com.syvitia.im.core.module.contact.FriendRequestManager;

import java.util.ArrayList;

public final class VerifyFriendCallback implements VerifyListener {
    final FriendListPresenter presenter;

    final boolean applyFlag;

    public VerifyFriendCallback(FriendListPresenter presenter, boolean applyFlag) {
        this.presenter = presenter;
        this.applyFlag = applyFlag;
    }

    @Override
    public void onVerifyResult(final int code, final ArrayList<UserResultInfo> results) {
        if (presenter.listener != null) {
            final int status = FriendRequestManager.findResultCode(presenter.userName, results);
            if (status == 0) {
                CoreManager2.getInstance().getPossibleFriendModule().markLocalFlag(presenter.userName, 1);
                // With applyFlag set, no listener callback fires on success; only the contact bits
                // are applied.
                if (applyFlag) {
                    CoreManager2.getInstance().getFriendModule().applyContactBits(
                            new FriendFlagBuilder(presenter.userName).setBit8(true));
                } else {
                    if (presenter.listener != null) {
                        presenter.listener.onAddSuccess(presenter.userName);
                    }
                }
            } else {
                // A status of -1 is replaced by the overall code; for example, status -1 with code
                // 5 reports 5, while status 3 reports 3.
                int err = status != -1 ? status : code;
                presenter.listener.onAddError(err, "");
            }

        }
    }
}
