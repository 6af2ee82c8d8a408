/*
 * Builds the image shown while a list row is dragged. onCreateFloatView snapshots the on-screen
 * row into a bitmap and shows it in one reused ImageView sized like the row. onDestroyFloatView
 * clears and recycles that bitmap. onDragFloatView does nothing here, and DragSortTouchListener
 * overrides it.
 */
package com.syvitia.android.linkmessenger.ui.widget.draglistview;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public class DragItemViewCreator implements DragSortListView.FloatViewManager {

    private ListView listView;

    private Bitmap dragBitmap;

    private ImageView floatView;

    /**
     * 在拖动过程中需要绘制一张背景图，用此颜色来初始化
     */
    int backgroundColor = 0xFF000000;

    public DragItemViewCreator(ListView listView) {
        this.listView = listView;
    }

    @Override
    public final View onCreateFloatView(int position) {
        // position excludes headers, so adding the header count gives the list position, and
        // subtracting the first visible position gives the child index. For example, position 3
        // with 1 header and first visible 2 gives child 2.
        int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        View itemView = listView.getChildAt(index);
        // A row that is scrolled off screen has no child view, and the null return makes
        // DragSortTouchListener skip starting the drag.
        if (itemView == null) {
            return null;
        }
        itemView.setPressed(false);
        // Create a copy of the drawing cache so that it does not get recycled
        // by the framework when the list tries to clean up memory
        itemView.setDrawingCacheEnabled(true);
        dragBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);

        // The same ImageView is kept and reused for every drag.
        if (floatView == null) {
            floatView = new ImageView(listView.getContext());
        }
        floatView.setBackgroundColor(backgroundColor);
        floatView.setPadding(0, 0, 0, 0);
        floatView.setImageBitmap(dragBitmap);
        // Sizing the float view to the row's width and height makes the snapshot cover the row
        // exactly.
        floatView.setLayoutParams(new ViewGroup.LayoutParams(itemView.getWidth(), itemView.getHeight()));
        return floatView;
    }

    @Override
    public void onDragFloatView(View floatView, Point point, Point touch) {

    }

    @Override
    public final void onDestroyFloatView(View floatView) {
        ImageView v = (ImageView) floatView;
        v.setImageDrawable(null);

        // This needs a bitmap from a preceding onCreateFloatView call, which this line then
        // releases.
        dragBitmap.recycle();
        dragBitmap = null;
    }
}
