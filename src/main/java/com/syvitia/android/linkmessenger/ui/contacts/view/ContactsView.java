/*
 * Sets the contract between the contacts screen and its presenter: the methods are calls the
 * screen makes, and the nested Callback is how the presenter answers with results and events. Most
 * getters return their value directly, while loadFriends answers through
 * Callback.onFriendsChanged.
 */
package com.syvitia.android.linkmessenger.ui.contacts.view;

import android.app.Activity;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RequestFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ContactsView extends Presenter {
	/**
	 * ContactsPresenter relays friend-manager events to onUsersAdded and onLoadFailed, and the
	 * app-update finish event to onFriendsLoaded.
	 */
	interface Callback {
		void onFriendsChanged(List<Friend> list);

		void onFriendsLoaded();

		void onUsersAdded(String[] userNames);

		void onLoadFailed();
	}

	void loadFriends(String filter);
	void shareInvite(Activity activity);

	boolean canInvite();

	HashMap<String, String> getInviteCodes();

	AccountInfo getAccountInfo();
	long getFriendCount();
	long getNewFriendCount();
	long getSocialCount();
	long getUnreadCount();
	long getPendingCount();
	long getRecentCount();
	List<RequestFriend> getNewFriends();

	ArrayList<String> extractNames(List<Friend> list);
}
