/*
 * Backs a ViewPager with one image page per path. Each page is inflated on demand and shows either
 * a remote URL through Universal Image Loader or a local path through the app's ImageCache. The
 * page view itself is returned as the page key, so isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.syvitia.android.linkmessenger.adapter2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.ChatImageView;
import com.syvitia.android.linkmessenger.ui.widget.ChatThumbLoadingListener;
import com.syvitia.android.linkmessenger.utils.ViewFinder;
import com.syvitia.android.linkmessenger.utils.img.ImageCache;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class ImagePagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    private List<String>   imagePaths = new ArrayList<String>();

    public ImagePagerAdapter(Activity activity, List<String> imagePathsIn) {
        inflater = LayoutInflater.from(activity);
        // Copies the caller's paths into this adapter's own list, so later changes to the caller's
        // list do not change getCount.
        imagePaths.addAll(imagePathsIn);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.view_pager_image_item, null);
        ChatImageView imageView = (ChatImageView) ViewFinder.findViewCached(imageLayout, R.id.image);

        String path = imagePaths.get(position);
        DisplayImageOptions options = ImageOptions.getInstance().getOptionsWithPlaceholder(true, 0);
        if (!TextUtils.isEmpty(path) && (path.startsWith("http://") || path.startsWith("https://"))) {
            ImageLoader.getInstance().displayImage(path, imageView, options, new ChatThumbLoadingListener(false));
        } else {
            Bitmap thumb = ImageCache.getInstance().get(path);
            // A missing or recycled cached bitmap cannot be drawn. In that case the view is
            // cleared and ImageCache is asked to load the path, with image_loading as the
            // placeholder.
            if (thumb == null || thumb.isRecycled()) {
                imageView.setImageDrawable(null);
                imageView.setImageBitmap(null);
                ImageCache.getInstance().loadChatImage(imageView, null, path,
                        R.drawable.image_loading, imageView.getContext(), false, 0);
            } else {
                // A usable cached bitmap is shown directly, on a transparent background.
                imageView.setBackgroundColor(imageView.getResources().getColor(R.color.transparent));
                imageView.setImageBitmap(thumb);
            }
        }

        // The page is added to the container before it is returned, as a PagerAdapter built on
        // views must do in instantiateItem.
        view.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
