/*
 * Sets the contract for the new-friend screen. loadNewFriends answers later through
 * showNewFriends, with requests and hellos in separate lists, and replyRequest answers through
 * onRequestSent or onRequestError.
 */
package com.syvitia.android.linkmessenger.ui.contacts.view;

import com.syvitia.android.linkmessenger.model.NewFriendBean;
import com.syvitia.android.linkmessenger.ui.base.Presenter;

import java.util.List;

public interface NewFriendView extends Presenter {
	interface Callback {
		void showNewFriends(List<NewFriendBean> requestFriends, List<NewFriendBean> sayHellos);

		/**
		 * NewFriendRequestListener passes the core error code as code and null for msg.
		 */
		void onRequestError(int code, String msg);

		void onRequestSent(List<String> successUserNames);
	}

	void loadNewFriends();
	void replyRequest(String userName, String scene, int opcode);
	void deleteRequest(NewFriendBean bean);
}
