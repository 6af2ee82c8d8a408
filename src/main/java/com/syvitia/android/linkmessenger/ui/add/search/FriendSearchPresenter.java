/*
 * Forwards contact-module events and user-search results for a friend search screen to a
 * FriendSearchListener. loadData binds a FriendActionListener to the contact module, which passes
 * loaded friend lists and friend-delete errors on to the listener. The two nested
 * UserSearchCallback classes read the presenter's userName and listener. AddFriendSearchCallback
 * turns a search result into a star-flag update, a not-registered notice or a failure code, while
 * ContactMatchCallback reports matched user names or the search error.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.storage.contact.UserSearchCallback;
import com.syvitia.im.core.module.contact.ContactVerifyManager;
import com.syvitia.im.core.module.contact.FriendFlags;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RequestFriend;

import java.util.ArrayList;
import java.util.List;

public final class FriendSearchPresenter extends BasePresenter {
	public RequestFriend requestFriend;
	/**
	 * Name that AddFriendSearchCallback checks the search results against and then stars or
	 * reports, so it must be set before that callback's result arrives.
	 */
	public String userName;

	/**
	 * May be null; every callback here checks it first, so results arriving after it is cleared
	 * are dropped.
	 */
	FriendSearchListener listener;

	public FriendSearchPresenter(FriendSearchListener listener) {
		this.listener = listener;
	}

	@Override
	public final void loadData() {
		bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {
			@Override
			public void onFriendListLoaded(final ArrayList<Friend> friends) {
				if (listener != null) {
					listener.onFriendsLoaded(friends);
				}
			}

			@Override
			public void onFriendDelete(final int errCode, final String errMsg) {
				if (listener != null) {
					listener.onFriendsLoadFailed(errCode, errMsg);
				}
			}
		});
	}

	public interface FriendSearchListener {
		void onFriendsLoaded(ArrayList<Friend> friends);

		void onFriendsLoadFailed(int errCode, String errMsg);

		void onContactSearchFailed(int errCode, String errMsg);

		void onContactsMatched(List<String> list);

		void onAddFriendFailed(int errCode, String errMsg);

		void onUserNotRegistered(String userName);
	}

	public static final class AddFriendSearchCallback implements UserSearchCallback {
		final FriendSearchPresenter presenter;
		/**
		 * True makes a successful match set the star flag; false reports the user as not
		 * registered instead.
		 */
		final boolean setStar;

		public AddFriendSearchCallback(FriendSearchPresenter presenter, boolean setStar) {
			this.presenter = presenter;
			this.setStar = setStar;
		}

		@Override
		public final void onUserSearchResult(final int errCode, final ArrayList<UserResultInfo> userList) {
			if (presenter.listener != null) {
				// A result code of 0 leads to the star update or the not-registered notice; -1
				// becomes the search's own errCode; any other value is passed on unchanged with an
				// empty message.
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

	public static final class ContactMatchCallback implements UserSearchCallback {
		final FriendSearchPresenter presenter;

		public ContactMatchCallback(FriendSearchPresenter presenter) {
			this.presenter = presenter;
		}

		@Override
		public final void onUserSearchResult(final int errCode, final ArrayList<UserResultInfo> userList) {
			if (presenter.listener != null) {
				// On errCode 0 the user names that findResultCode-style filtering accepts are
				// delivered; otherwise the error code is reported with a null message.
				if (errCode == 0) {
					presenter.listener.onContactsMatched(ContactVerifyManager.getSuccessUserNames(userList));
				} else {
					presenter.listener.onContactSearchFailed(errCode, null);
				}
			}
		}
	}
}
