/*
 * Splits media entries into pages of six and shows each page as a grid in a ViewPager. All page
 * views are inflated up front by the constructor. instantiateItem gives a page a fresh
 * MediaGridAdapter over its slice of the list together with the current click listener, then adds
 * the page to the container, and destroyItem removes it again.
 */
package com.syvitia.android.linkmessenger.adapter2;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager adapter that splits the media entries into pages of grids.
 */
public final class MediaPagerAdapter extends PagerAdapter {
    private ArrayList<View> pageViews;
    private Activity activity;
    private ArrayList<MediaType> mediaTypes =null;
    private int pageSize;
    public int pageCount;
    /**
     * Copied into each grid adapter when its page is created, so it must be set before then for
     * that page's cells to report clicks.
     */
    public OnMediaClickListener listener;

    public interface OnMediaClickListener {
        void onMediaClick(View v, MediaType mediasTye);
    }

    public  MediaPagerAdapter(ArrayList<MediaType> exps, Activity activity) {
        pageViews = new ArrayList<View>();
        this.mediaTypes =exps;
        this.activity = activity;
        initPages();
    }

    private  void  initPages() {
        // Example: 13 entries give 13 / 6 = 2 full pages plus one for the 1 left over, so 3 pages;
        // 12 entries give exactly 2, and 0 give none.
        pageSize = 6;
        int countMedia = mediaTypes.size();
        pageCount = countMedia / pageSize + (countMedia % pageSize > 0 ? 1 : 0);
        //add pageview
        for (int i = 0; i < pageCount; i++) {
            // Inflated with a null parent; the page is attached later in instantiateItem.
            View pageView = activity.getLayoutInflater().inflate(R.layout.view_media_grid, null);
            pageViews.add(pageView);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = (GridView) pageViews.get(position).findViewById(R.id.media_gridview);
        // Example: page 2 of 13 entries covers 12 up to 18, clipped to 13, so only entry 12.
        int starPos = position * pageSize;
        int endPos = position * pageSize + pageSize;
        endPos=endPos>mediaTypes.size()?mediaTypes.size():endPos;
        List<MediaType> m= mediaTypes.subList(starPos, endPos);
        // A new grid adapter is made each time a page is created, so a listener changed afterwards
        // reaches only pages created later.
        MediaGridAdapter gridAdapter = new MediaGridAdapter(m, activity);
        gridView.setAdapter(gridAdapter);
        gridAdapter.listener = listener;
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
