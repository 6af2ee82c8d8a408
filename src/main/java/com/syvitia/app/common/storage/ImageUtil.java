/*
 * Bitmap helpers for viewing and sending pictures. Decoding reads only the bounds first, then
 * picks a power-of-two sample size and applies a rotation taken from EXIF; saving encodes into
 * memory and then calls writeBytes. rotate recycles its input when it makes a new bitmap, so
 * callers must not use the input afterwards. The screen-based size checks read DisplayUtil on
 * every call, and many public methods are aliases of the method they forward to.
 */
package com.syvitia.app.common.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Decoding, rotating, scaling, compressing and saving of images.
 * <p>
 * Size rules: a long image has one side at least LONG_RATIO times the other; an oversize (or
 * large) image is longer than the screen's longer side; a small one fits in half the screen's
 * shorter side.
 */
public final class ImageUtil {
    /**
     * An image is long when one side is at least three times the other: 300 x 900 is long, 300 x
     * 899 is not.
     */
    static final int LONG_RATIO = 3;
    static final int JPEG_QUALITY = 90;
    /**
     * Lowest quality the loop in compressBitmapWithFormat goes down to.
     */
    private static final int MIN_QUALITY = 10;

    /** Clockwise rotation in degrees that the file's EXIF orientation asks for; 0 when none. */
    public static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three pure rotations map to degrees; mirrored orientations and a missing
            // tag give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as upright instead of failing.
            return 0;
        }
    }

    public static int readPictureDegree(String path) {
        return readRotation(path);
    }

    public static int getRotateDegree(String path) {
        return readRotation(path);
    }

    /** {width, height} of the image file, read from its header; {0, 0} when it isn't an image. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // On failure BitmapFactory leaves outWidth and outHeight at -1; the max with 0 turns that
        // into {0, 0}.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        // A non-positive request means no reduction.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // Doubling stops once the next halving would drop either side below the request: 4000 x
        // 3000 asked for 1000 x 700 gives 2, then 4 (1000 x 750), and stops before 8 (500 x 375).
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Decodes the file at a reduced size that still covers reqWidth x reqHeight and turns it by
     * rotation degrees. Null when the file can't be decoded or memory runs out.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, int rotation) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Non-positive bounds mean the file is missing or is not a decodable image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // A turned image swaps its sides, so the bounds are compared the same way.
            boolean swap = rotation == 90 || rotation == 270;
            // Example: a 4000 x 3000 file with rotation 90 and a request of 1080 x 1920 is
            // compared against 1920 x 1080. That gives sample 2, a 2000 x 1500 decode and a 1500 x
            // 2000 result after rotation.
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight,
                    swap ? reqHeight : reqWidth, swap ? reqWidth : reqHeight);
            // The same options object is reused with bounds-only decoding turned off, so the
            // sample size applies to the real decode.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // rotate passes a null decode through, and it recycles the unrotated bitmap when it
            // makes a turned copy.
            return rotate(bitmap, rotation);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeRotatedBitmap(String path, int reqWidth, int reqHeight, int rotation) {
        return decodeSampledBitmap(path, reqWidth, reqHeight, rotation);
    }

    public static Bitmap decodeRotatedFile(String path, int reqWidth, int reqHeight, int rotation) {
        return decodeSampledBitmap(path, reqWidth, reqHeight, rotation);
    }

    /** Decodes the whole file; if memory runs out, at the size of the screen. */
    public static Bitmap decodeFile(String path) {
        if (!FileUtils.fileExists(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            // The fallback is not rotated, unlike in decodeBitmap, so EXIF orientation is ignored
            // on both paths of this method.
            return decodeSampledBitmap(path, DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight(), 0);
        }
    }

    public static Bitmap decodeImage(String path) {
        return decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /** Decodes the file at about the size of the screen, turned upright. */
    public static Bitmap decodeBitmap(String path) {
        if (!FileUtils.fileExists(path)) {
            return null;
        }
        // Rotation is read from EXIF before decoding, so the sample size calculation can swap the
        // screen sides for 90 and 270.
        return decodeSampledBitmap(path, DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight(), readRotation(path));
    }

    /** The bitmap turned clockwise by degrees; the same bitmap for 0 or null. */
    static Bitmap rotate(Bitmap bitmap, int degrees) {
        // degrees % 360 == 0 also covers 360 and -360.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the same object when the transform changes nothing, and
        // recycling it then would destroy the result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Writes the file at srcPath, turned by degrees, to destPath. */
    public static boolean rotateImage(int degrees, String srcPath, String destPath) {
        Bitmap bitmap = decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        // rotate recycles the decoded bitmap when it makes a new one, so only the returned bitmap
        // is recycled below.
        bitmap = rotate(bitmap, degrees);
        // The output format comes from the destPath extension, not from the source file.
        boolean ok = saveBitmap(bitmap, destPath, JPEG_QUALITY);
        bitmap.recycle();
        return ok;
    }

    /**
     * Scales the bitmap down to fit in maxWidth x maxHeight, keeping its proportions. The result is
     * a new bitmap (a copy when it already fits), as the callers recycle the one they pass.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        // The smaller ratio keeps both sides inside the box: 2000 x 1000 into 1000 x 1000 gives
        // min(0.5, 1.0) = 0.5, so the result is 1000 x 500.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            // Images smaller than the box are never enlarged.
            return bitmap.copy(bitmap.getConfig(), true);
        }
        // Math.max keeps each side at least 1 pixel for very thin images.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** The bitmap scaled to fit the width of the screen. */
    public static Bitmap toDisplayBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The height keeps the aspect ratio, and the image may be enlarged: 500 x 1000 on a screen
        // 1080 pixels wide becomes 1080 x 2160.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, height), true);
    }

    public static boolean isLongImage(int width, int height) {
        return width > 0 && height > 0 && (height >= width * LONG_RATIO || width >= height * LONG_RATIO);
    }

    public static boolean isVerticalLongImage(int width, int height) {
        // Only the tall direction counts here; a wide strip such as 900 x 300 is long but not
        // vertically long.
        return width > 0 && height >= width * LONG_RATIO;
    }

    /** Long images fill the view and are cropped instead of shrunk to a strip. */
    public static boolean shouldCenterCrop(int width, int height) {
        return isLongImage(width, height);
    }

    public static boolean isOversize(int width, int height) {
        // The image is compared with the screen's longer side in either orientation: on a 1080 x
        // 1920 screen, 2000 x 1000 is oversize and 1920 x 1900 is not.
        int screen = Math.max(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight());
        return Math.max(width, height) > screen;
    }

    public static boolean isLargeImage(int width, int height) {
        return isOversize(width, height);
    }

    public static boolean isSmallSize(int width, int height) {
        // The limit is half the shorter side: on a 1080 x 1920 screen it is 540, so 540 x 300 is
        // small and 541 x 300 is not.
        int half = Math.min(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight()) / 2;
        return Math.max(width, height) <= half;
    }

    /** Writes the bytes to path, creating its folders. */
    static boolean writeBytes(byte[] data, String path) {
        File file = new File(path);
        // When ensureFile fails, nothing is written.
        if (!FileUtils.ensureFile(file)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally runs on both the success path and the IOException path.
            FileUtils.close(out);
        }
    }

    /**
     * Encodes the bitmap, lowering the quality in steps of 10 until it takes at most maxBytes
     * (or the quality reaches 10), and writes it to outPath. PNG ignores quality and is written
     * once. The caller picks maxBytes by isOversize.
     */
    public static boolean compressBitmapWithFormat(Bitmap bitmap, Bitmap.CompressFormat format, long maxBytes, String outPath, boolean isOversize) {
        if (bitmap == null) {
            return false;
        }
        int quality = JPEG_QUALITY;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bos);
        // At most nine encodes: quality 90, then 80 and so on down to 10, stopping early once the
        // size fits. The last encode is written even if it is still above maxBytes.
        while (format != Bitmap.CompressFormat.PNG && bos.size() > maxBytes && quality > MIN_QUALITY) {
            quality -= 10;
            // reset discards the previous attempt, so the size reflects only the current quality.
            bos.reset();
            bitmap.compress(format, quality, bos);
        }
        return writeBytes(bos.toByteArray(), outPath);
    }

    /** JPEG compression to at most maxBytes. */
    public static boolean compressBitmapToFile(Bitmap bitmap, long srcFileSize, long maxBytes, String outPath, boolean isOversize) {
        return compressBitmapWithFormat(bitmap, Bitmap.CompressFormat.JPEG, maxBytes, outPath, isOversize);
    }

    /** The format a file name asks for: PNG for ".png", WebP for ".webp", else JPEG. */
    static Bitmap.CompressFormat formatOf(String path) {
        // Lower-casing makes IMG.PNG and img.png both choose PNG.
        String lower = path.toLowerCase();
        if (lower.endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        }
        if (lower.endsWith(".webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    /** Saves the bitmap in the format its file name asks for. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        // The path is checked here because formatOf would throw on null.
        if (bitmap == null || path == null) {
            return false;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(formatOf(path), quality, bos);
        return writeBytes(bos.toByteArray(), path);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, JPEG_QUALITY);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, JPEG_QUALITY);
    }

    public static boolean writeBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, JPEG_QUALITY);
    }

    private static boolean saveScaled(Bitmap bitmap, String path, int width, int height, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        Bitmap scaled = scaleBitmap(bitmap, width, height);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The format is the caller's choice and is not taken from the path, unlike in saveBitmap.
        scaled.compress(format, JPEG_QUALITY, bos);
        // scaleBitmap can return the input itself when the limits are non-positive, so only a
        // distinct copy is recycled here; the caller keeps ownership of bitmap.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return writeBytes(bos.toByteArray(), path);
    }

    /** Saves the bitmap shrunk to fit width x height. */
    public static boolean saveScaledBitmap(Bitmap bitmap, String path, int width, int height) {
        return saveScaled(bitmap, path, width, height, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveScaledJpeg(Bitmap bitmap, String path, int width, int height) {
        return saveScaled(bitmap, path, width, height, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveScaledPng(Bitmap bitmap, String path, int width, int height) {
        return saveScaled(bitmap, path, width, height, Bitmap.CompressFormat.PNG);
    }

    /**
     * A size x size picture of up to nine bitmaps, as for a group avatar: one fills it, two to
     * four take a 2x2 grid, five to nine a 3x3 grid. Null for no bitmaps.
     */
    public static Bitmap combineBitmaps(List<Bitmap> bitmaps, int size) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        // Bitmaps beyond the ninth are ignored.
        int count = Math.min(bitmaps.size(), 9);
        int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        // Ceiling division: 5 bitmaps in 3 columns need 2 rows.
        int rows = (count + columns - 1) / columns;
        int gap = size / 40;
        // Cells share the width with columns + 1 gaps, outer edges included: size 200 gives a gap
        // of 5 and, for 3 columns, a cell of (200 - 20) / 3 = 60.
        int cell = (size - gap * (columns + 1)) / columns;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.LTGRAY);
        // The block of rows is centered vertically: with 2 rows of 60 and one gap, top = (200 -
        // 125) / 2 = 37.
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            Bitmap b = bitmaps.get(i);
            // A null entry leaves its cell as gray background but still takes its place in the
            // grid.
            if (b == null) {
                continue;
            }
            int row = i / columns;
            // A short last row is centered on its own: with 5 bitmaps the second row holds 2 cells
            // starting at x = (200 - 125) / 2 = 37, while the first row's cells start at 5, 70 and
            // 135.
            int inRow = (row == rows - 1) ? count - row * columns : columns;
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2 + (i % columns) * (cell + gap);
            int y = top + row * (cell + gap);
            // A null source Rect draws the whole bitmap scaled into the square cell, so non-square
            // avatars are stretched.
            canvas.drawBitmap(b, null, new Rect(left, y, left + cell, y + cell), null);
        }
        return result;
    }
}
