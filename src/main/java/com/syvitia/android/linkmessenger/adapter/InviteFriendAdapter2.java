/*
 * Backs a two-group expandable contact list: group 0 draws rows from searchFriends and group 1
 * from recommendFriends, with each group's header shown only when it has rows. Group 0 rows show
 * an invited, already-friend or add state, decided from invitedNames and the contact module. Group
 * 1 rows show an invite label. Row clicks, checkbox clicks, the add icon and the invite banner all
 * report to the optional Listener. setSearchFriends, setRecommendFriends and setInviteMessage do
 * not refresh the list, so callers call notifyDataSetChanged after them, while setInvitedNames and
 * addInvitedName refresh on their own.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.browser.PointWebViewActivity;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

public final class InviteFriendAdapter2 extends ContactAdapter {
    protected final Context mContext;
    protected       String  placeholderText;
    protected LayoutInflater       inflater;
    /**
     * searchFriends holds the rows of group 0 and recommendFriends the rows of group 1; the
     * getters hand out these same lists, so edits made through them change what the adapter shows.
     */
    protected ArrayList<SearchBean>searchFriends    = new ArrayList<SearchBean>();
    protected ArrayList<SearchBean>recommendFriends = new ArrayList<SearchBean>();
    /**
     * User names compared with equals against each group 0 row's possfriend user name; a match
     * shows the waiting label instead of the friend or add state.
     */
    protected ArrayList<String>    invitedNames     = new ArrayList<String>();
    protected Listener listener;
    private   boolean  showTitles        = true;
    /**
     * When selectable is true, checkboxes are shown and the state label, add icon and invite label
     * stay hidden.
     */
    private   boolean  selectable        = false;
    private   boolean  hasInviteMessage  = false;
    private String inviteMessage;
    private String joinedTitle;
    private String joinTitle;

    public InviteFriendAdapter2(Context context) {
        // Passing null for both titles makes the other constructor load the default title strings
        // from resources.
        this(context, true, false, null, null);
    }

    public InviteFriendAdapter2(Context context, boolean showTitles, boolean selectable, String joinedTitle, String joinTitle) {
        super();
        this.placeholderText = "";
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.showTitles = true;
        this.selectable = selectable;
        // A null or empty title falls back to the string resource, so the headers never show blank
        // text.
        if (TextUtils.isEmpty(joinedTitle)) {
            this.joinedTitle = mContext.getString(R.string.groupchat_create_phone_title_joined);
        } else {
            this.joinedTitle = joinedTitle;
        }

        if (TextUtils.isEmpty(joinTitle)) {
            this.joinTitle = mContext.getString(R.string.groupchat_create_phone_title_join);
        } else {
            this.joinTitle = joinTitle;
        }
    }

    public long getCount() {
        // Counts rows in both groups, e.g. 3 search rows plus 2 recommended rows gives 5.
        return searchFriends.size() + recommendFriends.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Any group other than 0 resolves to recommendFriends through getItemAt.
        return getItemAt(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the position inside the group is returned, so the first child of each group has id
        // 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // The holder is also stored as the tag of contentLayout and checkBox, so the click
        // listeners can get the row's holder back from the clicked view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recommend_and_invite_friend_lst, null);
            holder = new ChildViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contacts_checkBox);
            holder.avatar = (AvatarImageView) convertView.findViewById(R.id.img_avatar);
            holder.nameText = (OfficeTextView) convertView.findViewById(R.id.tv_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_recommendType);
            holder.addedIcon = (ImageView) convertView.findViewById(R.id.add_contact_recommend_added);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_recommendstate);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            holder.inviteText = (TextView) convertView.findViewById(R.id.tv_invite);
            holder.contentLayout.setTag(holder);
            holder.checkBox.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        SearchBean bean = getItemAt(groupPosition, childPosition);
        PossibleFriend entity = bean != null ? bean.possfriend : null;
        // getItemAt uses ArrayList.get, so a null bean here can only come from a null element in a
        // list; that row is hidden.
        if (bean == null) {
            AppLogger.logError("error:", "vkadapter bean == null");
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        convertView.setVisibility(View.VISIBLE);
        // Rebinding the bean on every call keeps the listeners, which read holder.searchBean at
        // click time, pointed at the row the recycled view now shows.
        holder.searchBean = bean;
        if (bean.secondString == null) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(bean.secondString);
        }

        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (bean.isSelected) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Recycled views may still show state widgets from another row, so all three are hidden
        // before the branch below turns on the one that applies.
        holder.addedIcon.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.GONE);
        holder.inviteText.setVisibility(View.GONE);
        if (groupPosition == 0) {
            holder.avatar.loadAvatar(bean.getUserName(), bean.getSex(), bean.getAvatarUrl());
            // The state order is invited, then already a friend, then not added; for example, a
            // user who is both invited and a friend shows only the waiting label.
            String userName = entity.getUserName();
            boolean isInvited = false;
            if (!TextUtils.isEmpty(userName)) {
                for (String invitedName : invitedNames) {
                    if (userName.equals(invitedName)) {
                        isInvited = true;
                        break;
                    }
                }
            }
            if (isInvited) {
                // 已邀请
                if (!selectable) {
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setText(mContext.getString(R.string.addfriend_btn_phonecontacts_waiting));
                }
            } else {
                String _userName = entity.getUserName();
                boolean isFriend = false;
                if (!TextUtils.isEmpty(_userName)) {
                    // A non-null result from the contact module's getFriend lookup counts as
                    // already a friend; an empty user name is never treated as a friend.
                    isFriend = ImCoreProvider.getInstance().getContactModule().getFriend(_userName) != null;
                }
                if (isFriend) { // 已是好友
                    if (!selectable) {
                        holder.stateText.setVisibility(View.VISIBLE);
                        holder.stateText.setText(mContext.getString(R.string.addfriend_btn_phonecontacts_added));
                    }
                } else { // 未添加
                    if (!selectable) {
                        holder.addedIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // isSearchMode comes from ContactAdapter; in search mode the row shows
            // displayNameBySearch instead of headString.
            if (!isSearchMode()) {
                holder.typeText.setText(bean.headString);
            } else {
                holder.typeText.setText(bean.displayNameBySearch);
            }
            holder.addedIcon.setTag(holder);
            // Listeners are set again on every bind and find the row through the view tag rather
            // than a captured bean, so recycled views report the current row.
            holder.addedIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChildViewHolder holder = (ChildViewHolder) v.getTag();
                    if (listener != null) {
                        listener.onAddFriend(holder.searchBean.possfriend);
                    }
                }
            });
            // A row click toggles selection only in selectable mode, but reports onItemSelected
            // only when the bean has a non-empty user name.
            holder.contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChildViewHolder holder = (ChildViewHolder) v.getTag();
                    if (selectable) {
                        holder.searchBean.isSelected = !holder.searchBean.isSelected;
                        holder.checkBox.setChecked(holder.searchBean.isSelected);
                    }
                    if (!TextUtils.isEmpty(holder.searchBean.getUserName())) {
                        if (listener != null) {
                            listener.onItemSelected(holder.searchBean.possfriend);
                        }
                    }
                }
            });
            // A checkbox click always toggles selection and reports onItemSelected, with no user
            // name check.
            holder.checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChildViewHolder holder = (ChildViewHolder) v.getTag();
                    holder.searchBean.isSelected = !holder.searchBean.isSelected;
                    holder.checkBox.setChecked(holder.searchBean.isSelected);
                    if (listener != null) {
                        listener.onItemSelected(holder.searchBean.possfriend);
                    }
                }
            });
        } else {
            // Group 1 rows load the avatar from the user name alone, passing -1 for sex and no
            // URL.
            holder.avatar.loadAvatar(bean.getUserName(), -1, null);
            if (!isSearchMode()) {
                holder.typeText.setText(bean.headString);
            } else {
                holder.typeText.setText(bean.displayNameBySearch);
            }
            if (!selectable) {
                holder.inviteText.setVisibility(View.VISIBLE);
            }
            // Group 1 clicks report onItemClick rather than onItemSelected, and there is no add
            // icon listener in this group.
            holder.contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChildViewHolder holder = (ChildViewHolder) v.getTag();
                    if (selectable) {
                        holder.searchBean.isSelected = !holder.searchBean.isSelected;
                        holder.checkBox.setChecked(holder.searchBean.isSelected);
                    }
                    if (listener != null) {
                        listener.onItemClick(holder.searchBean.possfriend);
                    }
                }
            });
            holder.checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChildViewHolder holder = (ChildViewHolder) v.getTag();
                    holder.searchBean.isSelected = !holder.searchBean.isSelected;
                    holder.checkBox.setChecked(holder.searchBean.isSelected);
                    if (listener != null) {
                        listener.onItemClick(holder.searchBean.possfriend);
                    }
                }
            });
        }
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The row count uses the same group rule as getItemAt, so counts and lookups match.
        return groupPosition == 0 ? searchFriends.size() : recommendFriends.size();
    }

    @Override
    public int getGroupCount() {
        // Both groups always exist, even when empty; getGroupView hides the header of an empty
        // group.
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recommend_and_invite_friend_title, null);
            holder = new GroupViewHolder();
            holder.titleContainer = convertView.findViewById(R.id.layout_title_container);
            holder.recommendText = (TextView) convertView.findViewById(R.id.tv_recommend_friend);
            holder.activeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_active);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The invite banner is hidden first and shown again only for group 1 when an invite
        // message is set.
        holder.activeLayout.setVisibility(View.GONE);
        if (showTitles) {
            // A title appears only when its group has rows, e.g. an empty searchFriends hides the
            // joined header.
            if (groupPosition == 0 && searchFriends.size() > 0) {
                holder.titleContainer.setVisibility(View.VISIBLE);
                holder.recommendText.setText(joinedTitle);
            } else if (groupPosition == 1 && recommendFriends.size() > 0) {
                holder.titleContainer.setVisibility(View.VISIBLE);
                holder.recommendText.setText(joinTitle);
            } else {
                holder.titleContainer.setVisibility(View.GONE);
            }
            // With an invite message, group 1 forces its title container visible even when
            // recommendFriends is empty, so the banner still shows.
            if (groupPosition == 1) {
                if (hasInviteMessage) {
                    TextView msgTxt = (TextView) holder.activeLayout.findViewById(R.id.tv_invitemsg);
                    if (inviteMessage != null)
                        msgTxt.setText(inviteMessage);
                    // The banner click first reports onInvite, then opens the invitation page at
                    // AppUrls.invitationUrl with request parameters from the activity manager.
                    holder.activeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onInvite();
                            }
                            HashMap<String, String> data = ImCoreProvider.getInstance().getActivityManager().buildRequestParams();
                            PointWebViewActivity.startPointPage(mContext, "", AppUrls.invitationUrl, data);
                        }
                    });
                    holder.titleContainer.setVisibility(View.VISIBLE);
                    holder.activeLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.activeLayout.setVisibility(View.GONE);
                }

            }
        } else {
            holder.titleContainer.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A null list is ignored and the previous rows stay. Otherwise the elements are copied into
     * the adapter's own list without a refresh.
     */
    public void setSearchFriends(ArrayList<SearchBean> entities) {
        if (entities == null) {
            return;
        }
        searchFriends.clear();
        searchFriends.addAll(entities);
    }

    public void setRecommendFriends(ArrayList<SearchBean> entities) {
        if (entities == null) {
            return;
        }
        recommendFriends.clear();
        recommendFriends.addAll(entities);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A null list leaves the previous names in place; otherwise the names are replaced and the
     * list refreshes so the waiting labels update.
     */
    public void setInvitedNames(ArrayList<String> invitedNames) {
        if (invitedNames == null) {
            return;
        }

        this.invitedNames.clear();
        this.invitedNames.addAll(invitedNames);
        notifyDataSetChanged();
    }

    public void setInviteMessage(String inviteMessage) {

        // A null message only clears hasInviteMessage and keeps the old text; neither branch
        // refreshes the list.
        if (inviteMessage != null) {
            this.inviteMessage = inviteMessage;
            this.hasInviteMessage = true;
        } else {
            this.hasInviteMessage = false;
        }
    }

    public ArrayList<SearchBean> getSearchFriends() {
        return searchFriends;
    }

    public ArrayList<SearchBean> getRecommendFriends() {
        return recommendFriends;
    }

    public ArrayList<String> getInvitedNames() {
        return invitedNames;
    }

    public void addInvitedName(String invitedName) {
        // Empty names are ignored and duplicates are skipped, but the list refreshes even when the
        // name was already present.
        if (TextUtils.isEmpty(invitedName)) {
            return;
        }

        if (!invitedNames.contains(invitedName)) {
            invitedNames.add(invitedName);
        }
        notifyDataSetChanged();
    }

    /**
     * Group 0 reads searchFriends and every other group reads recommendFriends; an out-of-range
     * child index throws IndexOutOfBoundsException from ArrayList.get.
     */
    private SearchBean getItemAt(int groupPosition, int childPosition) {
        SearchBean bean = null;
        if (groupPosition == 0) {
            bean = searchFriends.get(childPosition);
        } else {
            bean = recommendFriends.get(childPosition);
        }
        return bean;
    }

    /**
     * Callbacks, all optional, because every call site checks listener for null first:
     * onItemSelected from group 0 rows and checkboxes, onItemClick from group 1, onAddFriend from
     * the add icon, onInvite from the banner.
     */
    public interface Listener {

        void onItemSelected(PossibleFriend possfriend);

        void onItemClick(PossibleFriend possfriend);

        void onAddFriend(PossibleFriend possfriend);

        void onInvite();
    }

    protected final class GroupViewHolder {
        public View titleContainer;
        public TextView recommendText;
        public RelativeLayout activeLayout;
    }

    protected final class ChildViewHolder {
        public SearchBean searchBean;
        public AvatarImageView avatar;
        public OfficeTextView nameText;
        public TextView typeText;
        public ImageView addedIcon;
        public RelativeLayout contentLayout;
        public TextView stateText;
        public CheckBox checkBox;
        public TextView inviteText;
    }

}
