/*
 * Binds the main contact list, where each Friend row shows an optional section header, an avatar,
 * a display name and a signature. Header placement comes from flags the Friend already carries
 * (isShowFirstLetter, isSpecial, firstLetter), so whoever builds the list decides where headers
 * go. The SectionIndexer methods map between positions and firstLetterInt values for fast
 * scrolling.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.view.AvatarView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.ViewFinder;
import com.syvitia.im.core.dao.model.Friend;

import java.util.List;

public final class FriendListAdapter extends BaseAdapter implements SectionIndexer {

    private final Context mContext;
    private List<Friend> list = null;
    /**
     * The string is read once in the constructor so that binding rows does not look it up again.
     */
    private String specialCareText;
    
    public FriendListAdapter(final Context mContext, final List<Friend> list) {
        this.mContext = mContext;
        this.list = list;
        specialCareText = this.mContext.getString(R.string.message_chatsetting_txt_specialcare);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Friend friend = list.get(position);
        if (null == convertView) {
			// Passing the parent with attachToRoot set to false gives the row layout params from
			// the list without adding it to the parent; the ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_contacts, parent, false);
        }
        
        TextView tvItemCatalog = (TextView) ViewFinder.findViewCached(convertView, R.id.contacts_sort_item_catalog);
        OfficeTextView tvItemName = (OfficeTextView) ViewFinder.findViewCached(convertView, R.id.contacts_sort_item_name_txt);
        AvatarView ivAvatar = (AvatarView) ViewFinder.findViewCached(convertView, R.id.avatar_view);
        TextView tvItemSignature = (TextView) ViewFinder.findViewCached(convertView, R.id.contacts_sort_item_signature_txt);
        
        //分类显示
        if (friend.isShowFirstLetter) {
            // 设置分组显示
            tvItemCatalog.setVisibility(View.VISIBLE);
            // Special-care rows show the cached label with a star icon. Letter rows clear any icon
            // that a recycled view may still hold.
            if (friend.isSpecial) {
                tvItemCatalog.setText(specialCareText);
                tvItemCatalog.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_contact_star), null, null, null);
            } else {
	            // An empty firstLetter leaves the header visible with whatever text it already
	            // had.
	            if (!TextUtils.isEmpty(friend.firstLetter)) {
	                tvItemCatalog.setText(friend.firstLetter);
	                tvItemCatalog.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	            }
            }
        } else {
            tvItemCatalog.setVisibility(View.GONE);
            tvItemCatalog.setText("");
        }

        // 加载头像
        ivAvatar.loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());
        
        //显示签名
        if (TextUtils.isEmpty(friend.getPcSignature())) {
            // Rows without a signature hide the field. The other branch sets the field visible
            // again, because a recycled row may have hidden it.
            tvItemSignature.setVisibility(View.GONE);
        }else {
        	tvItemSignature.setText(friend.getPcSignature());
        	tvItemSignature.setVisibility(View.VISIBLE);
        }
        
        tvItemName.setTextValue(friend);

        return convertView;
    }

    @Override
    public int getSectionForPosition(final int position) {
        // Returns the friend's firstLetterInt directly as the section id.
        return list.get(position).firstLetterInt;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int getPositionForSection(final int section) {
        // Returns the first position whose firstLetterInt matches, or -1 if no friend is in that
        // section; the scan is linear in the list size.
        for (int i = 0, nCount = getCount(); i < nCount; i++) {
            int sortStr = list.get(i).firstLetterInt;
            if (sortStr == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section label objects are supplied.
        return null;
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

}
