/*
 * Lists greetings from nearby users. updateHellos replaces the backing list, and getView fills a
 * recycled row with the sender's avatar, nickname and message, then uses NearbyHelper.getHelloType
 * to pick what the row's right side shows. Only type 3 shows the action button; the button carries
 * its SayHello as the view tag and forwards clicks to the listener given to the constructor, so
 * the listener reads the item from getTag.
 */
package com.syvitia.android.linkmessenger.adapter4;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.nearby.NearbyHelper;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.ViewFinder;
import com.syvitia.im.core.dao.model.SayHello;

import java.util.ArrayList;
import java.util.List;

public final class SayHelloAdapter extends BaseAdapter {

    protected List<SayHello> hellos = new ArrayList<SayHello>();

    protected LayoutInflater inflater;

    /**
     * Shared by every row's action button, so it must read the SayHello from the clicked view's
     * tag to know which greeting was tapped.
     */
    private OnClickListener clickListener;

    public SayHelloAdapter(Context mContext, OnClickListener clickListener) {
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(mContext);
    }

    public void updateHellos(List<SayHello> pHellos) {
        // A null argument keeps the current rows; the view is notified either way.
        if (pHellos != null) {
            hellos.clear();
            hellos.addAll(pHellos);
        }
        notifyDataSetChanged();
    }

    private SayHello getHello(int pPosition) {
        // Negative positions return null; out-of-range positions throw from ArrayList.get.
        return (pPosition < 0) ? null : hellos.get(pPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_say_hello, parent, false);
        }
        SayHello hello = getHello(position);

        View rootView = convertView;
        AvatarImageView avatar = ViewFinder.findViewCached(rootView, R.id.av_avatar);
        avatar.loadAvatar(hello.getUserName(), hello.getSex(), hello.getPcSmallImgUrl());

        OfficeTextView tvName = ViewFinder.findViewCached(rootView, R.id.tv_name);
        tvName.setTextValue(hello.getNickName());

        String strHelloMsg = hello.getContent();
        // A null or empty greeting text is replaced by the default nearby message string.
        if (TextUtils.isEmpty(strHelloMsg)) {
            strHelloMsg = parent.getContext().getString(R.string.nearby_hi_txt_defaultmsg);
        }
        TextView textView = ViewFinder.findViewCached(rootView, R.id.tv_hello_msg);
        textView.setText(strHelloMsg);

        TextView btnAction = ViewFinder.findViewCached(rootView, R.id.btn_action);
        TextView tvState = ViewFinder.findViewCached(rootView, R.id.tv_state);

        // Type 1 shows the friended text, 2 shows the waiting text, 3 shows the action button, and
        // any other value hides both. Each branch sets both views' visibility because rows are
        // recycled.
        int helloType = NearbyHelper.getHelloType(hello);

        if (helloType == 1) {
            btnAction.setVisibility(View.GONE);
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(R.string.nearby_hi_txt_friended);
        } else if (helloType == 3) {
            btnAction.setVisibility(View.VISIBLE);
            // The tag is set again on each bind, so a recycled button never points at an earlier
            // row's greeting.
            btnAction.setTag(hello);
            btnAction.setOnClickListener(clickListener);
            tvState.setVisibility(View.GONE);
        } else if (helloType == 2) {
            btnAction.setVisibility(View.GONE);
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(R.string.nearby_hi_txt_wait);
        } else {
            btnAction.setVisibility(View.GONE);
            tvState.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return hellos.size();
    }

    @Override
    public Object getItem(int position) {
        return getHello(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
