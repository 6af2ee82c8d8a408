/*
 * Most methods are one call into com.syvitia.utils.FileUtils, with several names per operation,
 * and saveStream is the only one with its own logic. It calls ensureFile to create the file and
 * its folders, then copies the stream in 4096-byte blocks. Last, it uses the utils close and
 * deleteFile calls to release both streams and remove a failed result.
 */
package com.syvitia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File operations by path, on com.syvitia.utils.FileUtils.
 */
public final class FileUtils {
    public static boolean exists(String path) {
        return com.syvitia.utils.FileUtils.fileExists(path);
    }

    public static boolean fileExists(String path) {
        return com.syvitia.utils.FileUtils.fileExists(path);
    }

    public static boolean isFileExist(String path) {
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
     * File variant of copyFile; duplicateFile below is the path variant under another name.
     */
    public static boolean copyToFile(File srcFile, File desFile) {
        return com.syvitia.utils.FileUtils.copyFile(srcFile, desFile);
    }

    public static boolean duplicateFile(String srcPath, String desPath) {
        return com.syvitia.utils.FileUtils.copyFile(srcPath, desPath);
    }

    /** Creates the file and its folders if missing; false when that fails. */
    public static boolean createNewFile(File file) {
        return com.syvitia.utils.FileUtils.ensureFile(file);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(String path) {
        return com.syvitia.utils.FileUtils.deleteFileOrDir(path);
    }

    public static boolean deleteFile(String path) {
        return com.syvitia.utils.FileUtils.deleteFileOrDir(path);
    }

    public static boolean deletePath(String path) {
        return com.syvitia.utils.FileUtils.deleteFileOrDir(path);
    }

    public static byte[] readBytes(File file) {
        return com.syvitia.utils.FileUtils.readBytes(file);
    }

    /**
     * Writes the whole stream to the file at path, creating its folders, and closes the stream.
     * A partly written file is deleted.
     */
    public static boolean saveStream(InputStream in, String path) {
        File file = new File(path);
        FileOutputStream out = null;
        boolean success = false;
        try {
            // If ensureFile fails, nothing is opened or written and success stays false, so the
            // delete below still runs and the input is still closed.
            if (com.syvitia.utils.FileUtils.ensureFile(file)) {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 only at the end of the stream; each pass writes the n bytes
                // actually read, which may be fewer than the buffer holds.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.flush();
                // Set only after the final flush, so an IOException while opening, reading,
                // writing or flushing leaves it false and the file is removed.
                success = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both closes run on every path; out is still null when ensureFile failed.
            com.syvitia.utils.FileUtils.close(in);
            com.syvitia.utils.FileUtils.close(out);
        }
        if (!success) {
            com.syvitia.utils.FileUtils.deleteFile(file);
        }
        return success;
    }
}
