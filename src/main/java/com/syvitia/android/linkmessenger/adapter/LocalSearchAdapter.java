/*
 * Lists local search hits, one SearchBean per row, with a section title over each group and the
 * matched name highlighted. setData replaces the whole list and refreshes; getView then fills a
 * recycled row from the bean at that position, using filterText for the highlight. Only group
 * member hits set a name, title and avatar, so a row for any other bean shows an empty name.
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
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索结果列表 adapter
 */
@SuppressLint("DefaultLocale")
public final class LocalSearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<SearchBean> list;
    /**
     * The query text that getView passes to the highlighter; the caller sets it before the list is
     * redrawn.
     */
    public String filterText;
    private LayoutInflater layoutInflater;

    public LocalSearchAdapter(Context context) {
        super();
        mContext = context;
        list = new ArrayList<>();
        layoutInflater = LayoutInflater.from(mContext);
    }


    /**
     * The list passed in must not be null, since addAll would throw.
     */
    public final void setData(List<SearchBean> info) {
        list.clear();
        list.addAll(info);
        this.notifyDataSetChanged();

    }

    @Override
    public final int getCount() {
        return list.size();
    }

    @Override
    public final Object getItem(int position) {
        return getSearchBean(position);
    }

    private SearchBean getSearchBean(int position) {
        return list.get(position);
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        String name = null;

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.search_local_lst_item, null);
            holder = new ViewHolder();
            holder.titleText = (TextView)convertView.findViewById(R.id.txt_title);
            holder.nameText =  (TextView) convertView.findViewById(R.id.txt_name);
            holder.filteredText = (TextView) convertView.findViewById(R.id.txt_filtered_string);
            holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.img_avatar);
            // The holder is stored as the row's tag so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This view is hidden on every bind, so a reused row never shows it.
        holder.filteredText.setVisibility(View.GONE);
        GroupMemberInfo contact;
        
        SearchBean bean = getSearchBean(position);
        // Only the bean flagged as first in its section shows the title, so each heading appears
        // once above its group.
        if (bean.isFirstPosition) {
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        // Only here do title, name and avatar get set; for a bean without a group member, name
        // stays null.
        if ((contact = bean.groupMemberInfo) != null) {
            holder.titleText.setText(R.string.contact_txt_group_title_discussion);
            name  = contact.getNickName();
            holder.avatarView.loadAvatar(contact.getUserName(), contact.getSex(), contact.getPcSmallImgUrl());
        } 

        // Clearing the name in the else branch stops a recycled row from keeping the previous
        // hit's text.
        if (!TextUtils.isEmpty(name)) {
            holder.nameText.setText(MentionTextUtils.buildHighlightedName(mContext , name, filterText, false));
        } else {
            holder.nameText.setText("");
        }

        return convertView;
    }

    private final static class ViewHolder {
        public TextView titleText;
        public TextView nameText;
        public TextView filteredText;
        public AvatarImageView avatarView;
    }
}
