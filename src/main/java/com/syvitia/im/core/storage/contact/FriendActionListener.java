/*
 * Abstract base with empty friend event handlers that subclasses override selectively, plus a
 * static helper that picks one Friend out of a list, such as the one passed to onFriendListLoaded.
 */
package com.syvitia.im.core.storage.contact;

import android.text.TextUtils;

import com.syvitia.im.core.api.model.response.FaceToFaceFriendResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.dao.model.Friend;

import java.util.ArrayList;

/**
 * Observer of friend data operations (acts on Friend beans)
 */
public abstract class FriendActionListener implements Callback {
	public void onFriendsLoaded() {
	}

	public void onFriendGet(String account, int type) {

	}

	public void onFriendNames(ArrayList<String> pinyin) {
	}

	public void onFriendQueryById(int seq, String account) {
	}

	public void onFriendListLoaded(final ArrayList<Friend> friend) {
	}

	public void onFriendDelete(int seq, String account) {
	}

	public void onFriendListUpdated(final ArrayList<Friend> friend) {
	}

	public void onFriendChanged(int type) {
	}

	public void onFriendAdded(int type, int seq, int acceptCount,
			Friend newFriend) {
	}

	public void onFriendRemark(int seq, String userName, String remark) {

	}

	public void onFriendBlock(String userName) {

	}

	public void onFaceToFaceFriend(int seq, String desc,
			FaceToFaceFriendResponse userName) {

	}

	public void onFriendRequestSent(String userName) {
	}

	public void onFriendSearch(ArrayList<Friend> friend) {
	}

	/**
	 * Returns the first friend in the list with the given user name, or null.
	 */
	public static Friend findFriendByName(String userName,
			ArrayList<Friend> list) {
		// TextUtils.isEmpty is true both for null and for a zero-length string, so either case
		// returns null without touching the list.
		if (!TextUtils.isEmpty(userName)) {
			if (null != list && list.size() > 0) {
				// Scans in list order and returns the first match, so when user names repeat the
				// earliest entry wins; because the call is userName.equals(friend.getUserName()),
				// a friend whose getUserName() is null simply does not match.
				for (Friend friend : list) {
					if (userName.equals(friend.getUserName())) {
						return friend;
					}
				}
			}
		}
		// Reached for an empty name, a null or empty list, or no match, so callers must handle a
		// null result.
		return null;
	}

}
