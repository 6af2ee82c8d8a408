/*
 * Shows local search results, each built from a SearchBean that carries a Friend and an optional
 * matched string. setSearchResults replaces the data with a copy of the given list, or with an
 * empty list when given null, and then refreshes the view. Each row shows the friend's display
 * name and avatar, plus a second line with the matched text when there is one.
 */
package com.syvitia.android.linkmessenger.adapter;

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
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Public and replaced by setSearchResults. getCount, getItem and getView all read whichever
     * list it holds.
     */
    public List<SearchBean> searchResults = new ArrayList<>();

    public SearchResultAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public Object getItem(int position) {
        return getSearchBean(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private SearchBean getSearchBean(int position) {
        return searchResults.get(position);
    }

    public void setSearchResults(List<SearchBean> searchResults) {
        if (searchResults == null) {
            this.searchResults = new ArrayList<SearchBean>();
        } else {
            // Copies the list, so later changes to the caller's list do not reach the adapter
            // until it is set again.
            this.searchResults = new ArrayList<SearchBean>(searchResults);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SearchResultViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.search_local_lst_item, null);
            holder = new SearchResultViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.txt_title);
            holder.nameView = (TextView) view.findViewById(R.id.txt_name);
            holder.filteredStringView = (TextView) view.findViewById(R.id.txt_filtered_string);
            holder.avatarView = (AvatarImageView) view.findViewById(R.id.img_avatar);

            view.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) view.getTag();
        }

        SearchBean searchBean = getSearchBean(position);
        final Friend friend = searchBean.friend;

        // The title line is always hidden in these rows.
        holder.titleView.setVisibility(View.GONE);
        // The name comes from ContactNameUtil's display name for the friend, passed through
        // MentionTextUtils.buildHighlightedName.
        holder.nameView.setText(MentionTextUtils.buildHighlightedName(holder.nameView.getContext(), ContactNameUtil.getFriendDisplayName(friend), null, false));
        holder.avatarView.loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());

        // An empty or null displayNameBySearch hides the second line, so a recycled row does not
        // keep text from an earlier result.
        if (!TextUtils.isEmpty(searchBean.displayNameBySearch)) {
            holder.filteredStringView.setVisibility(View.VISIBLE);
            holder.filteredStringView.setText(searchBean.displayNameBySearch);
        } else {
            holder.filteredStringView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Static holder stored in each row's tag so the views are looked up only once when the row is
     * inflated.
     */
    private static final class SearchResultViewHolder {
        public TextView titleView;
        public TextView nameView;
        public TextView filteredStringView;
        public AvatarImageView avatarView;
    }
}
