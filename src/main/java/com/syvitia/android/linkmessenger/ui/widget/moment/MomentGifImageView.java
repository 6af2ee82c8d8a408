/*
 * Draws an image and, when setDrawTag(true) has been called, overlays a GIF badge bitmap in its
 * bottom-right corner. The badge is decoded once into a static bitmap shared by all instances.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;

/***
 * GIF图标显示
 */
public final class MomentGifImageView extends ImageView {

    public boolean drawGif = false;
    /**
     * Decoded lazily on first draw and decoded again if it has been recycled.
     */
    public static Bitmap gifBitmap;

    public MomentGifImageView(Context context) {
        super(context);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if(drawGif) {
                int imgWidth = getWidth();
                int imgHeight = getHeight();
                if(gifBitmap == null || gifBitmap.isRecycled()) {
                    gifBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_moment_gif);
                }
                // Right and bottom alignment: a 200x200 view with a 40x30 badge draws it at (160,
                // 170); errors here are swallowed, leaving only the base image.
                canvas.drawBitmap(gifBitmap, imgWidth - gifBitmap.getWidth(), imgHeight - gifBitmap.getHeight(), null);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
    }

    /***
     * 设置GIF标识字段
     * 
     * @param check
     */
    public final void setDrawTag(boolean check) {
        this.drawGif = check;
    }

}
