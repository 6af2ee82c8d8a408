/*
 * Defines the chat database at schema version 2. On a fresh file the open helper creates the seven
 * chat tables through createAllTables. It hands older files to SqlUpgrader along with the chat
 * statement table. On a newer file it records a statistics event before the base class refuses the
 * open. The master registers one DaoConfig per chat DAO, and every ChatDaoSession it creates
 * clones from that shared map.
 */
package com.syvitia.im.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvitia.im.core.dao.upgrade.CorruptionHandler;
import com.syvitia.im.core.dao.upgrade.RecentMsgHistoryUpgradeSql;
import com.syvitia.im.core.dao.upgrade.SqlUpgrader;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.Logger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public final class ChatDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION;

    static {
        // Loads the chat table definitions together with this class
        String[][] tableNames = RecentMsgHistoryUpgradeSql.recentMsgHistoryStatements;
        // Assigned in the static block, so SCHEMA_VERSION is not a compile-time constant and other
        // classes read it at run time; it must match the 2 in the helpers and the master
        // constructor.
        SCHEMA_VERSION = 2;
    }

    public static final class ChatDevOpenHelper extends ChatDatabaseHelper {
        public ChatDevOpenHelper(Context context, String str, CursorFactory cursorFactory) {
            // The cursor factory is replaced by null, and this form installs no corruption
            // handler.
            super(context, str, null);
        }

        public ChatDevOpenHelper(Context context, String str, CursorFactory cursorFactory, int i) {
            // The version argument is not used. Passing 11 only selects the base constructor that
            // installs CorruptionHandler.
            super(context, str, null, 11);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
            Logger.info("DaoMasterChat: Upgrading from version " + oldVersion + " to " + newVersion);
            try {
                // Exceptions are logged and swallowed, so onUpgrade returns normally and
                // SQLiteOpenHelper stores newVersion as the version even if SqlUpgrader stopped partway.
                SqlUpgrader.runStatements(sQLiteDatabase, oldVersion, newVersion, RecentMsgHistoryUpgradeSql.recentMsgHistoryStatements);
            } catch (Exception e) {
                Logger.info("jdoe : onUpgradeChat , " + e.getMessage());
            }
        }

        @Override
        public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
            Logger.info("DaoMasterChat: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
            // The event is recorded before delegating because the base onDowngrade throws
            // SQLiteException, so opening a version-3 file here logs, counts the event and then
            // fails.
            StatisticsAgent.getInstance().onEvent("09000027");
            super.onDowngrade(sQLiteDatabase, oldVersion, newVersion);
        }
    }

    public static abstract class ChatDatabaseHelper extends SQLiteOpenHelper {
        public ChatDatabaseHelper(Context context, String str, CursorFactory cursorFactory) {
            super(context, str, null, 2);
        }

        @TargetApi(11)
        public ChatDatabaseHelper(Context context, String str, CursorFactory cursorFactory, int i) {
            // The SQLiteOpenHelper constructor that takes an error handler exists from API 11,
            // hence the annotation.
            super(context, str, null, 2, new CorruptionHandler());
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            Logger.debug("DaoMasterChat: version = 2");
            // Runs only for a file that has no stored version yet.
            ChatDaoMaster.createAllTables(sQLiteDatabase, true);
        }
    }

    public static void createAllTables(SQLiteDatabase sQLiteDatabase, boolean z) {
        // Each table is created with true, so a rerun on a database that already holds some tables
        // adds only the missing ones.
        ChatBgDao.createTable(sQLiteDatabase, true);
        ChatMsgDao.createTable(sQLiteDatabase, true);
        ResendTableDao.createTable(sQLiteDatabase, true);
        MsgCountDao.createTable(sQLiteDatabase, true);
        RecentMsgDao.createTable(sQLiteDatabase, true);
        ReadStateDao.createTable(sQLiteDatabase, true);
        RecentMsgHistoryKeyDao.createTable(sQLiteDatabase, true);
    }

    public ChatDaoMaster(SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase, 2);
        // Each registration builds a DaoConfig into daoConfigMap; ChatDaoSession reads all seven
        // by class, so dropping one here makes its constructor throw.
        registerDaoClass(ChatBgDao.class);
        registerDaoClass(ChatMsgDao.class);
        registerDaoClass(ResendTableDao.class);
        registerDaoClass(MsgCountDao.class);
        registerDaoClass(RecentMsgDao.class);
        registerDaoClass(ReadStateDao.class);
        registerDaoClass(RecentMsgHistoryKeyDao.class);
    }

    public final ChatDaoSession newSession() {
        // Session scope gives each DAO an entity cache, so loading the same key twice in one
        // session returns the same object.
        return new ChatDaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    @Override
    public final void registerDaoClass(Class cls) {
        super.registerDaoClass(cls);
    }

    @Override
    public ChatDaoSession newSession(IdentityScopeType type) {
        return new ChatDaoSession(db, type, daoConfigMap);
    }

}
