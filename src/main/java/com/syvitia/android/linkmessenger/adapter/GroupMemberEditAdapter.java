/*
 * Lays out group members as editable avatar tiles, followed by one or two action tiles at the end
 * of the inherited item list. showDelete, fixed at construction, sets the layout: when it is true
 * the last item is a delete tile and the one before it an add tile; when it is false only the last
 * item is an add tile. Member tiles compare each user name with the public account field, so the
 * signed-in user's own tile uses the account's avatar and nickname. isDeleteMode adds delete
 * badges to members other than the group owner.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;

import java.util.ArrayList;

public final class GroupMemberEditAdapter extends BaseDataAdapter<GroupMemberInfo> {

    /**
     * Must be assigned before the first getView, because member tiles call account.getUserName().
     */
    public AccountInfo account;
    private GroupInfo groupInfo;
	/**删除模式*/
	public boolean isDeleteMode = false;
	private boolean showDelete;
    
    public GroupMemberEditAdapter(final Context mContext, GroupInfo groupInfo, boolean showDelete) {
        super(mContext);
        this.groupInfo = groupInfo;
        this.showDelete = showDelete;
    }

    /**
     * Copies the inherited items in order into a new list and skips null entries; the adapter's
     * own list is not changed.
     */
    public ArrayList<GroupMemberInfo> getMembers() {
        ArrayList<GroupMemberInfo> arrayList = new ArrayList<GroupMemberInfo>();
        GroupMemberInfo info;
        for (int i = 0, nCount = getCount(); i < nCount; i++) {
            info = getItem(i);
            if (info != null) {
                arrayList.add(info);
            }
        }
        return arrayList;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	GroupMemberEditHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_discuss_group_member_avatar, null);
            holder = new GroupMemberEditHolder();
            holder.avatarView = (AvatarImageView) convertView
                    .findViewById(R.id.iv_avatar);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.del_icon_btn);
            holder.addView = convertView.findViewById(R.id.v_last_add);
            holder.delView = convertView.findViewById(R.id.v_last_del);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (GroupMemberEditHolder) convertView.getTag();
        }

        final GroupMemberInfo info = getItem(position);
        
        if(showDelete){
            // For example, with 6 items, position 5 is the delete tile, position 4 the add tile,
            // and positions 0 to 3 are members.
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
            } else {
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.GONE);
                holder.delView.setVisibility(View.GONE);
                
                // The current account's own entry takes its avatar URL and nickname from account
                // rather than from the member record.
                if(account.getUserName().equals(info.getUserName())){
                    holder.avatarView.loadAvatar(info.getUserName(), 1, account.getPcSmallHeadImgUrl());
                    holder.nameView.setText(ContactNameUtil.stripBrackets(account.getNickName()));                    
                }else {
                    holder.avatarView.loadAvatar(info.getUserName(), 1, GroupSettingUtil.getMemberAvatarUrl(info));
                    holder.nameView.setText(ContactNameUtil.stripBrackets(GroupSettingUtil.getMemberDisplayName(info)));
                }
            }
        }else{
            // Without a delete tile, only the final position is the add tile, so with 6 items
            // positions 0 to 4 are members.
            if (items.size() - 1 == position) {
                holder.avatarView.setVisibility(View.GONE);
                holder.addView.setVisibility(View.VISIBLE);
                holder.delView.setVisibility(View.GONE);

                holder.nameView.setText("");
            } else {
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.GONE);
                holder.delView.setVisibility(View.GONE);
                
                if(account.getUserName().equals(info.getUserName())){
                    holder.avatarView.loadAvatar(info.getUserName(), 1, account.getPcSmallHeadImgUrl());
                    holder.nameView.setText(ContactNameUtil.stripBrackets(account.getNickName()));                    
                }else {
                    holder.avatarView.loadAvatar(info.getUserName(), 1, GroupSettingUtil.getMemberAvatarUrl(info));
                    holder.nameView.setText(ContactNameUtil.stripBrackets(GroupSettingUtil.getMemberDisplayName(info)));
                }
            }
        }
        
		if (isDeleteMode) {
			// The last two positions are excluded whatever showDelete is, so when showDelete is
			// false the member just before the add tile also shows no badge.
			if (items.size() - 1 != position && items.size() - 2 != position) {
	            // getPcChatRoomOwner() must not be null here. The owner's own tile never gets a
	            // badge.
	            if (!groupInfo.getPcChatRoomOwner().equals(info.getUserName())){
	                holder.deleteButton.setVisibility(View.VISIBLE);
	            } else {
	                holder.deleteButton.setVisibility(View.GONE);
	            }
			}else{
				holder.deleteButton.setVisibility(View.GONE);
			}
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
        return convertView;
    }

    /**
     * Per-row view cache that is stored in the convert view's tag.
     */
    private final class GroupMemberEditHolder {
        public AvatarImageView avatarView;
        public ImageView deleteButton;
        public View delView;
        public View addView;
        public TextView nameView;
    }

}
