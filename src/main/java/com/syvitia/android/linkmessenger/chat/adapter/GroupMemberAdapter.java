/*
 * Backs the @-mention member list. setMembers copies the given members into dataList, and getView
 * draws each one with its avatar and display name, colouring the first case-insensitive match of
 * keyWord. keyWord is read only while a row is drawn, so after changing it the caller has to call
 * notifyDataSetChanged for the rows to update.
 */
package com.syvitia.android.linkmessenger.chat.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The members offered when a name is mentioned with @ in a group chat. The part of a name that
 * matches keyWord is highlighted.
 */
public final class GroupMemberAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Public and owned by the adapter; direct changes show only after notifyDataSetChanged.
     */
    public final List<GroupMemberInfo> dataList = new ArrayList<>();
    public String keyWord;

    public GroupMemberAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter; null
     * gives an empty list.
     */
    public final void setMembers(List<GroupMemberInfo> members) {
        dataList.clear();
        if (members != null) {
            dataList.addAll(members);
        }
        notifyDataSetChanged();
    }

    public final GroupMemberInfo getMember(int position) {
        return dataList.get(position);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_at_group_member, parent, false);
        }
        GroupMemberInfo member = getMember(position);
        AvatarImageView avatar = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
        // A null sex is passed as 0.
        avatar.loadAvatar(member.getUserName(), member.getSex() == null ? 0 : member.getSex(),
                GroupSettingUtil.getMemberAvatarUrl(member));
        String name = GroupSettingUtil.getMemberDisplayName(member);
        // The member's user name is used when no display name is resolved.
        if (name == null) {
            name = member.getUserName();
        }
        // Both sides are lower-cased and only the first match is coloured: name "Anna Bannon" with
        // keyWord "AN" gives start 0, so only "An" at 0..2 is coloured. No match, or an empty
        // keyWord, gives -1 and plain text.
        int start = TextUtils.isEmpty(keyWord) ? -1 : name.toLowerCase().indexOf(keyWord.toLowerCase());
        if (start >= 0) {
            SpannableString text = new SpannableString(name);
            // The span ends at start plus the keyword's length, which relies on lower-casing
            // keeping the name's length.
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.contact_search_key)),
                    start, start + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameText.setText(text);
        } else {
            nameText.setText(name);
        }
        return convertView;
    }
}
