/*
 * Shows the photos held by the shared PhotoSelectionManager as square thumbnails with delete
 * buttons. The adapter keeps no list of its own; count and items come from the manager on every
 * call. Deleting removes the photo from the manager, clears the manager when it becomes empty,
 * refreshes the grid and then notifies deleteListener.
 */
package com.syvitia.android.linkmessenger.adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 动态发布选择的图片展示
 */
public final class PhotoSelectAdapter
        extends BaseAdapter {
    /**
     * Read on every getView, so a change shows after the next rebind such as notifyDataSetChanged.
     */
    public boolean hideDeleteButton = false;
    private Context mContext;

    /**
     * 每一项的大小
     */
    private int itemSize;

    public PhotoSelectAdapter(Context mContext) {
        this.mContext = mContext;
        int pad = (int) mContext.getResources().getDimension(R.dimen.normal_size_dp_fourtenn);
        // The side fits three squares with four gaps, for example a width of 1080 and a gap of 42
        // gives (1080 - 168) / 3 = 304 pixels.
        itemSize = (DisplayUtil.getScreenWidth() - pad * 4) / 3;
    }

    @Override
    public final int getCount() {
        return PhotoSelectionManager.getInstance().getCount();
    }

    @Override
    public final Object getItem(int position) {
        return PhotoSelectionManager.getInstance().getPhoto(position);
    }

    /**
     * Same lookup as getItem, but static and typed.
     */
    public static SelectPhotoBean getPhotoAt(int position) {
        return PhotoSelectionManager.getInstance().getPhoto(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is never reused, so every bind also
        // creates a new delete listener.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_moment_selected_photo, null);
        LinearLayout layout_bg = (LinearLayout) v.findViewById(R.id.dynamic_selected_bg_layout);
        ImageView img = (ImageView) v.findViewById(R.id.dynamic_selected_photo_img);
        ImageView img_del = (ImageView) v.findViewById(R.id.dynamic_selected_del_img);

        final SelectPhotoBean select_photo_bean = PhotoSelectionManager.getInstance().getPhoto(position);
        img.getLayoutParams().width = itemSize;
        img.getLayoutParams().height = itemSize;
        img_del.setVisibility(View.VISIBLE);
        layout_bg.setBackgroundResource(R.color.moment_album_border);

        // The image loader takes URI strings, so the local path gets the file scheme.
        String path = "file://" + select_photo_bean.imagePath;
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageOptions.getInstance();
        imageLoader.displayImage(path, img, ImageOptions.getSmallPicOptionsNoFade());

        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is checked against the current count because
                // the selection may have shrunk before the click.
                int idx = position;
                if (idx >= 0 && idx < getCount()) {
                    PhotoSelectionManager.getInstance().remove(idx);
                    if (getCount() == 0) {
                        PhotoSelectionManager.getInstance().clearData();
                    }
                    notifyDataSetChanged();
                }
                // The listener is called with the captured position even when the bounds check
                // skipped the removal.
                if (deleteListener != null) {
                    deleteListener.onPhotoDelete(position);
                }
            }
        });
        if (hideDeleteButton) {
            img_del.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * 图片删除监听器
     */
    public OnPhotoDeleteListener deleteListener;

    public static interface OnPhotoDeleteListener {
        public void onPhotoDelete(int position);
    }
}
