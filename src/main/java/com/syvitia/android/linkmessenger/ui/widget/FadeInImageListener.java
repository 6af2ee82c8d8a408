/*
 * Fades in an image the first time its URI finishes loading and skips the fade on every later load
 * of that URI.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class FadeInImageListener extends SimpleImageLoadingListener {

    /**
     * Static and synchronized, so all instances and threads share one record of animated URIs;
     * this class only adds entries and never removes them.
     */
    static final List<String> loadedUris = Collections
            .synchronizedList(new LinkedList<String>());

    @Override
    public final void onLoadingComplete(String imageUri, View view,
            Bitmap loadedImage) {

        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            boolean isCanAnimate = !loadedUris.contains(imageUri);
            if (isCanAnimate) {
                // Runs a 500 ms fade on the ImageView the bitmap was set on; a null bitmap is
                // skipped without recording the URI.
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUris.add(imageUri);
            }
        }
    }
}
