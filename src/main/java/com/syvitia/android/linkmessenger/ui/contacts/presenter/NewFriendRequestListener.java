/*
 * Carries the result of a reply started in NewFriendPresenter.replyRequest back to that
 * presenter's view.
 */
package com.syvitia.android.linkmessenger.ui.contacts.presenter;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.im.core.listener.contact.VerifyListener;
import com.syvitia.im.core.module.contact.FriendRequestManager;

import java.util.ArrayList;

final class NewFriendRequestListener implements VerifyListener {
	final NewFriendPresenter presenter;

	NewFriendRequestListener(NewFriendPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void onVerifyResult(int err, ArrayList<UserResultInfo> users) {
		if (presenter.view != null) {
			// An err of 0 means success, and only the names that
			// FriendRequestManager.getSuccessUserNames extracts from users are reported.
			if (err == 0) {
				presenter.view.onRequestSent(FriendRequestManager.getSuccessUserNames(users));
			} else {
				presenter.view.onRequestError(err, null);
				// On -11 the error is shown and the lists are also reloaded from storage through
				// loadNewFriends.
				if (err == -11) {
					presenter.loadNewFriends();
				}
			}
		}
	}
}
