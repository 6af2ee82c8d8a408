/*
 * Adapter that inflates one avatar cell per picked member and loads it through AvatarImageView
 * with the member's user name, sex and small image URL. memberList is public and read on every
 * call, so a caller can replace or edit it and then call notifyDataSetChanged to redraw.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.List;

/**
 * The avatars of the members picked so far, in a row.
 */
public final class SelectedMemberAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /** The picked members; null shows none. */
    public List<GroupMemberInfo> memberList;

    public SelectedMemberAdapter(Context context, List<GroupMemberInfo> members) {
        inflater = LayoutInflater.from(context);
        memberList = members;
    }

    @Override
    public int getCount() {
        return memberList == null ? 0 : memberList.size();
    }

    @Override
    public GroupMemberInfo getItem(int position) {
        // Called only for positions below getCount, so memberList is non-null here.
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and only its avatar is bound again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_chat_horizontl_list, parent, false);
        }
        GroupMemberInfo member = getItem(position);
        AvatarImageView avatar = (AvatarImageView) convertView.findViewById(R.id.img_head);
        // getSex gives an Integer that may be null; unboxing it directly would throw, so a null
        // sex is passed on as 0.
        Integer sex = member.getSex();
        avatar.loadAvatar(member.getUserName(), sex == null ? 0 : sex, member.getPcSmallImgUrl());
        return convertView;
    }
}
