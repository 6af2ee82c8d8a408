/*
 * Masks a photo with a picture: the photo is drawn into a new bitmap, then the mask is stretched
 * over it with a shared paint whose DST_IN mode keeps the photo only where the mask is opaque.
 * init creates that paint once and applyMask calls it itself.
 */
package com.syvitia.android.linkmessenger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Cuts a face out of a photo with a mask picture: only the photo's pixels under the mask's opaque
 * pixels are kept.
 */
public final class FaceMaskUtil {
    /**
     * Shared by every call once created; init's lock guards its creation.
     */
    private static Paint maskPaint;

    private FaceMaskUtil() {
    }

    /**
     * Prepares the paint once.
     */
    public static synchronized void init(Context context) {
        if (maskPaint == null) {
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // DST_IN keeps the photo already drawn, scaled by the mask's alpha: opaque mask keeps
            // it, transparent mask clears it.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
    }

    /**
     * The photo masked by the mask, which is stretched to the photo's size; the photo itself when
     * there is no mask.
     */
    public static Bitmap applyMask(Bitmap photo, Bitmap mask) {
        if (photo == null || mask == null) {
            return photo;
        }
        // Passing null is enough, because init builds the paint without reading the context.
        init(null);
        // A new ARGB_8888 bitmap, so the cut-out parts can be transparent and the photo itself
        // stays unchanged.
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(photo, 0, 0, null);
        // The whole mask is mapped onto the whole photo, so a 100x100 mask on a 400x300 photo is
        // stretched to 400x300.
        canvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()),
                new Rect(0, 0, photo.getWidth(), photo.getHeight()), maskPaint);
        return result;
    }
}
