/*
 * Backs a list of nearby places for picking a location, with a single check mark on the chosen
 * row. Places are appended through addLocations or addLocation; selectLocation and addMapLocation
 * both put a selected entry at the head of the list when they need a new one, and addMapLocation
 * reuses that head while it is still the map point. Selection lives in each bean's isSelected
 * flag, which the select methods rewrite and getView reads to show or hide the icon.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.NearLocationBean;

import java.util.ArrayList;
import java.util.List;

public final class NearLocationAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Public, so callers may read it directly, but changes made from outside need
     * notifyDataSetChanged to show.
     */
    public final List<NearLocationBean> list;

    public NearLocationAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    @Override
    public final int getCount() {
        return list.size();
    }

    @Override
    public final Object getItem(int i) {
        return getLocation(i);
    }

    public final NearLocationBean getLocation(int position) {
        return list.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is just its position, so ids shift when entries are inserted at the head.
        return position;
    }

    /**
     * Appends at the end, because getCount() is the current size; a null list throws.
     */
    public final void addLocations(List<NearLocationBean> locationList) {
        list.addAll(getCount(), locationList);
        notifyDataSetChanged();
    }

    public final void addLocation(NearLocationBean bean) {
        list.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Matches by name: entries with an empty name are left untouched, and every other entry is
     * selected or cleared by whether its name equals the given one. isContain stays true only when
     * nothing matched; the given bean is then inserted at index 0, selected, and 0 is returned.
     * For names [A, B, C], selecting B returns 1; selecting D makes the list [D, A, B, C] and
     * returns 0. If several entries share the name, the last one's index is returned.
     */
    public final int selectLocation(NearLocationBean location) {
        int selPos = 0;
        boolean isContain = true;

        int i = 0;
        int icount = getCount();
        while (i < icount) {
            NearLocationBean locationTmp = getLocation(i);
            // When the given bean has an empty name, no entry matches, so it is always inserted at
            // the head.
            if (locationTmp != null && !TextUtils.isEmpty(locationTmp.name) && !TextUtils.isEmpty(location.name)) {
                if (locationTmp.name.equals(location.name)) {
                    selPos = i;
                    locationTmp.isSelected = true;
                    isContain = false;
                } else {
                    locationTmp.isSelected = false;
                }
            }
            i++;
        }

        //未找到则添加进列表
        if (isContain) {
            location.isSelected = true;
            list.add(0, location);
        }

        notifyDataSetChanged();
        return selPos;
    }

    /**
     * The point picked on the map heads the list: a new pick replaces the earlier one, so the
     * placeholder added while its address is looked up is later filled in. isLoading marks that
     * placeholder; isSelected selects the point alone.
     */
    public final NearLocationBean addMapLocation(double latitude, double longitude, String name, boolean isLoading, boolean isSelected) {
        NearLocationBean bean;
        if (getCount() > 0 && getLocation(0).isGoogleMap) {
            bean = getLocation(0);
        } else {
            bean = new NearLocationBean();
            bean.isGoogleMap = true;
            list.add(0, bean);
        }
        // The id joins the two coordinates with a comma, so 22.5 and 114.1 give "22.5,114.1".
        bean.id = latitude + "," + longitude;
        bean.latitude = latitude;
        bean.longitude = longitude;
        bean.name = name;
        bean.isLoadingLocation = isLoading;
        // With isSelected false, the other rows keep their marks and only this point is cleared.
        if (isSelected) {
            for (NearLocationBean other : list) {
                other.isSelected = false;
            }
        }
        bean.isSelected = isSelected;
        notifyDataSetChanged();
        return bean;
    }

    /**
     * No place stays selected.
     */
    public final void clearSelection() {
        for (NearLocationBean bean : list) {
            bean.isSelected = false;
        }
        notifyDataSetChanged();
    }

    private final class ViewHolder {
        public TextView titleText;
        public TextView contentText;
        public ImageView selectedIcon;
    }

    /**
     * Rows are recycled through the holder kept in the view's tag; only the icon's visibility
     * tracks isSelected.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_content_two_line, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_twoline_title_txt);
            holder.contentText = (TextView) convertView.findViewById(R.id.item_twoline_content_txt);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.item_twoline_sel_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NearLocationBean locationInfo = getLocation(position);
        holder.titleText.setText(locationInfo.name);
        holder.contentText.setText(locationInfo.address);
        if (locationInfo.isSelected) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
