/*
 * Binds the account database to greenDAO: the master wraps an already open SQLiteDatabase,
 * registers six DAO classes so their configs land in daoConfigMap, and hands out sessions that
 * share that database and config map. The nested helpers open the file on the Android side:
 * onCreate builds all six tables on a fresh file, upgrades pass the version range to SqlUpgrader,
 * and downgrades are logged and reported before the platform's default handling. Open the database
 * through a helper first, then construct the master on it.
 */
package com.syvitia.im.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvitia.im.core.dao.upgrade.CorruptionHandler;
import com.syvitia.im.core.dao.upgrade.EmptyUpgradeSql;
import com.syvitia.im.core.dao.upgrade.SqlUpgrader;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public final class AccountDaoMaster extends AbstractDaoMaster {
    /**
     * Given both to the master and to SQLiteOpenHelper, so raising it sends existing files at a
     * lower version through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    @Override
    public final void registerDaoClass(Class daoClass) {
        super.registerDaoClass(daoClass);
    }

    /**
     * Each registerDaoClass call adds that DAO's config to daoConfigMap, which every session
     * created below reuses; a DAO left out here has no config in any session.
     */
    public AccountDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);

        registerDaoClass(AccountInfoDao.class);
        registerDaoClass(SyncKeyInfoDao.class);
        registerDaoClass(SyncMultiKeyDao.class);
        registerDaoClass(RedotDao.class);
        registerDaoClass(AccountHelpInfoDao.class);
        registerDaoClass(AccountSettingDao.class);
    }

    /**
     * Creates tables for schema version 1.
     */
    public static abstract class AccountOpenHelperBase extends SQLiteOpenHelper {
        public AccountOpenHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @TargetApi(11)
        public AccountOpenHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int flags) {
            // Supplying a DatabaseErrorHandler sends corruption reports to CorruptionHandler
            // instead of the platform default.
            super(context, name, null, SCHEMA_VERSION, new CorruptionHandler());
        }

        /**
         * Runs only when the file has no schema yet; passing true to createTable makes each
         * statement CREATE TABLE IF NOT EXISTS, so an existing table is kept instead of causing a
         * failure.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            AppLogger.logInfo("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            AccountInfoDao.createTable(db, true);
            SyncKeyInfoDao.createTable(db, true);
            SyncMultiKeyDao.createTable(db, true);
            RedotDao.createTable(db, true);
            AccountHelpInfoDao.createTable(db, true);
            AccountSettingDao.createTable(db, true);
        }
    }

    public static final class AccountDevOpenHelper extends AccountOpenHelperBase {
        public AccountDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, null);
        }

        public AccountDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int flags) {
            // Selects the base constructor that installs the corruption handler
            super(context, name, null, 11);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppLogger.logInfo("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // SqlUpgrader receives the old and new versions together with the account statement
            // set; which statements run for the range is decided there.
            SqlUpgrader.runStatements(db, oldVersion, newVersion, EmptyUpgradeSql.emptyStatements);
        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppLogger.logError("greenDAO", "onDowngrade oldVersion = " +  oldVersion + " to newVersion = " + newVersion);

            StatisticsAgent.getInstance().onEvent("09000027");

            // SQLiteOpenHelper's default onDowngrade throws, so opening a file written with a
            // higher schema version still fails after the log line and event are recorded.
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public AccountDaoSession newSession() {
        // Session scope caches one entity instance per key for the session's lifetime; both
        // overloads share this master's database and config map.
        return new AccountDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public AccountDaoSession newSession(IdentityScopeType type) {
        return new AccountDaoSession(db, type, daoConfigMap);
    }

}
