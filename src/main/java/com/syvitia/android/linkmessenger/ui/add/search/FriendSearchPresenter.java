package com.syvitia.android.linkmessenger.ui.add.search;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RequestFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * Search callbacks read userName and listener from this object when the result arrives, so
 * userName must still hold the searched name at that point.
 */
public final class FriendSearchPresenter extends BasePresenter {
	public RequestFriend requestFriend;
	public String userName;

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

			// A delete failure from the friend module reaches the listener as a load failure.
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
}
