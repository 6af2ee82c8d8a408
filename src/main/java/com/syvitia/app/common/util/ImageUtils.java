/*
 * Wraps picture handling in ImageUtil: reading a file's rotation and size, decoding a sampled
 * bitmap, and scaling, rotating, saving and compressing to a file. Compressing a whole file goes
 * to MediaFileUtils, and size text comes from StorageUtil. No method keeps state, and each returns
 * the delegate's result unchanged.
 */
package com.syvitia.app.common.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvitia.app.common.media.MediaFileUtils;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;

public final class ImageUtils {
    public static int getRotation(String path) {
        // getRotation, getRotateDegree and readPictureDegree make the same call, so they return
        // the same value for a path.
        return ImageUtil.readRotation(path);
    }

    public static int getRotateDegree(String path) {
        return ImageUtil.readRotation(path);
    }

    public static int readPictureDegree(String path) {
        return ImageUtil.readRotation(path);
    }

    public static int[] getImageSize(String path) {
        return ImageUtil.getImageSize(path);
    }

    public static boolean isLandscape(int width, int height) {
        // The test is strictly greater, so a square picture such as 800 by 800 does not count as
        // landscape.
        return width > height;
    }

    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight, int rotation) {
        return ImageUtil.decodeSampledBitmap(path, reqWidth, reqHeight, rotation);
    }

    /** Scales the bitmap down so that its longer side is at most maxSize. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        // The same maxSize is passed as both the width bound and the height bound.
        return ImageUtil.scaleBitmap(bitmap, maxSize, maxSize);
    }

    public static boolean rotateImage(int degrees, String srcPath, String destPath) {
        return ImageUtil.rotateImage(degrees, srcPath, destPath);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return ImageUtil.saveBitmap(bitmap, path);
    }

    public static boolean compressToFile(Bitmap bitmap, long srcFileSize, long maxBytes, String destPath, boolean isOversize) {
        return ImageUtil.compressBitmapToFile(bitmap, srcFileSize, maxBytes, destPath, isOversize);
    }

    public static String compressImage(Context context, String path, int width, int height) {
        return MediaFileUtils.compressImage(context, path, width, height);
    }

    public static String formatSize(long size) {
        return StorageUtil.formatFileSize(size);
    }
}
