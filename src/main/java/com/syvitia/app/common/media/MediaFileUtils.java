/*
 * Media helpers that forward to StorageUtil to compress a picture into a temporary copy, to read
 * an image's format code and to get a message's voice file path.
 */
package com.syvitia.app.common.media;

import android.content.Context;

import com.syvitia.app.common.storage.StorageUtil;

public final class MediaFileUtils {
    /**
     * Compresses the picture into the temp folder for sending; the path of the copy, or null.
     * StorageUtil decodes at the screen size, which is what callers pass as width and height.
     */
    public static String compressImage(Context context, String path, int width, int height) {
        // The copy's file name is the current time in milliseconds with a .jpg suffix.
        return StorageUtil.compressImageToTemp(path, System.currentTimeMillis() + ".jpg", true);
    }

    /** 1 GIF, 2 PNG, 3 JPEG, 4 WebP, 0 unknown. */
    public static int getImageType(String path) {
        return StorageUtil.getImageFormat(path);
    }

    public static String getVoicePath(String clientMsgId) {
        return StorageUtil.getVoicePath(clientMsgId);
    }
}
