/*
 * Extracts zip archives into a directory, and writes files or directory trees into a
 * ZipOutputStream supplied by the caller. unzip streams entries through extractEntries, which maps
 * each entry to a path under the target, checks that path, creates parent directories with
 * ensureParentDir and copies the data with writeEntry. zipFile recurses over a directory and names
 * each entry by its path relative to base.
 */
package com.syvitia.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    /**
     * 解压进Path文件夹中
     */
    public static void unzip(final File zipFile, final String targetPath) throws Exception {

        File destDir = new File(targetPath);
        CheckedInputStream cis = new CheckedInputStream(new FileInputStream(zipFile), new CRC32());
        ZipInputStream zis = new ZipInputStream(cis);
        extractEntries(destDir, zis);
        zis.close();
    }

    private static void extractEntries(File destDir, ZipInputStream zis) throws Exception {
        String destPath = destDir.getCanonicalPath();
        String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {

            String name = entry.getName();

            // Strips the first path component but keeps its separator: "root/a/b.txt" becomes
            // "/a/b.txt", which new File(destDir, ...) resolves to destDir/a/b.txt. A name without
            // a separator is used whole.
            int index = name.indexOf(File.separator);
            name = index != -1 ? name.substring(index) : entry.getName();

            File file = new File(destDir.getPath(), name);

            String filePath = file.getCanonicalPath();
            // Canonical paths resolve ".." and links, so an entry that lands outside destDir stops
            // extraction with an IOException. destPrefix ends with a separator, so a sibling such
            // as "/out2" does not match "/out".
            if (!filePath.equals(destPath) && !filePath.startsWith(destPrefix)) {
                throw new IOException("Zip entry outside target directory: " + entry.getName());
            }

            ensureParentDir(file);

            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                writeEntry(file, zis);
            }
            zis.closeEntry();
        }
    }

    // Ensure path to file exists
    private static void ensureParentDir(File file) {
        File parentDir = file.getParentFile();
        // Recurses up to the first existing ancestor, then creates each level on the way back
        // down.
        if (!parentDir.exists()) {
            ensureParentDir(parentDir);
            parentDir.mkdir();
        }
    }

    // Write file to disk
    private static void writeEntry(File file, ZipInputStream zis) throws Exception {

        // Overwrites any existing file. The read loop stops at the end of the current entry, not
        // at the end of the whole archive.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

        int BUFFER = 1024;
        int count;
        byte[] data = new byte[BUFFER];

        while ((count = zis.read(data, 0, BUFFER)) != -1)
            bos.write(data, 0, count);

        bos.close();
    }

    /**
     * 把文件或文件夹写入zip输出流
     * @param out zip输出流
     * @param f 要压缩的文件或目录
     * @param base 压缩包内的路径
     */
    public static void zipFile(ZipOutputStream out, File f, String base) throws Exception {
        // Entries are written in order, so the caller creates the stream before this call and
        // finishes or closes it after the whole tree is written.
        if (!f.isDirectory()) {
            InputStream in = new FileInputStream(f);
            ZipEntry entry = new ZipEntry(base);
            out.putNextEntry(entry);
            int count;
            byte[] data = new byte[1024];
            while ((count = in.read(data)) > 0)
            {
                out.write(data, 0, count);
            }
            in.close();
        } else {
            File[] fs;
            fs = f.listFiles();
            ZipEntry entry = new ZipEntry(base + "/");
            out.putNextEntry(entry);
            // The directory gets its own entry, base + "/", and its children are named under it:
            // base "docs" gives "docs/" and then "docs/a.txt". With an empty base the children get
            // bare names.
            base = base.length() == 0 ? "" : base + "/";

            for (int i = 0; i < fs.length; i++) {
                zipFile(out, fs[i], base + fs[i].getName());
            }
        }
    }

}
