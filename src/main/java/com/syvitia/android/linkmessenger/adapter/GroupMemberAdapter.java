/*
 * Lists group members with a letter header and a checkbox on each row. The first row of each run
 * of members sharing the same firstLetterInt gets a visible header, found by a linear scan in
 * getPositionForSection, so the list needs to be grouped by that value for each letter to appear
 * once. When the user taps a checkbox, the member's isSelect flag is updated and
 * ContactGroupListLayout is told. Tapping the photo opens that member's profile.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.view.AvatarView;
import com.syvitia.android.linkmessenger.ui.widget.ContactGroupListLayout;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.ViewFinder;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.ContactSortUtils;

import java.util.ArrayList;
import java.util.List;

public final class GroupMemberAdapter extends BaseAdapter implements SectionIndexer {

    private List<GroupMemberInfo> list = new ArrayList<GroupMemberInfo>();
    private Context context = null;
    private ContactGroupListLayout contactListLayout;
    /**
     * When true, getView hides the checkbox. getView only ever sets it to GONE, never back to
     * visible.
     */
    public boolean checkBoxHidden = false;

    /**
     * Keeps the caller's list itself rather than a copy, and getCount reads its current size.
     */
    public GroupMemberAdapter(List<GroupMemberInfo> lsts, Context context, ContactGroupListLayout contactListLayout) {
        this.list = lsts;
        this.context = context;
        this.contactListLayout = contactListLayout;
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public GroupMemberInfo getMember(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chat, null);
        }
        final TextView tvCatalog = ViewFinder.findViewCached(convertView, R.id.contacts_sort_item_catalog);
        OfficeTextView tvName = ViewFinder.findViewCached(convertView, R.id.contacts_sort_item_name_txt);
        final View photoView = ViewFinder.findViewCached(convertView, R.id.contacts_sort_item_photo_view);
        AvatarView avatarImageView = ViewFinder.findViewCached(convertView, R.id.avatar_view);
        ViewFinder.findViewCached(convertView, R.id.contacts_sort_item_right_txt);

        CheckBox checkBox = ViewFinder.findViewCached(convertView, R.id.contacts_checkBox);
        if (checkBoxHidden) {
            checkBox.setVisibility(View.GONE);
        }

        final GroupMemberInfo member = list.get(position);

        // The row position is stored in the tag so the shared listener can find the member. That
        // listener is still attached from earlier binds, so setChecked here can trigger it.
        checkBox.setChecked(member.isSelect);
        checkBox.setTag(position);
        checkBox.setOnCheckedChangeListener(checkedChangeListener);

        // Find letter for current list item.
        if (position == getPositionForSection(member.firstLetterInt)) {
            tvCatalog.setVisibility(View.VISIBLE);
            String catalog = ContactSortUtils.orderToLetters(member.firstLetterInt);

            if (!TextUtils.isEmpty(catalog)) {
                tvCatalog.setText(String.valueOf(catalog.charAt(0)));
                tvCatalog.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            tvCatalog.setVisibility(View.GONE);
            tvCatalog.setText("");
        }

        avatarImageView.loadAvatar(member.getUserName(), member.getSex(), member.getPcSmallImgUrl());
        tvName.setTextWithOffice(member.getNickName().toString(), false);

        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open the member's profile
                ProfileNavigator.openProfile(context, member.getUserName(), member.getNickName(), 103);
            }
        });

        return convertView;
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed filters out the programmatic setChecked calls from getView, so only a real
            // tap changes isSelect and notifies the layout.
            if (buttonView.isPressed()) {
                int index = (Integer)buttonView.getTag();
                GroupMemberInfo member = getMember(index);
                member.isSelect = isChecked;
                contactListLayout.onMemberSelected(member);
            }
        }
    };

    @Override
    public int getSectionForPosition(int position) {

        // The section number is the member's firstLetterInt value itself, not an index into
        // getSections.
        return list.get(position).firstLetterInt;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        // Returns the first index whose firstLetterInt equals the section, or -1 when none
        // matches.
        int listCount = getCount();
        for (int i = 0; i < listCount; i++) {
            if (list.get(i).firstLetterInt == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
