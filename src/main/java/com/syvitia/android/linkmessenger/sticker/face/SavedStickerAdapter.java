/*
 * Fills a grid with saved sticker images loaded from local file paths through Universal Image
 * Loader, reusing inflated cells. selectMode shows or hides the delete icon on every cell at once.
 */
package com.syvitia.android.linkmessenger.sticker.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.ViewUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * saved sticker grid adapter
 */
public final class SavedStickerAdapter extends BaseAdapter {

    private Context mContext;

    private List<SavedItem> items;

    /**
     * Shows the delete icon on all cells; the grid must be refreshed after changing it.
     */
    public boolean selectMode = false;

    public SavedStickerAdapter(Context context, List<SavedItem> items) {
        mContext = context;
        this.items = items;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_sticker_saved, null);
        }

        ImageView iv_avatar = (ImageView) ViewUtils.findView(convertView, R.id.iv_avatar);
        ImageView iv_delete = (ImageView) ViewUtils.findView(convertView, R.id.iv_delete);

        SavedItem item = items.get(position);

        if (selectMode) {
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.GONE);
        }

        String uri = "file://" + item.avatarPath;
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageOptionUtils.initOptions();
        imageLoader.displayImage(uri, iv_avatar, ImageOptionUtils.getDisplayOptions());

        return convertView;
    }

    /**
     * Inner, non-static class, so creating a SavedItem needs an enclosing adapter instance; path
     * and marked are not read by this adapter.
     */
    public final class SavedItem {
        public String avatarPath;

        public String path;

        public boolean marked;
    }
}
