/*
 * Gives the app's folders and the paths of chat pictures, emoji and moment media, and compresses
 * pictures, mostly by passing each call on to StorageUtil. Only getMediaDir builds a path itself,
 * and only the context-taking scaleImage adds a fallback of its own. Nothing is cached, so every
 * call asks StorageUtil again.
 */
package com.syvitia.app.common.util;

import android.content.Context;
import android.net.Uri;

import com.syvitia.app.common.media.MediaFileUtils;
import com.syvitia.app.common.storage.StorageUtil;

/**
 * App folders and the paths of message and moment files, on StorageUtil.
 */
public final class FileUtils {
    public static String getAppDir() {
        return StorageUtil.getAppDir();
    }

    public static String getStoragePath() {
        // Gives the same folder as getAppDir, because both call StorageUtil.getAppDir.
        return StorageUtil.getAppDir();
    }

    public static String getTempDir() {
        return StorageUtil.getTempDir();
    }

    /** Folder of the merged group pictures, named "<roomId>_<memberKey>". */
    public static String getGroupKeyDir() {
        return StorageUtil.getAvatarCacheDir();
    }

    /** Folder of the pictures and videos prepared for moments, created when missing. */
    public static String getMediaDir() {
        // The path is rebuilt on every call from the app folder, so an app folder "/x" gives
        // "/x/media".
        String dir = StorageUtil.getAppDir() + "/media";
        // createDirs runs on every call, so a media folder that was removed in the meantime is
        // made again before the path is returned.
        com.syvitia.utils.FileUtils.createDirs(dir);
        return dir;
    }

    public static String getChatImgPath(String clientMsgId, int sizeType) {
        return StorageUtil.getImageCachePath(clientMsgId, sizeType);
    }

    public static String getEmojiPath(String name, int sizeType) {
        return StorageUtil.getEmojiPath(name, sizeType);
    }

    public static String getEmojiFilePath(String uuid, int sizeType) {
        // Gives the same result as getEmojiPath for the same string and size, because the uuid
        // goes to StorageUtil in the place of the emoji name.
        return StorageUtil.getEmojiPath(uuid, sizeType);
    }

    /** 1 GIF, 2 PNG, 3 JPEG, 4 WebP, 0 unknown. */
    public static int getMediaType(String path) {
        return StorageUtil.getImageFormat(path);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return StorageUtil.getFilePathFromUri(context, uri);
    }

    public static String formatFileSize(long size) {
        return StorageUtil.formatFileSize(size);
    }

    /** Compresses the picture into the temp folder under the given file name. */
    public static String compressImage(String path, String fileName, boolean isOversize) {
        return StorageUtil.compressImageToTemp(path, fileName, isOversize);
    }

    /** Compresses srcPath into destPath; the path written, or null. */
    public static String scaleImage(String srcPath, String destPath, boolean isOversize) {
        // compressImage above only names the file and always writes into the temp folder, while
        // this form lets the caller choose the full target path.
        return StorageUtil.compressImageFile(srcPath, destPath, isOversize);
    }

    /** A compressed copy of the picture in the temp folder, or the picture itself when that fails. */
    public static String scaleImage(Context context, String path, int width, int height) {
        String result = MediaFileUtils.compressImage(context, path, width, height);
        // A null from MediaFileUtils becomes the input path, so the caller gets the uncompressed
        // original back instead of null.
        return result == null ? path : result;
    }
}
