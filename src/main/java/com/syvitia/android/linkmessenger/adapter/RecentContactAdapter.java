/*
 * Lists recent contacts, each with an avatar and a name. Entries whose user name is a group id
 * load a group avatar from the id and bit value, and show the member count from getBitMask in
 * parentheses. Other entries load a personal avatar and clear the count.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.android.linkmessenger.utils.AvatarUtils;

public final class RecentContactAdapter extends BaseDataAdapter<Friend> {
    final class RecentItemHolder {
        OfficeTextView nameTxt;
        AvatarImageView avatarIv;
        TextView countTxt;
    }
    
    /**
     * Both values are read once from dimension resources as pixels. They set how much right
     * padding the name needs to leave room for the member count.
     */
    private float memberCountRightMargin;
    private float memberCountCumulation;
    
    public RecentContactAdapter(Context context) {
        super(context);
        memberCountRightMargin = context.getResources().getDimension(R.dimen.recentcontent_membercount_right);
        memberCountCumulation = context.getResources().getDimension(R.dimen.recentcontent_membercount_cumulation);
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentItemHolder holder;
        if (convertView == null) {
            holder = new RecentItemHolder();
            convertView = inflater.inflate(R.layout.item_recent_contact, null);
            holder.avatarIv = (AvatarImageView)convertView.findViewById(R.id.iv_avatar);
            holder.nameTxt = (OfficeTextView)convertView.findViewById(R.id.name_txt);
            holder.countTxt = (TextView)convertView.findViewById(R.id.count_txt);
            
            convertView.setTag(holder);
        } else {
            holder = (RecentItemHolder)convertView.getTag();
        }

        Friend friend = getItem(position);

        // CoreManager is initialised before ChatUpdateModule.isGroupId is used. The same call is
        // repeated before the second check below.
        CoreManager.getInstance().ensureInit();
        if (ChatUpdateModule.isGroupId(friend.getUserName())) {
            AvatarUtils.loadAvatar(holder.avatarIv, friend.get_id(), friend.getBitVal());
        }else{
            holder.avatarIv.loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());
        }
        holder.nameTxt.setTextValue(friend);
  
        CoreManager.getInstance().ensureInit();
        if (ChatUpdateModule.isGroupId(friend.getUserName())) {
            // The right padding grows by one step for each digit past the first. With 125 members
            // the count has 3 digits, so the padding is the base margin plus 2 times
            // memberCountCumulation.
            float marginRight = memberCountRightMargin;
            String memberCount = String.valueOf(friend.getBitMask());
            marginRight += (memberCount.length()-1)*memberCountCumulation;
            holder.nameTxt.setPadding(0, 0, (int)marginRight, 0);
            holder.countTxt.setText("("+memberCount+")");

            // When setTextValue left the name empty, a generic group-chat name is shown instead.
            if (holder.nameTxt.length() == 0) {
                holder.nameTxt.setText(mContext.getString(R.string.groupchat_txt_name));
            }
        }else{
            // Recycled rows may carry group padding and a count, so both are reset for a single
            // contact.
            holder.nameTxt.setPadding(0, 0, 0, 0);
            holder.countTxt.setText("");
        }

        return convertView;
    }
}
