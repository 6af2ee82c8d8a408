/*
 * Backs a list of friend cells, each showing an avatar and a name. Callers fill it with setFriends
 * and can append one trailing placeholder entry, marked only by user ID -1, which draws an add
 * icon instead of a friend. While isSelect is true, real friend cells show a delete icon. Tapping
 * it removes that entry, refreshes the list and reports the removed friend to the listener with
 * autoRemoved false. addPlaceholder and removePlaceholder both recognise the placeholder by that
 * same ID.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.im.core.ImCoreBase;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 好友选择列表
 */
public final class FriendSelectAdapter extends BaseAdapter {

    /**
     * When true, delete icons are shown on every cell except the placeholder, whose branch in
     * getView hides the icon again after this flag is applied.
     */
    public boolean    isSelect      = false;
    public List<Friend> friends;
    private Context           mContext;
    public OnFriendRemovedListener listener;
    public ImCoreBase friendService = ImCoreProvider.getInstance();

    public FriendSelectAdapter(Context context) {
        this.mContext = context;
        friends = new ArrayList<Friend>();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    public Friend getFriend(int position) {
        // Positions at or past the end return null instead of throwing, e.g. position 3 in a
        // three-entry list gives null.
        return position >= friends.size() ? null : friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Copies the collection into the adapter's own list, so later changes to the caller's
     * collection do not reach the adapter.
     */
    public void setFriends(Collection<Friend> fs) {
        friends.clear();
        friends.addAll(fs);
        notifyDataSetChanged();
    }

    /**
     * 移除底部placeholder
     */
    public void removePlaceholder() {
        int size = friends.size();
        if (size == 0) {
            return;
        }
        // Walks from the end so that removing an index does not shift the entries still to be
        // checked; every entry with ID -1 is dropped, and no refresh is triggered here.
        for (int i = size - 1; i >= 0; i--) {
            if (getFriend(i).getFBUserID() == -1) {
                friends.remove(i);
            }
        }
    }

    /**
     * 添加底部placeholder
     */
    public void addPlaceholder() {
        int size = friends.size();
        // An empty list gets no placeholder; the removePlaceholder call then finds size zero and
        // returns at once.
        if (size == 0) {
            removePlaceholder();
            return;
        }
        // If any entry already has ID -1 nothing is added, so repeated calls keep a single
        // placeholder; e.g. three friends and no placeholder become four entries, the last with ID
        // -1.
        for (int i = 0; i < size; i++) {
            if (getFriend(i).getFBUserID() == -1) {
                return;
            }
        }
        Friend f = new Friend();
        f.setFBUserID(-1L);
        friends.add(f);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        if (convertView == null) {
            holder = new FriendViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moment_privilege, null);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_privilege_del_img);
            holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.item_privilege_head_img);
            holder.nameText = (OfficeTextView) convertView.findViewById(R.id.item_privilege_name_txt);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        final Friend friend = getFriend(position);
        if (isSelect) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        // Entries with a user name load their avatar and show the nickname with brackets stripped
        // by ContactNameUtil.
        if (!TextUtils.isEmpty(friend.getUserName())) {
            holder.avatarView.loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());
            holder.nameText.setText(ContactNameUtil.stripBrackets(friend.getNickName()));
        } else {
            if (friend.getFBUserID() == -1) {
                // The avatar is reset with empty values before the add drawable is set, so the
                // drawable is applied last.
                holder.avatarView.loadAvatar(null, 0, "");
                holder.avatarView.setImageResource(R.drawable.group_member_add_selector);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.nameText.setText("");
            }
        }
        // The bound friend is stored on the icon so the click handler reports the entry shown when
        // the icon was bound.
        holder.deleteIcon.setTag(friend);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes by the position captured when this view was last bound.
                friends.remove(position);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFriendRemoved(false,(Friend)v.getTag());
                }
            }
        });
        return convertView;
    }

    final class FriendViewHolder {
        ImageView    deleteIcon;
        AvatarImageView   avatarView;
        OfficeTextView nameText;
    }

    public interface OnFriendRemovedListener {
        /**
         * autoRemoved is passed as false for removals made by tapping the delete icon.
         */
        void onFriendRemoved(boolean autoRemoved, Friend friend);
    }
}
