/*
 * Lists group members, each with an avatar and a shortened name. The name comes from
 * GroupSettingUtil's remark-or-nickname lookup, has its brackets removed, and is then passed to
 * EllipsizeUtils with the arguments 15 and 0. The avatar is keyed by the same name before the
 * brackets are stripped.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;

import java.util.ArrayList;

public final class GroupMemberAdapter2 extends BaseDataAdapter<GroupMemberInfo> {
    public ArrayList<Boolean> selections = new ArrayList<Boolean>();

    public GroupInfo groupInfo;

    public GroupMemberAdapter2(final Context context, GroupInfo groupInfo) {
        super(context);
        this.groupInfo = groupInfo;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupMemberHolder holder;
        // The static holder kept in the tag avoids repeated view lookups on recycled rows.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_discussion_group_member_list, null);
            holder = new GroupMemberHolder();

            holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.ct_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.ct_name);

            convertView.setTag(holder);
        } else {
            holder = (GroupMemberHolder) convertView.getTag();
        }

        final GroupMemberInfo info = getItem(position);
        holder.nameView.setText(EllipsizeUtils.buildDisplayText(mContext,
                ContactNameUtil.stripBrackets(GroupSettingUtil.getMemberRemarkOrNick(info)), 15, 0));

        // Sex is always passed as 1, and the image URL comes from getMemberAvatarUrl.
        holder.avatarView.loadAvatar(GroupSettingUtil.getMemberRemarkOrNick(info), 1, GroupSettingUtil.getMemberAvatarUrl(info));
        return convertView;
    }

    private static final class GroupMemberHolder {
        public AvatarImageView avatarView;
        public TextView nameView;
    }

}
