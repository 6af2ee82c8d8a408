/*
 * Passes a VerifyListener result on to a FriendListPresenter's listener. On code 0 it sends the
 * user names that FriendRequestManager extracts from the results to onIdsLoaded. Any other code
 * goes to onRequestError with a null message. Nothing happens when the presenter has no listener.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.im.core.listener.contact.VerifyListener;
import com.syvitia.im.core.module.contact.FriendRequestManager;

import java.util.ArrayList;

public final class AcceptFriendCallback implements VerifyListener {
    final  FriendListPresenter presenter;

    public AcceptFriendCallback(FriendListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onVerifyResult(final int code, final ArrayList<UserResultInfo> results) {
        if (presenter.listener != null) {
            if (code == 0) {
                presenter.listener.onIdsLoaded(FriendRequestManager.getSuccessUserNames(results));
            } else {
                presenter.listener.onRequestError(code, null);
            }
        }
    }
}
