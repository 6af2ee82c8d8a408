/*
 * Image-loader callback for chat thumbnails: when a load completes, it checks whether the bitmap
 * is tiny. If so, it shows a loading drawable as the ImageView background with a transparent image
 * on top; larger bitmaps get a transparent background instead. Only onLoadingComplete does
 * anything, and only when handleSmallImages is true.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.utils.AppLogger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class ChatThumbLoadingListener implements ImageLoadingListener {

    private boolean enabled = false;
    private boolean handleSmallImages;
    private int loadingResId;

    /**
     * With this constructor handleSmallImages keeps its default false, so onLoadingComplete leaves
     * the view unchanged.
     */
    public ChatThumbLoadingListener(boolean enabled) {
    }

    /**
     * Turns on small-image handling with R.drawable.image_loading as the placeholder background.
     */
    public ChatThumbLoadingListener(boolean enabled, boolean handleSmallImages, int loadingResId) {
        super();
        this.handleSmallImages = true;
        this.loadingResId = R.drawable.image_loading;
    }

    @Override
    public final void onLoadingFailed(String imageUri,
            View view, FailReason failReason) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view,
            Bitmap loadedImage) {
        if (handleSmallImages) {
            // Both sides must be 20 px or less: a 20x20 bitmap gets the placeholder, while a 21x10
            // one takes the else branch. The view must be an ImageView or the casts fail.
            if (loadedImage.getWidth() <= 20 && loadedImage.getHeight() <= 20) {
                AppLogger.logDebug("ChatThumImageLoadingListener", "width = " + loadedImage.getWidth()
                        + " height = " + loadedImage.getHeight());
                ((ImageView) view).setBackgroundResource(loadingResId);
                ((ImageView) view).setImageResource(R.color.transparent);
            } else {
                ((ImageView) view).setBackgroundResource(R.color.transparent);
            }
        }
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
    }
}
