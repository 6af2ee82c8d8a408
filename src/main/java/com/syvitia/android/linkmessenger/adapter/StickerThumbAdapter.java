/*
 * Grid adapter that shows one picture per URL through ImageLoader, each cell a square ImageView of
 * a fixed size.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;

import java.util.ArrayList;

/**
 * The preview pictures of a sticker set, by URL, in a grid.
 */
public final class StickerThumbAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> urls;
    private final int size;

    public StickerThumbAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        // A null list becomes an empty one, so getCount is 0 rather than throwing; a given list is
        // held, not copied, so changes to it show after notifyDataSetChanged.
        this.urls = urls != null ? urls : new ArrayList<String>();
        // 72 dp in pixels at this density, truncated: at density 1.5 that is 108 pixels, at 2.75
        // it is 198.
        this.size = (int) (72 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and only its picture is loaded again; size and scale type are
        // set once, when the cell is made.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        ImageLoader.getInstance().displayImage(getItem(position), image, ImageOptions.getSmallPicOptions());
        return image;
    }
}
