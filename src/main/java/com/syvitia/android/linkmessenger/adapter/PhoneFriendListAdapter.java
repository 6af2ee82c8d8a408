/*
 * Draws a horizontal strip of avatar images for a list of phone friends, one image per entry and
 * no names.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.PhoneFriendParcelable;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.utils.ViewFinder;

import java.util.Collections;
import java.util.List;

public final class PhoneFriendListAdapter extends BaseAdapter {
	private Context context;
	public List<PhoneFriendParcelable> phoneFriends;

	public PhoneFriendListAdapter(final Context context,
			final List<PhoneFriendParcelable> phoneFriends) {
		this.context = context;
		this.phoneFriends = phoneFriends;
		// A null or empty input is replaced by an immutable empty list, so getCount returns 0
		// instead of failing on null.
		if (this.phoneFriends == null || this.phoneFriends.size() <= 0) {
			this.phoneFriends = Collections.emptyList();
		}
	}
	
	@Override
	public int getCount() {
		return phoneFriends.size();
	}

	@Override
	public Object getItem(final int position) {
		return phoneFriends.get(position);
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
		
		final PhoneFriendParcelable friend = phoneFriends.get(position);

		AvatarImageView imgHead = (AvatarImageView) ViewFinder.findViewCached(convertView, R.id.img_head);

		// Both branches pass a null name. The default avatar is requested with sex -1 and no URL,
		// while other friends use their own sex and small image URL.
		if (friend.contactType==2){
			// contactType 为 2 时装载默认头像
			imgHead.loadAvatar(null, -1, null);
		}else{
			imgHead.loadAvatar(null,friend.sex,friend.pcSmallImgUrl);
		}

		return convertView;
	}
	
}
