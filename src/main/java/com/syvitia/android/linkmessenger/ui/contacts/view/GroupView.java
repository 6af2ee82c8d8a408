/*
 * Sets the contract for the group screen, which extends both Presenter and the contract package's
 * GroupView. loadGroups and filterGroups answer through the nested Callback, while onGroupsChanged
 * carries no data.
 */
package com.syvitia.android.linkmessenger.ui.contacts.view;

import android.widget.ImageView;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.GroupInfo;

import java.util.List;

public interface GroupView extends Presenter, com.syvitia.android.linkmessenger.ui.contacts.contract.GroupView {
	interface Callback {
		void onGroupsLoaded(List<GroupInfo> list);

		void onGroupsChanged();

		void onGroupsFiltered(List<GroupInfo> list);
	}

	void loadGroups();
	void loadAvatar(ImageView ivHead, long bigVer, long smallVer);
	void filterGroups(List<GroupInfo> groupInfos, String filter);
}
