/*
 * Binds a list of Friend records to contact rows for adding friends to a group chat. Each row
 * shows a letter or special-care header above the first row of its section, and may show a
 * selection checkbox. getView decides whether a row opens its section by calling
 * getPositionForSection, which scans for the first friend with the same firstLetterInt, so the
 * list must already be grouped by that value for each header to appear once. Checkbox taps write
 * Friend.isSelect in the caller's list and report the friend to the ContactListLayout given at
 * construction.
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
import com.syvitia.android.linkmessenger.ui.widget.ContactListLayout;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.ViewFinder;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.ContactSortUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 往群聊添加一个好友的适配器
 */
public final class ContactListAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    /**
     * The constructor replaces this with the caller's own list reference, so selection changes
     * made through isSelect land in the caller's objects.
     */
    private List<Friend> list = new ArrayList<Friend>();
    /**控制好友是否显示checkbox*/
    public boolean checkable = false;
    
    private ContactListLayout layout;
    
    /**
     * One listener is shared by every row's checkbox, and it finds its row again through the
     * Integer position that getView stores in the checkbox tag.
     */
    private CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CheckBox.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Only user presses count here. getView calls setChecked on a recycled checkbox that
            // may still carry this listener, and that programmatic change must not overwrite
            // isSelect or notify the layout again.
            if (buttonView.isPressed()) {
                int tag = (Integer) buttonView.getTag();
                Friend friend = getFriend(tag);
                friend.isSelect = isChecked;
                layout.onFriendSelected(friend);
            }
        }
    };

    public ContactListAdapter(final List<Friend> list, final Context context, final ContactListLayout layout) {
        this.list = list;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public Friend getFriend(final int index) {
        return list.get(index);
    }

    @Override
    public Object getItem(final int position) {
        return getFriend(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_group_chat, null);
        }
        TextView tvCatalog = (TextView) ViewFinder.findViewCached(convertView, R.id.contacts_sort_item_catalog);
        OfficeTextView tvName = (OfficeTextView) ViewFinder.findViewCached(convertView, R.id.contacts_sort_item_name_txt);
        View vPhoto = ViewFinder.findViewCached(convertView, R.id.contacts_sort_item_photo_view);
        AvatarView ivAvatar = (AvatarView) ViewFinder.findViewCached(convertView, R.id.avatar_view);
        
        CheckBox ckContact = (CheckBox) ViewFinder.findViewCached(convertView, R.id.contacts_checkBox);

        // Hides the checkbox when checkable is true; otherwise the visibility set by the layout or
        // by an earlier binding stays as it is.
        if(checkable){
            ckContact.setVisibility(View.GONE);
        }

        final Friend friend = list.get(position);

        //checkbox
        ckContact.setChecked(friend.isSelect);
        // The tag is refreshed on every bind because a recycled view may have belonged to a
        // different position.
        ckContact.setTag(Integer.valueOf(position));
        ckContact.setOnCheckedChangeListener(onCheckChangeListener);

        // 根据position获取分类的首字母的Char ascii值
        int firstLetterInt = friend.firstLetterInt;
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        int sectionPosition = getPositionForSection(firstLetterInt);
        // A header shows only where this row is the first with its firstLetterInt. For example,
        // with values [3, 3, 7], positions 0 and 2 get headers and position 1 hides its header.
        if (position == sectionPosition) {
            // 设置分组显示
            tvCatalog.setVisibility(View.VISIBLE);
            // Special-care friends get the fixed special-care text with a star icon instead of a
            // letter.
            if (ContactNameUtil.isVisibleFriend(friend)) {
				tvCatalog.setText(context.getString(R.string.message_chatsetting_txt_specialcare));
				tvCatalog.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
						.getDrawable(R.drawable.icon_contact_star), null, null, null);
            } else {
				String str = ContactSortUtils.orderToLetters(firstLetterInt);
				if(!TextUtils.isEmpty(str)) {
					// Only the first character of the converted string is shown, and any icon left
					// by a special-care binding is cleared.
					str = String.valueOf(str.charAt(0));
					tvCatalog.setText(str);
					tvCatalog.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
            }
        } else {
            // Clearing the text as well keeps a recycled row from carrying an old header.
            tvCatalog.setVisibility(View.GONE);
            tvCatalog.setText("");
        }
        
        ivAvatar.loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());
        tvName.setTextValue(friend);

        // A new listener is created on each bind so that the click captures this row's friend; the
        // value 103 is passed to openProfile unchanged.
        vPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	ProfileNavigator.openProfile(context, friend.getUserName(), friend.getNickName(), 103);
            }
        });

        return convertView;
    }

    @Override
    public int getSectionForPosition(final int position) {
        // Section ids are the firstLetterInt values themselves, not indexes into getSections.
        return list.get(position).firstLetterInt;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int getPositionForSection(final int section) {
        // This is a linear scan that returns the first index whose firstLetterInt equals section,
        // or -1 if none matches. getView runs it once per bound row.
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
        // No section label objects are supplied; headers are drawn in getView instead.
        return null;
    }

}
