/*
 * Checks that AppLogger writes error lines to the log file in the folder passed to init, and that
 * Logger.d debug lines never reach it. Writing happens later in batches, so the test keeps polling
 * the file and logging more errors until the awaited line appears.
 */
package com.syvitia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppLoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void errorsAreWrittenToTheLogFileInTheGivenFolderAndDebugLinesAreNot() throws Exception {
        File dir = new File(tmp.getRoot(), "log");
        AppLogger.setContext(RuntimeEnvironment.getApplication());
        AppLogger.init(dir.getPath(), "log.txt");
        File log = new File(dir, "log.txt");

        Logger.d("Chat", "debug line");
        // The number in the message makes the awaited line easy to find among the "tick" lines.
        AppLogger.logError("send failed: -10000");
        // lines are written in batches at most every 5 seconds, by a later call
        long end = System.currentTimeMillis() + 20000;
        String text = "";
        while (!text.contains("send failed: -10000") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            text = log.exists() ? new String(FileUtils.readBytes(log), "UTF-8") : "";
            if (!text.contains("send failed")) {
                AppLogger.logError("tick");
            }
        }
        assertTrue(text, text.contains("send failed: -10000"));
        // The debug line is checked for absence only after the error line is present, so its
        // absence is not down to an unwritten batch.
        assertFalse(text, text.contains("debug line"));
    }
}
