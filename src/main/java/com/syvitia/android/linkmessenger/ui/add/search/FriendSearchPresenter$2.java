package com.syvitia.android.linkmessenger.ui.add.search;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.contact.UserSearchCallback;
import com.syvitia.im.core.module.contact.ContactVerifyManager;
import com.syvitia.im.core.module.contact.FriendFlags;

import java.util.ArrayList;

/**
 * retCode 0 either sets the star flag on userName or calls onUserNotRegistered, depending on
 * setStar; any other code is reported as an add failure.
 */
public final class FriendSearchPresenter$2 implements UserSearchCallback {
	final FriendSearchPresenter presenter;
	final boolean setStar;

	public FriendSearchPresenter$2(FriendSearchPresenter presenter, boolean setStar) {
		this.presenter = presenter;
		this.setStar = setStar;
	}

	@Override
	public final void onUserSearchResult(final int errCode, final ArrayList<UserResultInfo> userList) {
		// With no listener the whole result is dropped, including the star update.
		if (presenter.listener != null) {
			int retCode = ContactVerifyManager.findResultCode(presenter.userName, userList);
			if (retCode == 0) {
				if (setStar) {
					ImCoreProvider.getInstance().getContactModule().applyContactBits(new FriendFlags(presenter.userName).setStarFlag(true));
				} else if (presenter.listener != null) {
					presenter.listener.onUserNotRegistered(presenter.userName);
				}
			} else {
				// -1 falls back to the error code of the search itself
				if (retCode == -1) {
					retCode = errCode;
				}
				presenter.listener.onAddFriendFailed(retCode, "");
			}
		}
	}
}
