/*
 * Blur entry point that forwards to FastBlur.doBlur unchanged.
 */
package com.syvitia.app.common.storage;

import android.graphics.Bitmap;

public final class ImageEffects {
    public static Bitmap blur(Bitmap source, int radius) {
        return FastBlur.doBlur(source, radius);
    }
}
