/*
 * Feeds the group screen from the group manager. loadData registers for group updates, which reach
 * the view only as a change signal, and loadGroups rebuilds the filtered list for it. filterGroups
 * narrows a list the view already holds by a case-insensitive substring of the group nickname.
 * loadAvatar hands image loading to AvatarUtils.
 */
package com.syvitia.android.linkmessenger.ui.contacts.presenter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.contacts.view.GroupView;
import com.syvitia.android.linkmessenger.utils.AvatarUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter for the group list; only groups passing GroupSettingUtil.isBit1024Set reach the view.
 */
public final class GroupPresenter extends BasePresenter implements GroupView {
	/**
	 * Null-checked before each push.
	 */
	GroupView.Callback view;

	public GroupPresenter(GroupView.Callback callback) {
		view = callback;
	}

	@Override
	public final void loadData() {
		super.loadData();
		// Only a change signal reaches the view from this update; the list it shows is the one
		// built in loadGroups.
		bindModule(CoreManager2.getInstance().getGroupManager(), new com.syvitia.im.core.callback.group.GroupListener() {
			@Override
			public final void onGroupInfosUpdated(ArrayList<GroupInfo> infos) {
				if (view != null) {
					view.onGroupsChanged();
				}
			}

			@Override
			public final void onGroupMembersSynced() {}
		});
	}

	@Override
	public final void loadGroups() {
		// Nothing is read from the group manager while no view is attached.
		if (view != null) {
			List<GroupInfo> groups = new ArrayList<>();
			Iterable<GroupInfo> allGroups = CoreManager2.getInstance().getGroupManager().getGroupList();

			for (GroupInfo groupInfo : allGroups) {
				if (GroupSettingUtil.isBit1024Set(groupInfo)) {
					groups.add(groupInfo);
				}
			}

			view.onGroupsLoaded(groups);
		}
	}

	@Override
	public final void loadAvatar(ImageView ivHead, long bigVer, long smallVer) {
		AvatarUtils.loadAvatar(ivHead, bigVer, smallVer, new AvatarUtils.AvatarCallback() {
		});
	}

	@Override
	public final void filterGroups(List<GroupInfo> groupList, String filter) {
		if (TextUtils.isEmpty(filter)
				&& view != null
				&& !groupList.isEmpty()) {
			view.onGroupsFiltered(groupList);
		}

		List<GroupInfo> filtered = new ArrayList<>();
		Iterator iterator = groupList.iterator();

		while (iterator.hasNext()) {
			GroupInfo groupInfo = (GroupInfo) iterator.next();
			// The match is a case-insensitive substring: filter "ab" keeps a group nicknamed "Lab
			// Team". filter must not be null, since toLowerCase is called on it.
			if (groupInfo.getGroupNickName().toLowerCase().contains(filter.toLowerCase())) {
				filtered.add(groupInfo);
			}
		}

		if (view != null) {
			view.onGroupsFiltered(filtered);
		}
	}
}
