/*
 * Lays out discussion-group members as avatar tiles, where the last two positions are action
 * tiles: the final item is a delete tile and the one before it is an add tile. The inherited item
 * list must therefore end with two entries that stand for these tiles. Every earlier entry is
 * drawn as a member with its bracket-stripped nickname. The caller toggles isDeleteMode to add a
 * delete badge to the member tiles.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.PhoneFriendParcelable;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

public final class DiscussMemberAdapter extends BaseDataAdapter<PhoneFriendParcelable> {

    /**删除模式*/
    public boolean isDeleteMode = false;
    
    public DiscussMemberAdapter(final Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder stored in the view tag avoids repeated findViewById calls when a row is
        // recycled.
        DiscussMemberHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_discuss_group_member_avatar, null);
            holder = new DiscussMemberHolder();
            holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.del_icon_btn);
            holder.addView = convertView.findViewById(R.id.v_last_add);
            holder.delView = convertView.findViewById(R.id.v_last_del);
            holder.nameView = (OfficeTextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (DiscussMemberHolder) convertView.getTag();
        }

        final PhoneFriendParcelable info = getItem(position);
        
        // Tile roles are counted from the end. With 5 items, position 4 is the delete tile,
        // position 3 the add tile, position 2 the third-from-last member, and positions 0 and 1
        // ordinary members.
        if (items.size() - 1 == position) {
            //最后一个按钮: 删除按钮
            holder.avatarView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.GONE);
            holder.delView.setVisibility(View.VISIBLE);
            holder.nameView.setText("");
        } else if (items.size() - 2 == position) {
            //添加按钮
            holder.avatarView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
            holder.delView.setVisibility(View.GONE);
            holder.nameView.setText("");
        } else if (items.size() - 3 == position){
            //倒数第三项
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            holder.delView.setVisibility(View.GONE);
            holder.nameView.setText(ContactNameUtil.stripBrackets(info.nickName));
            
            // contactType 为 2 时显示默认头像
            if(info.contactType==2){
                // Requests the default avatar with sex -1, no URL and userName as the key; the
                // other branch passes sex 1 and the small image URL.
                holder.avatarView.loadAvatar(info.userName, -1, null);
            }else {
                holder.avatarView.loadAvatar(info.userName, 1, info.pcSmallImgUrl);
            }
        }else{
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            holder.delView.setVisibility(View.GONE);
            holder.nameView.setText(ContactNameUtil.stripBrackets(info.nickName));
            
            // contactType 为 2 时显示默认头像
            if(info.contactType==2){
                // In this branch the default avatar is keyed by nickName.
                holder.avatarView.loadAvatar(info.nickName, -1, null);
            }else {
                holder.avatarView.loadAvatar(info.userName, 1, info.pcSmallImgUrl);
            }            
        }
        
        // The badge is set on every bind in both modes, so a recycled tile never keeps an old
        // state. The last three positions never show a badge, even in delete mode.
        if (isDeleteMode) {
            if (items.size() - 1 == position || items.size() - 2 == position || items.size() - 3 == position) {
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Per-row view cache that is stored in the convert view's tag.
     */
    private final class DiscussMemberHolder {
        public AvatarImageView avatarView;
        public ImageView deleteButton;
        public View delView;
        public View addView;
        public TextView nameView;
    }
}
