/*
 * Checks whether a file exists and copies files by passing the call to com.syvitia.utils.FileUtils
 * and returning its boolean.
 */
package com.syvitia.common;

public final class FileUtils {
    public static boolean isFileExist(String path) {
        return com.syvitia.utils.FileUtils.fileExists(path);
    }

    public static boolean copyFile(String srcPath, String desPath) {
        return com.syvitia.utils.FileUtils.copyFile(srcPath, desPath);
    }
}
