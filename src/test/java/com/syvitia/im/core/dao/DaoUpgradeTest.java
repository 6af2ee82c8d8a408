package com.syvitia.im.core.dao;

import static com.syvitia.im.core.dao.DaoMastersTest.dbPath;
import static com.syvitia.im.core.dao.DaoMastersTest.tableExists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.dao.model.RecentMsgHistoryKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Databases written by older schema versions are brought up to date when they are opened: the
 * open helpers run the upgrade statements of every step, and the rows already stored stay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoUpgradeTest {

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // The table name is quoted inside the SQL text, so it must not contain a double quote.
        // Each result row describes one column, with its name in the name field.
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (c.moveToNext()) {
                if (column.equals(c.getString(c.getColumnIndex("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    @Test
    public void snsDatabaseOfVersionOneIsUpgradedStepByStep() {
        Context context = RuntimeEnvironment.getApplication();
        String path = dbPath("old_sns.db");
        // The schema of version 1: without the columns and the table that versions 2 and 3 add.
        MomentDaoMaster.MomentDevOpenHelper helper = new MomentDaoMaster.MomentDevOpenHelper(context, path, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("ALTER TABLE MOMENT_COMMENT_DRAFT DROP COLUMN AT_NICK_NAME");
        db.execSQL("ALTER TABLE MOMENT_COMMENT_DRAFT DROP COLUMN AT_USER_NAME");
        db.execSQL("ALTER TABLE MOMENT_MEDIA DROP COLUMN URL_ORIGINAL");
        db.execSQL("ALTER TABLE MOMENT_MEDIA DROP COLUMN QUALITY_TYPE");
        db.execSQL("DROP TABLE IMAGE_DOWN_STATUS");
        // A row stored before the upgrade, which must survive it.
        db.execSQL("INSERT INTO MOMENT_MEDIA (MOMENT_ID, URL_BIG) VALUES ('m1', 'http://img/1')");
        // Stamping version 1 makes the next open see an old file and run the upgrade path from 1
        // up to 3.
        db.setVersion(1);
        helper.close();

        // Reopening runs the upgrade because the file's version 1 is below the helper's version 3.
        helper = new MomentDaoMaster.MomentDevOpenHelper(context, path, null);
        db = helper.getWritableDatabase();
        assertEquals(3, db.getVersion());
        assertTrue(hasColumn(db, "MOMENT_COMMENT_DRAFT", "AT_NICK_NAME"));
        assertTrue(hasColumn(db, "MOMENT_COMMENT_DRAFT", "AT_USER_NAME"));
        assertTrue(hasColumn(db, "MOMENT_MEDIA", "URL_ORIGINAL"));
        assertTrue(hasColumn(db, "MOMENT_MEDIA", "QUALITY_TYPE"));
        assertTrue(tableExists(db, "IMAGE_DOWN_STATUS"));

        // The old row is still there and the DAO reads and writes the new columns.
        MomentMediaDao dao = new MomentDaoMaster(db).newSession().momentMediaDao;
        // Found by MOMENT_ID, one of only two values the old row was given.
        MomentMedia old = (MomentMedia) dao.queryBuilder().where(MomentMediaDao.Properties.MomentId.eq("m1")).unique();
        assertEquals("http://img/1", old.getUrlBig());
        old.setUrlOriginal("http://img/1/o");
        dao.update(old);
        // detach drops the object from the identity scope, so the load below reads the row from
        // the database instead of returning the same instance.
        dao.detach(old);
        MomentMedia read = (MomentMedia) dao.load(old.getId());
        assertEquals("http://img/1/o", read.getUrlOriginal());
        helper.close();
    }

    @Test
    public void chatAndMainDatabasesOfVersionOneGetTheirNewTables() {
        Context context = RuntimeEnvironment.getApplication();
        String chatPath = dbPath("old_chat.db");
        ChatDaoMaster.ChatDevOpenHelper chat = new ChatDaoMaster.ChatDevOpenHelper(context, chatPath, null);
        SQLiteDatabase db = chat.getWritableDatabase();
        // Only the table added in version 2 is removed, and then the stored version is set back to
        // 1.
        db.execSQL("DROP TABLE RECENT_MSG_HISTORY_KEY");
        db.setVersion(1);
        chat.close();

        chat = new ChatDaoMaster.ChatDevOpenHelper(context, chatPath, null);
        db = chat.getWritableDatabase();
        assertEquals(2, db.getVersion());
        assertTrue(tableExists(db, "RECENT_MSG_HISTORY_KEY"));
        RecentMsgHistoryKeyDao keys = new ChatDaoMaster(db).newSession().recentMsgHistoryKeyDao;
        // Inserting and counting shows that the recreated table has the columns the DAO writes.
        keys.insert(new RecentMsgHistoryKey(null, "friend1", 42L, 1000L));
        assertEquals(1, keys.count());
        chat.close();

        String mainPath = dbPath("old_main.db");
        DaoMaster.DevOpenHelper main = new DaoMaster.DevOpenHelper(context, mainPath, null);
        db = main.getWritableDatabase();
        // The main file follows the same pattern: drop the table added in version 2, then stamp
        // version 1.
        db.execSQL("DROP TABLE CHAT_MSG_TABLES");
        db.setVersion(1);
        main.close();

        main = new DaoMaster.DevOpenHelper(context, mainPath, null);
        db = main.getWritableDatabase();
        assertEquals(2, db.getVersion());
        assertTrue(tableExists(db, "CHAT_MSG_TABLES"));
        main.close();
    }
}
