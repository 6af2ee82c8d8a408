/*
 * Path-based existence checks, copies and deletes, all passed to com.syvitia.utils.FileUtils;
 * exists, fileExists and isFileExists are the same call.
 */
package com.syvitia.logging;

import java.io.File;

public final class FileUtils {
    public static boolean exists(String path) {
        return com.syvitia.utils.FileUtils.fileExists(path);
    }

    public static boolean fileExists(String path) {
        return com.syvitia.utils.FileUtils.fileExists(path);
    }

    public static boolean isFileExists(String path) {
        return com.syvitia.utils.FileUtils.fileExists(path);
    }

    /** Size in bytes, 0 for an empty path or a missing file. */
    public static long getFileSize(String path) {
        return com.syvitia.utils.FileUtils.getPathSize(path);
    }

    public static boolean copyFile(String srcPath, String desPath) {
        return com.syvitia.utils.FileUtils.copyFile(srcPath, desPath);
    }

    /**
     * Takes a File and calls utils deleteFile, unlike deleteFile(String) below, which takes a path
     * and calls deleteFileOrDir, so the two names map to different operations.
     */
    public static boolean delete(File file) {
        return com.syvitia.utils.FileUtils.deleteFile(file);
    }

    public static boolean deleteFile(String path) {
        return com.syvitia.utils.FileUtils.deleteFileOrDir(path);
    }
}
