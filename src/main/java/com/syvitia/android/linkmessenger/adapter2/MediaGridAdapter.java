/*
 * Shows one page of media entries in a grid, each cell with a label, an icon and a red dot that is
 * visible only when the entry's isRedots is true. Clicks on an icon go to the listener that
 * MediaPagerAdapter assigns after creating this adapter; with no listener set, clicks do nothing.
 */
package com.syvitia.android.linkmessenger.adapter2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.MediaType;
import com.syvitia.android.linkmessenger.utils.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for one page of media entries.
 */
public final class MediaGridAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list, which from MediaPagerAdapter is a subList view of the
     * pager's full list.
     */
    private List<MediaType> mediaTypes = new ArrayList<MediaType>();
    private Activity activity;
    /**
     * Package-private and set after construction; the click handler reads it when a click happens,
     * so a later assignment still takes effect.
     */
    MediaPagerAdapter.OnMediaClickListener listener;

    public MediaGridAdapter(List<MediaType> mediaTypes, Activity activity) {
        this.mediaTypes = mediaTypes;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mediaTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply layout params from the
            // item's root.
            convertView = LayoutInflater.from(activity).inflate(R.layout.media_gird_view_item, null);
        }

        ImageView iv = (ImageView) ViewFinder.findViewCached(convertView, R.id.media_gird_view_ib);
        TextView tv = (TextView) ViewFinder.findViewCached(convertView, R.id.media_gird_view_tv);
        ImageView iv_red = (ImageView) ViewFinder.findViewCached(convertView, R.id.iv_red);

        final MediaType mediaType = (MediaType) getItem(position);
        tv.setText(mediaType.txtId);
        iv.setImageResource(mediaType.iconId);
        // Both branches set the visibility, so a recycled cell never keeps the dot of an earlier
        // entry.
        if (mediaType.isRedots) {
            iv_red.setVisibility(View.VISIBLE);
        } else {
            iv_red.setVisibility(View.GONE);
        }
        // A new click listener is set on every bind so a recycled cell reports its current entry.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMediaClick(v, mediaType);
                }
            }
        });
        return convertView;
    }
}
