/*
 * Checks StorageUtil on real temporary files: getImageFormat takes a format code from a file's
 * first bytes, giving 0 for bytes it does not recognize and for a missing path, and formatFileSize
 * prints byte counts with a unit suffix.
 */
package com.syvitia.app.common.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes each int as one byte, since OutputStream.write keeps only the low eight bits, so 0x89
     * and 0xFF land as single bytes; returns the path of a new file in the rule's folder, which is
     * removed after the test.
     */
    private String file(int... bytes) throws Exception {
        File f = tmp.newFile();
        FileOutputStream out = new FileOutputStream(f);
        for (int b : bytes) {
            out.write(b);
        }
        out.close();
        return f.getPath();
    }

    @Test
    public void imageFormatComesFromTheFileHeaderAndSizesAreShownInUnits() throws Exception {
        // 1 GIF (sent as original), 2 PNG, anything else is sent as JPEG
        assertEquals(1, StorageUtil.getImageFormat(file('G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0)));
        assertEquals(2, StorageUtil.getImageFormat(file(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 13)));
        assertEquals(3, StorageUtil.getImageFormat(file(0xFF, 0xD8, 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1)));
        assertEquals(0, StorageUtil.getImageFormat(file('h', 'e', 'l', 'l', 'o')));
        assertEquals(0, StorageUtil.getImageFormat(tmp.getRoot() + "/missing.jpg"));

        // Units step by 1024: 2048 / 1024 = 2 prints as 2KB with no decimals, 3670016 / 1048576 =
        // 3.5 prints as 3.5MB, and 512 is below 1024 so it stays in B.
        assertEquals("512B", StorageUtil.formatFileSize(512));
        assertEquals("2KB", StorageUtil.formatFileSize(2048));
        assertEquals("3.5MB", StorageUtil.formatFileSize(3670016));
    }
}
