/*
 * Opens each database master on its own file and checks the schema version and that every DAO its
 * session holds has an empty table. dbPath and tableExists are shared with the other DAO tests in
 * this package. assertSessionTables finds the DAOs by reflection over the session's declared
 * fields, so the count passed in must equal the number of DAO fields the session class declares.
 */
package com.syvitia.im.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each master, opened through its open helper on a database file under the app's data directory,
 * creates the table of every DAO that its session hands out, at its schema version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoMastersTest {

    static String dbPath(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // The path of a database named x is used only to find the database folder. The files go
        // into a subfolder named 7, which is created on demand.
        File file = new File(context.getDatabasePath("x").getParentFile(), "7/" + name);
        file.getParentFile().mkdirs();
        return file.getPath();
    }

    static boolean tableExists(SQLiteDatabase db, String table) {
        // Binding the name as a parameter keeps it out of the SQL text. A row comes back only if
        // sqlite_master lists a table with that name.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            // moveToFirst is true when at least one row matched, and the cursor is closed even if
            // it throws.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static void assertSessionTables(SQLiteOpenHelper helper, int version, AbstractDaoMaster master,
                                            int daoCount) throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Opening through the helper stamps the file with its version, and that version must match
        // the master's schema version.
        assertEquals(version, db.getVersion());
        assertEquals(version, master.getSchemaVersion());
        AbstractDaoSession session = master.newSession();
        // greenDAO 1.3 lists no session's DAOs: they are the session's DAO fields.
        List<AbstractDao<?, ?>> daos = new ArrayList<>();
        for (Field field : session.getClass().getDeclaredFields()) {
            // Only fields whose declared type is a DAO are kept; other session fields, such as the
            // DAO configs, are skipped.
            if (AbstractDao.class.isAssignableFrom(field.getType())) {
                // The fields are private, so access has to be opened before reading them.
                field.setAccessible(true);
                daos.add((AbstractDao<?, ?>) field.get(session));
            }
        }
        assertEquals(daoCount, daos.size());
        for (AbstractDao<?, ?> dao : daos) {
            assertTrue(dao.getTablename(), tableExists(db, dao.getTablename()));
            // A new file must have no rows. count() queries the table, so it also fails if the
            // table name is wrong.
            assertEquals(0, dao.count());
        }
        helper.close();
    }

    @Test
    public void eachMasterCreatesTheTablesOfItsSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        AccountDaoMaster.AccountDevOpenHelper account =
                new AccountDaoMaster.AccountDevOpenHelper(context, dbPath("link_sys.db"), null);
        // Each call passes the helper, the expected version and the DAO count. For example,
        // account is at version 1 with 6 DAOs, chat and main are at 2, and the two moment and sns
        // masters are at 3.
        assertSessionTables(account, 1, new AccountDaoMaster(account.getWritableDatabase()), 6);

        SysDaoMaster.SysDevOpenHelper sys = new SysDaoMaster.SysDevOpenHelper(context, dbPath("sys2.db"), null);
        assertSessionTables(sys, 1, new SysDaoMaster(sys.getWritableDatabase()), 6);

        ChatDaoMaster.ChatDevOpenHelper chat = new ChatDaoMaster.ChatDevOpenHelper(context, dbPath("link_chat.db"), null);
        assertSessionTables(chat, 2, new ChatDaoMaster(chat.getWritableDatabase()), 7);

        DaoMaster.DevOpenHelper main = new DaoMaster.DevOpenHelper(context, dbPath("link_main.db"), null);
        assertSessionTables(main, 2, new DaoMaster(main.getWritableDatabase()), 18);

        MomentDaoMaster.MomentDevOpenHelper sns =
                new MomentDaoMaster.MomentDevOpenHelper(context, dbPath("link_sns.db"), null);
        assertSessionTables(sns, 3, new MomentDaoMaster(sns.getWritableDatabase()), 9);

        SnsDaoMaster.SnsDevOpenHelper sns2 = new SnsDaoMaster.SnsDevOpenHelper(context, dbPath("sns2.db"), null);
        assertSessionTables(sns2, 3, new SnsDaoMaster(sns2.getWritableDatabase()), 9);
    }
}
