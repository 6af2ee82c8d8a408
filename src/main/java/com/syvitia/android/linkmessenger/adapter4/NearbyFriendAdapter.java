/*
 * Feeds a list view with nearby contacts. updateContacts replaces the backing list and refreshes
 * the view, and getView binds each LbsContact's avatar, nickname, formatted distance, optional
 * signature and birthday/sex badge into a recycled row. The distance unit is read once, in the
 * constructor, from the stored setting, so a later change to that setting only shows in a newly
 * built adapter.
 */
package com.syvitia.android.linkmessenger.adapter4;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.im.msg.LbsContact;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.SexAgeView;
import com.syvitia.android.linkmessenger.utils.ContactHelper;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.ViewFinder;

import java.util.ArrayList;

public final class NearbyFriendAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: updateContacts copies entries into it rather than keeping the caller's
     * list.
     */
    protected ArrayList<LbsContact> contacts = new ArrayList<LbsContact>();

    protected LayoutInflater inflater;

    /**
     * True when ContactHelper.getDistanceUnit returns 2; getView then scales distances by 0.6 and
     * labels them with the setting_txt_distance_mi string.
     */
    private final boolean useMeters;

    public NearbyFriendAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        useMeters = ContactHelper.getDistanceUnit(mContext) == 2;
    }

    /**
     * 更新联系人
     */
    public void updateContacts(ArrayList<LbsContact> pContacts) {
        // A null argument leaves the current rows unchanged but still notifies the view.
        if (pContacts != null) {
            contacts.clear();
            contacts.addAll(pContacts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private LbsContact getContact(int position) {
        // Negative positions give null; positions at or past getCount still throw from
        // ArrayList.get.
        return (position < 0) ? null : contacts.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every view below is re-bound on each call and visibility is set in
        // both branches to clear a recycled row's old state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_nearby_friend, parent, false);
        }

        LbsContact contact = getContact(position);
        String strSignature = contact.strSignature;

        AvatarImageView avatar = ViewFinder.findViewCached(convertView, R.id.av_avatar);
        avatar.loadAvatar(contact.strUserName, contact.iSex, contact.pcSmallImgUrl);

        OfficeTextView tvName = ViewFinder.findViewCached(convertView, R.id.tv_name);
        tvName.setTextValue(contact.strNickName);

        TextView tvDistance = ViewFinder.findViewCached(convertView, R.id.tv_distance);
        Context context = parent.getContext();
        boolean useMeters = this.useMeters;
        // iDistance is divided by 1000, so 2500 becomes 2.5; with useMeters set it becomes 1.5
        // after the 0.6 scale.
        double distance = contact.iDistance / 1000.0f;
        String units;

        if (useMeters) {
            distance *= 0.6f;
            units = context.getString(R.string.setting_txt_distance_mi);
        } else {
            units = context.getString(R.string.txt_kilometer);
        }

        // Values under 0.1 show as "0.1", values under 100 get one decimal, and larger ones are
        // rounded: 0.05 gives "0.1", 2.5 gives "2.5" and 150.4 gives "150". The unit text is
        // appended with no space.
        String strDistance =
                distance < 0.1f ? "0.1" : distance < 100 ? String.format("%.1f", distance) : String.format("%.0f", distance);
        tvDistance.setText(strDistance + units);

        TextView tvSignature = ViewFinder.findViewCached(convertView, R.id.tv_signature);
        // A null or empty signature hides the line, so a recycled row never shows the previous
        // contact's text.
        if (TextUtils.isEmpty(strSignature)) {
            tvSignature.setVisibility(View.GONE);
        } else {
            tvSignature.setVisibility(View.VISIBLE);
            tvSignature.setText(MentionTextUtils.appendZeroWidthSpace(strSignature));
        }

        SexAgeView tvSexAge = ViewFinder.findViewCached(convertView, R.id.tv_age_sex);
        tvSexAge.setBirthdayAndSex(contact.iBirthYear, contact.iBirthMonth, contact.iBirthDay, contact.iSex);
        return convertView;
    }

}
