/*
 * Fills a grid with avatar images loaded from local file paths through Universal Image Loader,
 * reusing inflated cells. selectMode shows or hides the selection marker on every cell at once; no
 * per-item selection is kept here.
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
 * avatar grid adapter
 */
public final class AvatarSelectAdapter extends BaseAdapter {

    private Context mContext;

    private List<Item> items;

    /**
     * Applies to all cells; the grid must be refreshed after changing it for visible cells to
     * update.
     */
    public boolean selectMode = false;

    public AvatarSelectAdapter(Context context, List<Item> items) {
        this.mContext = context;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_sticker_avatar, null);
        }

        ImageView iv_avatar = (ImageView) ViewUtils.findView(convertView, R.id.iv_avatar);
        ImageView iv_sel = (ImageView) ViewUtils.findView(convertView, R.id.iv_sel);

        Item item = items.get(position);

        if (selectMode) {
            iv_sel.setVisibility(View.VISIBLE);
        } else {
            iv_sel.setVisibility(View.GONE);
        }

        String uri = "file://" + item.path;
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageOptionUtils.initOptions();
        imageLoader.displayImage(uri, iv_avatar, ImageOptionUtils.getDisplayOptions());

        return convertView;
    }

    /**
     * Inner, non-static class, so creating an Item needs an enclosing adapter instance.
     */
    public final class Item {
        public String path;
    }
}
