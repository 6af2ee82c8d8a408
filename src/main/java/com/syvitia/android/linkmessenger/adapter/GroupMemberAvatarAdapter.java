/*
 * Draws a row of member avatars from memberList using each member's sex and small image URL, with
 * no names. memberList is a public field that the caller fills after construction.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.utils.ViewFinder;
import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.Collections;
import java.util.List;

public final class GroupMemberAvatarAdapter extends BaseAdapter {
	private Context context;
	public List<GroupMemberInfo> memberList;

	public GroupMemberAvatarAdapter(final Context context,
			final List<GroupMemberInfo> phoneFriends) {
		this.context = context;

		// memberList starts as an immutable empty list, so nothing is shown until another list is
		// assigned. Adding items to this list would throw UnsupportedOperationException.
		this.memberList = Collections.emptyList();

	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(final int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Every item reports the id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_chat_horizontl_list, null);
		}

		AvatarImageView imgHead = (AvatarImageView) ViewFinder.findViewCached(convertView, R.id.img_head);

		// A null name is passed, so the avatar depends only on sex and URL.
		imgHead.loadAvatar(null, memberList.get(position).getSex(), memberList.get(position).getPcSmallImgUrl());

		return convertView;
	}

}
