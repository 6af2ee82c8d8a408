/*
 * Checks that SqliteTableUtils.tableExists looks at a real SQLite database rather than a stub,
 * first on an empty database and then after the table is created.
 */
package com.syvitia.im.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syvitia.android.linkmessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SqliteTableUtilsTest {

    @Test
    public void tableExistsReadsSqliteMasterOfARealDatabase() {
        // The string resource check fails first if the test runs without the app's resources.
        Context context = RuntimeEnvironment.getApplication();
        // the resource APK that aapt made is the one the app runs with
        assertEquals("Link Messenger", context.getString(R.string.app_name));

        // The database is created in the app's private storage.
        SQLiteDatabase db = context.openOrCreateDatabase("probe.db", Context.MODE_PRIVATE, null);
        try {
            // The table must be absent before the CREATE statement runs.
            assertFalse(SqliteTableUtils.tableExists(db, "CHAT_MSG"));
            db.execSQL("CREATE TABLE CHAT_MSG (_id INTEGER PRIMARY KEY)");
            assertTrue(SqliteTableUtils.tableExists(db, "CHAT_MSG"));
        } finally {
            // The database is closed in finally so that a failed assertion does not leave it open.
            db.close();
        }
    }
}
