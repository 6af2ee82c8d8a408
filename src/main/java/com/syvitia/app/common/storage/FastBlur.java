/*
 * doBlur copies the pixels into an int ARGB array and has boxBlur alternate between that array and
 * a scratch array, first along rows and then along columns. clamp and index let one routine serve
 * both directions. The result is always a new ARGB_8888 bitmap.
 */
package com.syvitia.app.common.storage;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a box blur in each direction, close to a Gaussian blur.
 */
public final class FastBlur {
    /** A blurred copy of the bitmap; radius is in pixels. The source is left as it is. */
    public static Bitmap doBlur(Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass reads pixels into tmp by rows, then tmp back into pixels by columns, so after
        // the loop the finished image is in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** One box blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            // The running sum of each channel is primed for position 0 over offsets -r to r.
            int a = 0, red = 0, g = 0, b = 0;
            // Edge pixels repeat outside the image.
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, clamp(i, length), w, horizontal)];
                // Using >>> 24 keeps alpha unsigned; >> would sign-extend opaque pixels to
                // negative values.
                a += p >>> 24; red += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            int size = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                // Integer average of the 2r+1 window. For r=1 and one channel along a row of 30,
                // 60, 90, the outputs are (30+30+60)/3=40, (30+60+90)/3=60 and (60+90+90)/3=80.
                dst[index(line, i, w, horizontal)] = ((a / size) << 24) | ((red / size) << 16) | ((g / size) << 8) | (b / size);
                // Slides the window one step by dropping the pixel at i-r and adding the one at
                // i+r+1, both clamped, so each output costs the same whatever the radius.
                int out = src[index(line, clamp(i - r, length), w, horizontal)];
                int in = src[index(line, clamp(i + r + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
