/*
 * Exercises the file helpers on real files in a temporary folder: recursive copy, single-file
 * copy, size and delete, with their edge cases. It also tests unzip, which must drop the archive's
 * top folder and refuse entries that resolve outside the target folder.
 */
package com.syvitia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent folders are created first, so nested paths such as "sub/b.txt" can be written
     * directly.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(FileUtils.readBytes(file), "UTF-8");
    }

    @Test
    public void filesAndFoldersAreCopiedAndDeleted() throws Exception {
        File src = tmp.newFolder("src");
        File a = write(new File(src, "a.txt"), "alpha");
        write(new File(src, "sub/b.txt"), "beta");
        File dst = new File(tmp.getRoot(), "dst");

        // copyPath copies recursively, including the subfolder, into a target that does not exist
        // yet.
        assertTrue(FileUtils.copyPath(src.getPath(), dst.getPath()));
        assertEquals("alpha", read(new File(dst, "a.txt")));
        assertEquals("beta", read(new File(dst, "sub/b.txt")));

        // missing folders are made, and a folder standing where the file goes is replaced
        assertTrue(FileUtils.copyFile(a.getPath(), new File(dst, "x/y/z.txt").getPath()));
        assertEquals("alpha", read(new File(dst, "x/y/z.txt")));
        // A non-empty folder stands at the destination, and copyFile must replace it with a plain
        // file.
        new File(dst, "taken/inner").mkdirs();
        assertTrue(FileUtils.copyFile(a, new File(dst, "taken")));
        assertTrue(new File(dst, "taken").isFile());

        // a missing source copies nothing and leaves no file behind
        File none = new File(dst, "none.txt");
        assertFalse(FileUtils.copyFile(new File(src, "missing.txt"), none));
        assertFalse(none.exists());
        // "alpha" is 5 bytes, and a missing path has a size of 0.
        assertEquals(5, FileUtils.getPathSize(a.getPath()));
        assertEquals(0, FileUtils.getPathSize(none.getPath()));

        assertTrue(FileUtils.deleteFileOrDir(dst.getPath()));
        assertFalse(dst.exists());
        // Deleting a path that is already gone returns false, while an empty path returns true.
        assertFalse(FileUtils.deleteFileOrDir(dst.getPath()));
        assertTrue(FileUtils.deleteFileOrDir(""));
    }

    /**
     * Arguments come in name and text pairs. An odd count makes the read of i + 1 throw an
     * ArrayIndexOutOfBoundsException.
     */
    private File zip(String... namesAndTexts) throws IOException {
        File file = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return file;
    }

    @Test
    public void unzipDropsTheTopFolderAndRefusesEntriesOutsideTheTarget() throws Exception {
        File target = new File(tmp.getRoot(), "stickers/1001");
        // The "pack/" folder is dropped, so "pack/sub/2.png" lands at target/sub/2.png.
        ZipUtils.unzip(zip("pack/1.png", "one", "pack/sub/2.png", "two"), target.getPath());
        assertEquals("one", read(new File(target, "1.png")));
        assertEquals("two", read(new File(target, "sub/2.png")));

        try {
            // After the top folder is dropped, "../../evil.txt" would resolve two levels above the
            // target, so an IOException is required.
            ZipUtils.unzip(zip("pack/../../evil.txt", "x"), target.getPath());
            fail("an entry outside the target was accepted");
        } catch (IOException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        // The target holds only the first archive's entries. The list is sorted because File.list
        // gives no fixed order.
        assertArrayEquals(new String[]{"1.png", "sub"}, sorted(target.list()));
    }

    private static String[] sorted(String[] names) {
        java.util.Arrays.sort(names);
        return names;
    }
}
