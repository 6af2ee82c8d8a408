/*
 * Existence checks and a whole-file read from com.syvitia.utils.FileUtils; exists and fileExists
 * are one call.
 */
package com.syvitia.util;

import java.io.File;

public final class FileUtil {
    public static boolean exists(String path) {
        return com.syvitia.utils.FileUtils.fileExists(path);
    }

    public static boolean fileExists(String path) {
        return com.syvitia.utils.FileUtils.fileExists(path);
    }

    public static byte[] readBytes(File file) {
        return com.syvitia.utils.FileUtils.readBytes(file);
    }
}
