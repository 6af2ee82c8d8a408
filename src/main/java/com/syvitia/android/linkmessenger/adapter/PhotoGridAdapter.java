/*
 * Shows the photos held by the shared PhotoSelectionManager in a grid of three columns. The
 * constructor caps that manager at three photos. While fewer than three are selected, the count
 * includes one extra trailing slot, which is drawn invisible. Each cell is inflated fresh and
 * loads its photo from the local file path. After loading, a very tall, large image is redrawn
 * from its thumbnail when one exists.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 动态相册选择
 */
public final class PhotoGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context        context;
    private PhotoSelectionManager photoManager;
    private DisplayImageOptions displayOptions;
    private ImageLoader       imageLoader;
    private int               itemSize;

    public PhotoGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        photoManager = PhotoSelectionManager.getInstance();
        // Sets maxCount on the singleton manager, so the limit of three applies to every user of
        // that same instance.
        photoManager.maxCount = 3;
        displayOptions = ImageOptions.getInstance().getSmallPicOptionsNoFade();
        imageLoader = ImageLoader.getInstance();
        int MiddleMargin = (int) context.getResources().getDimension(R.dimen.MiddleMargin);
        // The cell size is a third of the screen width after four middle margins, e.g. 1080 pixels
        // with a 16-pixel margin gives (1080 - 64) / 3 = 338.
        itemSize = (DisplayUtil.getScreenWidth() - MiddleMargin * 4) / 3;
    }

    @Override
    public int getCount() {
        // Adds the trailing empty slot below three photos: 0 selected gives 1, 2 gives 3, 3 gives
        // 3.
        int count = PhotoSelectionManager.getInstance().getCount();
        if (count<3) {
            count++;
        }else{
            count = PhotoSelectionManager.getInstance().getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    public SelectPhotoBean getPhoto(int position) {
        return photoManager.getPhoto(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new cell is inflated on each call, so no state carries over
        // between rows.
        View imageItemLayout = inflater.inflate(R.layout.item_feedback_pic, null);
        final ImageView photoView = (ImageView) imageItemLayout.findViewById(R.id.dynamic_selected_photo_img);
        final SelectPhotoBean photoBean = getPhoto(position);
        // Each side is the cell size minus the normal_size_dp_six dimension, so cells leave a gap
        // between them.
        photoView.getLayoutParams().width = itemSize - (int) context.getResources().getDimension(R.dimen.normal_size_dp_six);
        photoView.getLayoutParams().height = itemSize - (int) context.getResources().getDimension(R.dimen.normal_size_dp_six);
        
        // The image is cleared before loading so the cell shows nothing until the load completes.
        photoView.setImageBitmap(null);
        // The last slot stays invisible when it has no bean or an empty path, which is how the
        // trailing slot from getCount appears.
        if (position == getCount() - 1 && ( photoBean == null || TextUtils.isEmpty(photoBean.imagePath))) {
            photoView.setVisibility(View.INVISIBLE);
        } else {
            photoView.setVisibility(View.VISIBLE);
            String url = "file://" + photoBean.imagePath;
            imageLoader.displayImage(url, photoView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    if (context == null || view == null) {
                        return;
                    }
                    try {
                        long size = FileUtils.getPathSize(photoBean.imagePath);
                        // The thumbnail is used when the image is over three times taller than
                        // wide and its file is at least 180 KB (184320 bytes). For example, a
                        // 400×1300 image of 200 KB qualifies. Errors, including OutOfMemoryError,
                        // are caught so the already displayed image stays.
                        if (loadedImage.getHeight() > loadedImage.getWidth()*3 && size >= 180* 1024 && !TextUtils.isEmpty(photoBean.thumbnailPath) && !uri.equals(photoBean.thumbnailPath)) {
                            ImageLoader.getInstance().displayImage("file://" + photoBean.thumbnailPath, photoView, displayOptions);
                        }
                    } catch (OutOfMemoryError e) {

                    } catch (Exception e) {
                    }
                }
            });
        }
        return imageItemLayout;
    }

}
