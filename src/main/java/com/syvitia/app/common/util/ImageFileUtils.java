/*
 * Passes picture compression to MediaFileUtils and size formatting to StorageUtil; compressImage
 * returns whatever MediaFileUtils gives, with no fallback to the input path.
 */
package com.syvitia.app.common.util;

import android.content.Context;

import com.syvitia.app.common.media.MediaFileUtils;
import com.syvitia.app.common.storage.StorageUtil;

public final class ImageFileUtils {
    public static String compressImage(Context context, String path, int width, int height) {
        return MediaFileUtils.compressImage(context, path, width, height);
    }

    public static String formatFileSize(long size) {
        return StorageUtil.formatFileSize(size);
    }
}
