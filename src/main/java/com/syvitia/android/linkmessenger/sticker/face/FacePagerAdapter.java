/*
 * Splits a sticker list into ViewPager pages of four, each page a GridView backed by a
 * StickerFaceAdapter over a subList of the stickers. Page views are inflated up front into
 * pageViews and reused by position. instantiateItem attaches the grid adapter and click listener
 * and adds the page, and destroyItem only removes it. A cell click hands the FaceInfo stored in
 * the cell's tag to listener. updatePager recomputes pages after the sticker list changes and
 * rebinds each grid.
 */
package com.syvitia.android.linkmessenger.sticker.face;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.stickerfactory.model.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public final class FacePagerAdapter extends PagerAdapter {
    private Activity activity;

    private List<View> pageViews = new ArrayList<View>();

    /**
     * Number of stickers per page; both init and updatePager set it to 4.
     */
    private int columnCount;

    private List<FaceInfo> stickers;

    public int pageCount;

    public OnStickerSelectListener listener;

    public FacePagerAdapter(List<FaceInfo> stickers, Activity activity) {
        this.stickers = stickers;
        this.activity = activity;
        init();
    }

    private void init() {
        columnCount = 4;

        // Ceiling division: 10 stickers give 10/4 = 2 pages plus 1 for the remainder 2, so 3
        // pages; 8 give 2; 0 give 0.
        pageCount = stickers.size() / columnCount + (stickers.size() % columnCount > 0 ? 1 : 0);

        for (int i = 0; i < pageCount; i++) {
            pageViews.add(createPageView());
        }
    }

    private View createPageView() {
        return activity.getLayoutInflater().inflate(R.layout.layout_face_item_grid, null);
    }

    @Override
    public final int getCount() {
        return pageCount;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int startItemIndex = position * columnCount;
        // The end is clamped to the list size; with 10 stickers, page 2 runs from 8 to min(12, 10)
        // = 10.
        int endItemIndex = startItemIndex + columnCount > stickers.size() ? stickers.size() : startItemIndex + columnCount;

        View pageView = pageViews.get(position);

        GridView gv_emoji = (GridView) pageView.findViewById(R.id.gv_emoji);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gv_emoji.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // subList is a view backed by stickers, so the grid shows this range of the shared list.
        List<FaceInfo> currentGirdStickers = stickers.subList(startItemIndex, endItemIndex);
        StickerFaceAdapter faceAdapter = new StickerFaceAdapter(activity, currentGirdStickers);
        gv_emoji.setAdapter(faceAdapter);
        gv_emoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The FaceInfo comes from the tag that StickerFaceAdapter sets on each cell,
                    // not from the click position.
                    listener.onStickerSelected((FaceInfo) view.getTag(R.id.tag_first));
                }
            }
        });

        // Page views are reused, so destroyItem must have removed this page before it is added
        // again; adding a view that still has a parent throws IllegalStateException.
        container.addView(pageView);

        return pageView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Call after stickers changes to bring pageCount, pageViews and each page's grid in line with
     * the new list.
     */
    public final void updatePager(ViewPager viewPager) {
        columnCount = 4;
        pageCount = stickers.size() / columnCount + (stickers.size() % columnCount > 0 ? 1 : 0);

        // When the attached page count differs from the new page count, every page view is
        // inflated anew and setAdapter makes the pager instantiate pages from the new list.
        if (viewPager.getChildCount() != pageCount) {
            if (pageViews != null) {
                pageViews.clear();
            }
            for (int i = 0; i < pageCount; i++) {
                pageViews.add(createPageView());
            }
            viewPager.setAdapter(this);
        }

        // Grids are updated in place only when the attached page count matches pageCount, each
        // getting its new subList and a notifyDataSetChanged.
        if (pageCount == viewPager.getChildCount()) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                int startItemIndex = i * columnCount;
                int endItemIndex = startItemIndex + columnCount > stickers.size() ? stickers.size() : startItemIndex + columnCount;

                // Takes page i from pageViews, since the pager's child order need not match page order.
                View view = pageViews.get(i);
                GridView gv_emoji = (GridView) view.findViewById(R.id.gv_emoji);
                List<FaceInfo> currentGirdStickers = stickers.subList(startItemIndex, endItemIndex);
                ((StickerFaceAdapter) gv_emoji.getAdapter()).stickers = currentGirdStickers;
                ((StickerFaceAdapter) gv_emoji.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public interface OnStickerSelectListener {
        void onStickerSelected(FaceInfo item);
    }
}
