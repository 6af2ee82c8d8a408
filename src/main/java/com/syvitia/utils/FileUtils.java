/*
 * File-system helpers for reading assets and files into memory, measuring sizes, copying and
 * deleting recursively, and making sure a path can hold a regular file. prepareFile is central: it
 * deletes a directory that occupies the target name, creates parent directories through createDirs
 * (which removes a regular file in their way) and can create the file. copyFile and AppLogger's
 * writer use it through ensureFile. copyPath and deleteFile choose between the file and directory
 * cases, with copyEntry and copyDir recursing into each other. Failures are reported as false, 0
 * or null results rather than thrown.
 */
package com.syvitia.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 文件读写操作工具类
 */
public final class FileUtils {
    public static String readAsset(Context context, final String filename) {
        InputStream inStream = null;
        String data = "";
        try {
            inStream = context.getResources().getAssets().open(filename);
            // The asset is sized with available() and read into one buffer, then decoded as UTF-8.
            // An IOException leaves the result as "".
            int size = inStream.available();
            byte[] buffer = new byte[size];
            inStream.read(buffer);
            data = EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException e) {
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
            }
        }
        return data;
    }

    public static long getPathSize(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty path and a missing file both report 0.
            return 0l;
        } else {
            return FileUtils.getFileSize(new File(path));
        }
    }

    public static long getFileSize(File file) {
        // file must be non-null; a missing file reports 0.
        if (file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }

    public static boolean copyFile(String srcFile, String desFile) {
        if (TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(desFile)) {
            return false;
        }
        return copyFile(new File(srcFile), new File(desFile));
    }

    /**
     * 拷贝文件，不能拷贝目录
     */
    public static boolean copyFile(File srcFile, File desFile) {
        FileInputStream fisFrom = null;
        FileOutputStream fosTo = null;
        boolean success = false;
        try {
            // ensureFile creates the destination and its parents if needed. The output stream is
            // not in append mode, so an existing destination is overwritten.
            if (null != srcFile && null != desFile && srcFile.exists() && ensureFile(desFile)) {
                fisFrom = new FileInputStream(srcFile);
                fosTo = new FileOutputStream(desFile);
                byte[] bt = new byte[4096];
                int c;
                while ((c = fisFrom.read(bt)) != -1) {
                    fosTo.write(bt, 0, c);
                }
                fosTo.flush();
                success = true;
            }
        } catch (Exception e) {
            // On failure the partial copy is closed and deleted; the second close in finally then
            // has nothing left to do.
            FileUtils.close(fosTo);
            FileUtils.deleteFile(desFile);
        } finally {
            FileUtils.close(fisFrom);
            FileUtils.close(fosTo);
        }
        return success;
    }

    /**
     * Returns false for a null source or for one that is neither a directory nor a regular file,
     * such as a missing path.
     */
    private static boolean copyEntry(File srcFile, File desFile) {
        boolean success = false;
        if (null != srcFile && srcFile.isDirectory()) {
            success = copyDir(srcFile, desFile);
        } else if (null != srcFile && srcFile.isFile()) {
            success = copyFile(srcFile, desFile);
        }
        return success;
    }

    public static boolean copyPath(String srcPath, String desPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(desPath)) {
            return false;
        }
        return copyEntry(new File(srcPath), new File(desPath));
    }

    /**
     * Errors while closing are printed and not rethrown, so this can run inside finally blocks.
     */
    public static final void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保证文件存在，如果不存在则创建
     */
    public static boolean ensureFile(File file) {
        // Also true when the file already existed, because only an IOException from createNewFile
        // produces null.
        return null != prepareFile(file, true);
    }

    /**
     * 准备文件存储路径，文件不存在则不会新建文件
     */
    public static File prepareFile(String path) {
        return prepareFile(new File(path), false);
    }

    /**
     * 准备文件目录，如果是目录则删除后创建文件目录
     *
     * @param createIfNot 文件不存在时是否新建文件
     */
    public static File prepareFile(File file, boolean createIfNot) {
        if (null != file) {
            if (file.exists()) {
                if (!file.isDirectory()) {
                    return file;
                } else {
                    if (AppBuildConfig.isDebug) {
                        AppLogger.errorLink("prepareFile: has Dir: " + file.getAbsolutePath());
                    }
                    // A directory at this path is deleted along with all its contents so that the
                    // name can hold a regular file.
                    deleteDir(file);
                }
            }
            // getParentFile is null for a bare relative name, and createDirs ignores null.
            createDirs(file.getParentFile());
            if (createIfNot) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
        }
        return file;
    }

    /**
     * 创建文件路径
     */
    public static void createDirs(File path) {
        if (null != path) {
            // A regular file with the directory's name would make mkdirs fail, so it is deleted
            // first.
            if (path.exists() && !path.isDirectory()) {
                if (AppBuildConfig.isDebug) {
                    AppLogger.errorLink("createDirs: has file: " + path.getAbsolutePath());
                }
                deleteFileOnly(path);
            }
            path.mkdirs();
        }
    }

    /**
     * 创建文件路径
     */
    public static void createDirs(String path) {
        if (!TextUtils.isEmpty(path)) {
            createDirs(new File(path));
        }
    }

    /**
     * 清理文件或目录,如果是目录，则删除所有文件
     */
    public static boolean deleteFileOrDir(String filePath) {
        // An empty path counts as already deleted and returns true, whereas deleteFile returns
        // false for null or a missing file.
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        return deleteFile(new File(filePath));
    }

    /**
     * 删除文件或目录,如果是目录，则删除所有文件
     */
    public static boolean deleteFile(File file) {
        boolean success = false;
        if (null != file && file.exists()) {
            if (file.isDirectory()) {
                success = deleteDir(file);
            } else {
                success = deleteFileOnly(file);
            }
        }
        return success;
    }

    /**
     * 清理文件夹中的所有文件，如果file不是文件夹则直接删除
     */
    private static boolean deleteDir(File file) {
        // Recurses depth-first so each subdirectory is empty before its own delete. The result
        // reflects only the top entry's deletion, which succeeds only if everything inside it was
        // removed. A regular file passed here is deleted directly.
        boolean success = false;
        try {
            if (file.exists() && file.isDirectory()) {
                File[] listFiles = file.listFiles();
                for (File f : listFiles) {
                    if (f.isFile()) {
                        f.delete();
                    } else if (f.isDirectory()) {
                        deleteDir(f);
                    }
                }
            }
            success = file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 删除一个文件
     */
    private static boolean deleteFileOnly(File file) {
        if (null != file && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return fileExists(new File(filePath));
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(File file) {
        boolean exist = false;
        try {
            if (null != file) {
                exist = file.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * 拷贝一个目录到指定路径下。
     *
     * @param srcDir 源目录
     * @param desDir 目标目录
     */
    private static boolean copyDir(File srcDir, File desDir) {
        boolean success = false;
        try {
            desDir.mkdirs();
            // Every entry is tried even after one fails. The result is true only if all copies
            // succeed, and true for an empty directory.
            boolean allCopied = true;
            File[] files = srcDir.listFiles();
            if (null != files) {
                for (File srcEntry : files) {
                    File descEntry = new File(desDir, srcEntry.getName());
                    allCopied &= copyEntry(srcEntry, descEntry);
                }
            }
            success = allCopied;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static byte[] readBytes(File file) {
        byte[] buffer = null;
        if (fileExists(file)) {
            long size = file.length();
            // Files larger than Integer.MAX_VALUE bytes, missing files and read errors all yield
            // null.
            if (size <= Integer.MAX_VALUE) {
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    buffer = new byte[(int) size];
                    int read = 0, offset = 0;
                    // read may return fewer bytes than requested, so the loop runs until the
                    // buffer is full or read returns -1. If the file turns out shorter than its
                    // reported length, offset falls short and the result becomes null.
                    while (offset < buffer.length && (read = is.read(buffer, offset, buffer.length - offset)) >= 0) {
                        offset += read;
                    }
                    if (offset != buffer.length) {
                        buffer = null;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    buffer = null;
                } finally {
                    close(is);
                }
            }
        }
        return buffer;
    }

    public static long getAvailableExternalSize() {
        long availableExternalSize = 0L;
        String storageDir = Environment.getExternalStorageDirectory().toString();
        try {
            StatFs fs = new StatFs(storageDir);
            long availableBlocks = fs.getAvailableBlocks();
            long blockSize = fs.getBlockSize();

            // The product of available blocks and block size: 1000 blocks of 4096 bytes give
            // 4,096,000 bytes. A RuntimeException from StatFs leaves the result at 0.
            availableExternalSize = availableBlocks * blockSize;//bytes
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return availableExternalSize;
    }

}
