/*
 * Shows members as avatar tiles with names, and draws a placeholder view instead for any entry
 * whose nickname is empty. Rows reuse a holder kept in the view tag.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.im.core.dao.model.Friend;

public final class FtofMemberAdapter extends BaseDataAdapter<Friend> {

    public FtofMemberAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	FtofMemberHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ftof_discuss_group_member, null);
            holder = new FtofMemberHolder();
            holder.avatarView = (AvatarImageView) convertView
                    .findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.nullView = (TextView) convertView.findViewById(R.id.null_tv);
            convertView.setTag(holder);
        } else {
            holder = (FtofMemberHolder) convertView.getTag();
        }

        final Friend info = getItem(position);
        // getNickName() must not return null here, because equals is called on its result. An
        // empty name marks a placeholder slot.
        if(info.getNickName().equals("")){
        	holder.nullView.setVisibility(View.VISIBLE);
        	holder.avatarView.setVisibility(View.GONE);
        	holder.nameView.setVisibility(View.GONE);
		}else{
			// Both branches set all three visibilities, so a recycled tile that switches between
			// placeholder and member is drawn correctly.
			holder.nameView.setText(info.getNickName());
			holder.avatarView.loadAvatar(info.getUserName(), 1, info.getPcSmallImgUrl());
			holder.nullView.setVisibility(View.GONE);
        	holder.nameView.setVisibility(View.VISIBLE);
        	holder.avatarView.setVisibility(View.VISIBLE);
		}
        
        return convertView;
    }

    private final class FtofMemberHolder {
        public AvatarImageView avatarView;
        public TextView nameView;
        public TextView nullView;
    }

}
