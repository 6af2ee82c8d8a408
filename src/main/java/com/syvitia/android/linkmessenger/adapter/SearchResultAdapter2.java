/*
 * Shows a flat list of local search results in which each SearchBean carries either a friend or a
 * group. Each row gets a section title when the bean is the first of its section, an avatar, and a
 * name with keyword matches highlighted. setData replaces the rows and refreshes the list; keyword
 * is read each time a row is drawn.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.utils.AvatarLoader;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public final class SearchResultAdapter2 extends BaseAdapter {

    private List<SearchBean> list;
    private Context          mContext;
    private LayoutInflater   inflater;
    /**
     * Read on every bind, so setting it before setData or notifyDataSetChanged keeps the
     * highlighting in step with the results.
     */
    public  String           keyword;

    private static final class ViewHolder {
        public TextView filteredText;
        public AvatarImageView avatar;
        public TextView titleText;
        public TextView nameText;
    }

    public SearchResultAdapter2(Context mContext) {
        super();
        this.mContext = mContext;
        this.list = new ArrayList<SearchBean>();
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public SearchBean getItemAt(int position) {
        return list.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.search_local_lst_item, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            holder.filteredText = (TextView) convertView.findViewById(R.id.txt_filtered_string);
            holder.avatar = (AvatarImageView) convertView.findViewById(R.id.img_avatar);
            convertView.setTag(holder);
        }
        // The filtered-string view is hidden in every row.
        holder.filteredText.setVisibility(View.GONE);
        SearchBean param = getItemAt(position);
        // Only beans marked isFirstPosition show the section title, so each section's header
        // appears once above its first row.
        if (param.isFirstPosition) {
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        Friend friend = param.friend;
        GroupInfo groupInfo = param.groupInfo;
        String name = null;
        // A friend takes precedence over groupInfo when both are set. When neither is set, name
        // stays null and the title and name views are not updated.
        if (friend != null) {
            holder.titleText.setText(R.string.tab_contact);
            name = ContactNameUtil.getFriendDisplayName(friend);
            holder.avatar.loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());
        } else if (groupInfo != null) {
            holder.titleText.setText(R.string.contact_txt_group_title_discussion);
            name = groupInfo.getGroupNickName();
            AvatarLoader.loadAvatar(holder.avatar, groupInfo.getGroupId(), groupInfo.getMemberMaxSeq());
        }
        // An empty name leaves nameText as it was; otherwise the name is highlighted against
        // keyword by MentionTextUtils.
        if (!TextUtils.isEmpty(name)) {
            holder.nameText.setText(MentionTextUtils.buildHighlightedName(mContext, name, keyword, false));
        }

        return convertView;
    }

    public void setData(List<SearchBean> list) {
        // The rows are copied into the adapter's own list, so later changes to the caller's list
        // are not shown; a null argument throws from addAll.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

}
