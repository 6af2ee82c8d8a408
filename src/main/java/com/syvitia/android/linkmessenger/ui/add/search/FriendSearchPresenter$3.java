package com.syvitia.android.linkmessenger.ui.add.search;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.im.core.storage.contact.UserSearchCallback;
import com.syvitia.im.core.module.contact.ContactVerifyManager;

import java.util.ArrayList;

public final class FriendSearchPresenter$3 implements UserSearchCallback {
	final FriendSearchPresenter presenter;

	public FriendSearchPresenter$3(FriendSearchPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void onUserSearchResult(final int errCode, final ArrayList<UserResultInfo> userList) {
		// Only errCode 0 reports matched names; any other code reports failure with a null
		// message.
		if (presenter.listener != null) {
			if (errCode == 0) {
				presenter.listener.onContactsMatched(ContactVerifyManager.getSuccessUserNames(userList));
			} else {
				presenter.listener.onContactSearchFailed(errCode, null);
			}
		}
	}
}
