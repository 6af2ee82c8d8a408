/*
 * Renders one page of sticker cells, each a square frame holding the sticker's looping animation,
 * plus a lock icon when the face is locked. FacePagerAdapter.updatePager replaces the public
 * stickers list directly and calls notifyDataSetChanged instead of creating a new adapter. Each
 * cell stores its FaceInfo under tag_first for the page's click listener.
 */
package com.syvitia.android.linkmessenger.sticker.face;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.stickerfactory.model.FaceInfo;
import com.syvitia.android.linkmessenger.utils.ViewUtils;

import java.util.List;

/**
 * Grid adapter for one page of stickers. Each cell carries its FaceInfo under the tag_first
 * tag, and the page's click listener reads the sticker back from that tag.
 */
public final class StickerFaceAdapter extends BaseAdapter {
    private Activity activity;

    public List<FaceInfo> stickers;

    public StickerFaceAdapter(Activity activity, List<FaceInfo> stickers) {
        this.activity = activity;
        this.stickers = stickers;
    }

    @Override
    public final synchronized int getCount() {
        return stickers.size();
    }

    @Override
    public final Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_face_grid_item, null);
        }
        RelativeLayout rl_face_item = (RelativeLayout) ViewUtils.findView(convertView, R.id.rl_face_item);
        ImageView image = (ImageView) ViewUtils.findView(convertView, R.id.image);
        ImageView iv_lock = (ImageView) ViewUtils.findView(convertView, R.id.iv_lock);

        // The size is set on every bind, with width equal to height, so a recycled cell stays
        // square.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_face_item.getLayoutParams();
        layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.sticker_default_gif_width);
        layoutParams.height = layoutParams.width;

        FaceInfo item = stickers.get(position);

        // Lock state 1 shows the lock icon; any other value hides it.
        if (item.faceData.getIsLock() == 1) {
            iv_lock.setVisibility(View.VISIBLE);
        } else {
            iv_lock.setVisibility(View.GONE);
        }
        // The animation is used as a looping background with a transparent image on top, so only
        // the animation shows. Clearing the background otherwise keeps a recycled cell from
        // showing the previous sticker's animation.
        if (item.animation != null) {
            image.setImageResource(R.color.transparent);
            item.animation.setOneShot(false);
            image.setBackgroundDrawable(item.animation);
            item.animation.start();
        } else {
            image.setBackgroundDrawable(null);
        }
        // Read back by FacePagerAdapter's click listener to report the selected sticker.
        convertView.setTag(R.id.tag_first, item);

        return convertView;
    }
}
