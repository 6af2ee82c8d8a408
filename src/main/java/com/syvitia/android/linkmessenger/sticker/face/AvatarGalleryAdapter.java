/*
 * Supplies Gallery items for avatar thumbnails, building a new RelativeLayout with a centered
 * ImageView on every call without reusing convertView. The item at selectedIndex gets a circle
 * background, padding and the larger highlight size; other items use the normal size. Every
 * container is as tall as the highlight width, so selected and unselected items share one height.
 */
package com.syvitia.android.linkmessenger.sticker.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.AvatarMakeBean;

import java.util.List;

public final class AvatarGalleryAdapter extends BaseAdapter {

    private Context mContext;

    private List<AvatarMakeBean> avatars;
    
    /**
     * Compared with the raw position in getView; only the matching item is drawn highlighted.
     */
    public int selectedIndex;

    public AvatarGalleryAdapter(Context context, List<AvatarMakeBean> avatars) {
        mContext = context;
        this.avatars = avatars;
    }

    @Override
    public final int getCount() {
        return avatars.size();
    }

    @Override
    public final Object getItem(int position) {
        return avatars.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        RelativeLayout rl = new RelativeLayout(mContext);
        ImageView iv = new ImageView(mContext);
        rl.addView(iv);

        // The modulo maps any position into the list; for example, position 7 with 5 avatars shows
        // item 2.
        AvatarMakeBean avatar = avatars.get(position % avatars.size());

        final int widthNormal = mContext.getResources().getDimensionPixelSize(R.dimen.sticker_camera_gallery_item_normal_width);
        final int widthHl = mContext.getResources().getDimensionPixelSize(R.dimen.sticker_camera_gallery_item_hl_width);

        int width = widthNormal;
        if (position == selectedIndex) {
            iv.setBackgroundResource(R.drawable.type_find_circle);
            final int widthHlPadding = mContext.getResources().getDimensionPixelSize(R.dimen.sticker_camera_gallery_item_hl_padding_width);
            iv.setPadding(widthHlPadding, widthHlPadding, widthHlPadding, widthHlPadding);
            width = widthHl;
        }
        // Height is always the highlight width, so selecting an item does not change the Gallery's
        // height.
        rl.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, widthHl));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, width);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(param);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(avatar.faceThumbShown);

        return rl;
    }
}
