/*
 * Lists discussion groups, each row with an avatar and a nickname that is highlighted against a
 * search keyword. Avatar loading is handed to the GroupView passed at construction, keyed by the
 * group id and the group's member max sequence, so the adapter holds no image state of its own.
 * Items come straight from the caller's list, and the position is used as the item id.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.contacts.contract.GroupView;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.ViewFinder;
import com.syvitia.im.core.dao.model.GroupInfo;

import java.util.List;

public final class DiscussListAdapter extends BaseAdapter {
	private Context context;
	private List<GroupInfo> list;
	/**
	 * The caller sets this before refreshing the list, and each bind passes its current value to
	 * buildHighlightedName.
	 */
	public String keyword;

	private GroupView avatarLoader;

	public DiscussListAdapter(final Context context, final List<GroupInfo> list, final GroupView loader) {
		this.context = context;
		this.list = list;
		this.avatarLoader = loader;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	private GroupInfo getGroup(final int index) {
		return list.get(index);
	}

	@Override
	public Object getItem(final int position) {
		return getGroup(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_discuss, null);
		}

		GroupInfo info = getGroup(position);

		ImageView ivDiscuss = (ImageView) ViewFinder.findViewCached(convertView, R.id.iv_discuss);
		TextView tvName = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_name);

		// The loader is called on every bind, recycled views included, so the image view is always
		// pointed at the current group.
		avatarLoader.loadAvatar(ivDiscuss, info.getGroupId(), info.getMemberMaxSeq());

		tvName.setText(MentionTextUtils.buildHighlightedName(context, info.getGroupNickName(), keyword, false));

		return convertView;
	}

}
