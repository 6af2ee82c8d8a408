/*
 * Defines the database behind AccountDaoSession, which holds six tables. On a fresh file the open
 * helper creates them through createAllTables. It passes older files to SqlUpgrader along with the
 * EmptyUpgradeSql statement table. It records a statistics event before the base class refuses a
 * newer file. The master registers one DaoConfig per DAO, and each AccountDaoSession clones from
 * that shared map.
 */
package com.syvitia.im.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvitia.im.core.dao.upgrade.CorruptionHandler;
import com.syvitia.im.core.dao.upgrade.EmptyUpgradeSql;
import com.syvitia.im.core.dao.upgrade.SqlUpgrader;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.Logger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Sys database at schema version 1. SCHEMA_VERSION and the 1 passed to SQLiteOpenHelper and
 * AbstractDaoMaster must be raised together. SqlUpgrader then receives the old and new values.
 */
public final class SysDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static final class SysDevOpenHelper extends SysDatabaseHelper {
        public SysDevOpenHelper(Context context, String str, CursorFactory cursorFactory) {
            // The cursor factory is replaced by null, and this form attaches no corruption
            // handler.
            super(context, str, null);
        }

        public SysDevOpenHelper(Context context, String str, CursorFactory cursorFactory, int i) {
            // The version argument is not forwarded. 11 just reaches the constructor that sets
            // CorruptionHandler.
            super(context, str, null, 11);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
            Logger.info("DaoMasterSys: Upgrading from version " + oldVersion + " to " + newVersion);
            try {
                // Swallowing the exception lets SQLiteOpenHelper commit and record newVersion as the
                // version despite a failed upgrade.
                SqlUpgrader.runStatements(sQLiteDatabase, oldVersion, newVersion, EmptyUpgradeSql.emptyStatements);
            } catch (Exception e) {
                // Only the message is logged; a null message prints as the text null.
                Logger.info("jdoe : onUpgradeSystem , " + e.getMessage());
            }
        }

        @Override
        public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
            Logger.info("DaoMasterSys: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
            // The event is recorded first because the base onDowngrade throws SQLiteException and
            // the open fails.
            StatisticsAgent.getInstance().onEvent("09000027");
            super.onDowngrade(sQLiteDatabase, oldVersion, newVersion);
        }
    }

    public static abstract class SysDatabaseHelper extends SQLiteOpenHelper {
        public SysDatabaseHelper(Context context, String str, CursorFactory cursorFactory) {
            super(context, str, null, 1);
        }

        @TargetApi(11)
        public SysDatabaseHelper(Context context, String str, CursorFactory cursorFactory, int i) {
            // The SQLiteOpenHelper constructor that takes an error handler needs API 11, hence the
            // annotation; i does not change the version.
            super(context, str, null, 1, new CorruptionHandler());
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            Logger.debug("DaoMasterSys: version = 1");
            SysDaoMaster.createAllTables(sQLiteDatabase, true);
        }
    }

    public static void createAllTables(SQLiteDatabase sQLiteDatabase, boolean z) {
        // Each call passes true, so tables already present are left alone and only missing ones
        // are created.
        AccountInfoDao.createTable(sQLiteDatabase, true);
        SyncKeyInfoDao.createTable(sQLiteDatabase, true);
        SyncMultiKeyDao.createTable(sQLiteDatabase, true);
        RedotDao.createTable(sQLiteDatabase, true);
        AccountHelpInfoDao.createTable(sQLiteDatabase, true);
        AccountSettingDao.createTable(sQLiteDatabase, true);
    }

    public SysDaoMaster(SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase, 1);
        // AccountDaoSession looks up all six registered classes, so dropping one here makes its
        // constructor throw NullPointerException.
        registerDaoClass(AccountInfoDao.class);
        registerDaoClass(SyncKeyInfoDao.class);
        registerDaoClass(SyncMultiKeyDao.class);
        registerDaoClass(RedotDao.class);
        registerDaoClass(AccountHelpInfoDao.class);
        registerDaoClass(AccountSettingDao.class);
    }

    public final AccountDaoSession newSession() {
        // Session scope gives each DAO an entity cache, so repeated loads of one key in that
        // session return the same object.
        return new AccountDaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    @Override
    public final void registerDaoClass(Class cls) {
        super.registerDaoClass(cls);
    }

    @Override
    public AccountDaoSession newSession(IdentityScopeType type) {
        return new AccountDaoSession(db, type, daoConfigMap);
    }

}
