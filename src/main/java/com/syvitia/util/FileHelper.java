/*
 * Existence check and delete by path; delete removes a file or a folder through deleteFileOrDir.
 */
package com.syvitia.util;

public final class FileHelper {
    public static boolean exists(String path) {
        return com.syvitia.utils.FileUtils.fileExists(path);
    }

    public static boolean delete(String path) {
        return com.syvitia.utils.FileUtils.deleteFileOrDir(path);
    }
}
