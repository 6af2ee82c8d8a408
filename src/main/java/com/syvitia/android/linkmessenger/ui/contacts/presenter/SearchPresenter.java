/*
 * Searches friends and groups by keyword and hands the view one combined list of SearchBean rows.
 * search filters the cached friends through ContactUtils.filterFriends. It keeps groups whose
 * nickname contains the keyword, ignoring case, and that pass GroupSettingUtil.isBit1024Set, then
 * puts friend rows before group rows. searchFriends does the friend part alone, over a list the
 * caller passes in. The static helpers read the friend manager's cache directly.
 */
package com.syvitia.android.linkmessenger.ui.contacts.presenter;

import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.contacts.view.SearchView;
import com.syvitia.android.linkmessenger.utils.ContactUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.GroupManager;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;

import java.util.ArrayList;
import java.util.List;

public final class SearchPresenter extends BasePresenter implements SearchView {
	/**
	 * Null-checked before each push.
	 */
	public SearchView.Callback view;

	public SearchPresenter(SearchView.Callback callback) {
		view = callback;
	}

	@Override
	public final void loadData() {
		// Only contact reloads are relayed to the view.
		bindModule(CoreManager2.getInstance().getFriendManager(), new com.syvitia.im.core.callback.contact.ContactCallback() {
			@Override
			public final void onContactsReloaded() {
				if (view != null) {
					view.onLoadFailed();
				}
			}
		});
	}

	public final void search(String keyword) {
		List<Friend> friends = ContactUtils.filterFriends(CoreManager2.getInstance().getFriendManager().getCachedFriends(), null, keyword);
		GroupManager groupMgr = CoreManager2.getInstance().getGroupManager();
		List<GroupInfo> groups = new ArrayList<>();
		// A copy taken under the cache's lock, so a reload on another thread cannot change it here.
		for (GroupInfo groupInfo : groupMgr.getGroupList()) {
			// keyword must not be null, since toLowerCase is called on it.
			if (groupInfo.getGroupNickName().toLowerCase().contains(keyword.toLowerCase())
					&& GroupSettingUtil.isBit1024Set(groupInfo)) {
				groups.add(groupInfo);
			}
		}

		List<SearchBean> resultBeans = new ArrayList<>();
		for (int i = 0; i < friends.size(); i++) {
			Friend friend = friends.get(i);
			SearchBean bean = new SearchBean(friend);
			// isFirstPosition marks the first row of each section. With two friends and two groups
			// the flags run true, false, true, false.
			bean.isFirstPosition = i == 0;
			resultBeans.add(bean);
		}

		for (int i = 0; i < groups.size(); i++) {
			GroupInfo groupInfo = groups.get(i);
			SearchBean bean = new SearchBean(groupInfo);
			bean.isFirstPosition = i == 0;
			resultBeans.add(bean);
		}

		if (view != null) {
			view.onSearchResults(resultBeans);
		}
	}

	/**
	 * Builds rows the same way as search, over the caller's list and without groups.
	 */
	public final void searchFriends(String keyword, List<Friend> list) {
		List<Friend> filtered = ContactUtils.filterFriends(list, null, keyword);
		List<SearchBean> resultBeans = new ArrayList<>();
		for (int i = 0; i < filtered.size(); i++) {
			Friend friend = filtered.get(i);
			SearchBean searchBean = new SearchBean(friend);
			searchBean.isFirstPosition = i == 0;
			resultBeans.add(searchBean);
		}

		if (view != null) {
			view.onSearchResults(resultBeans);
		}
	}

	/**
	 * Static, so it reads the friend manager's cache without needing a presenter instance.
	 */
	public static Friend findFriend(String userName) {
		return CoreManager2.getInstance().getFriendManager().getCachedFriend(userName);
	}

	public static ArrayList<Friend> getFriends() {
		return CoreManager2.getInstance().getFriendManager().getCachedFriends();
	}
}
