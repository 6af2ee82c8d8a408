/*
 * Marks an image as loading by creating an empty file named after the key's cache file name plus
 * "ing" in the images cache directory; isLoading checks that the file exists and clearLoading
 * deletes it. Because the marker lives on disk, it outlasts the process if clearLoading is never
 * reached.
 */
package com.syvitia.android.linkmessenger.utils.img;

import android.text.TextUtils;

import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 记录某张图片是否正在下载
 */
public final class ImageLoadingFlags {

    private static ImageLoadingFlags instance = new ImageLoadingFlags();

    public static synchronized ImageLoadingFlags getInstance() {
        if (instance == null) {
            instance = new ImageLoadingFlags();
        }
        return instance;
    }

    public static void markLoading(String key) {
        String fileName = StorageUtil.getFileName(key);
        // A key with no file name is a no-op here and reads as not loading in isLoading; a failed
        // create is only printed.
        if (!TextUtils.isEmpty(fileName)) {
            File loadingFile = new File(StorageUtil.getImagesCacheDir(), fileName + "ing");
            try {
                loadingFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearLoading(String key) {
        String fileName = StorageUtil.getFileName(key);
        if (!TextUtils.isEmpty(fileName)) {
            File loadingFile = new File(StorageUtil.getImagesCacheDir(), fileName + "ing");
            FileUtils.deleteFile(loadingFile);
        }
    }

    public static boolean isLoading(String key) {
        String fileName = StorageUtil.getFileName(key);
        if (!TextUtils.isEmpty(fileName)) {
            return FileUtils.fileExists(new File(StorageUtil.getImagesCacheDir(),
                    fileName + "ing"));
        }
        return false;
    }
}
