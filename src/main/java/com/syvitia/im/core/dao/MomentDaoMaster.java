/*
 * Binds the moment database to greenDAO at schema version 3: the master wraps an open
 * SQLiteDatabase, registers nine DAO classes into daoConfigMap, and creates sessions over that
 * shared database and config. The nested helpers manage the file itself. A fresh file gets all
 * nine tables in onCreate, an older file goes through SqlUpgrader with the moment upgrade
 * statements, and a newer file is logged, reported as an event, then handed to the platform's
 * downgrade handling. A helper must open the database before the master is constructed on it.
 */
package com.syvitia.im.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvitia.im.core.dao.upgrade.CorruptionHandler;
import com.syvitia.im.core.dao.upgrade.MomentUpgradeSql;
import com.syvitia.im.core.dao.upgrade.SqlUpgrader;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
 */
public final class MomentDaoMaster extends AbstractDaoMaster {
    /**
     * A file last written at version 1 opens with oldVersion 1 and newVersion 3, so onUpgrade runs
     * once with that whole range rather than once per step.
     */
    public static final int SCHEMA_VERSION = 3;

    @Override
    public final void registerDaoClass(Class daoClass) {
        super.registerDaoClass(daoClass);
    }

    /**
     * Registration fills daoConfigMap in the order listed; all nine DAOs here must match the
     * tables created in onCreate, or a session would hold a DAO whose table does not exist.
     */
    public MomentDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);

        registerDaoClass(MomentDao.class);
        registerDaoClass(MomentCommentDao.class);
        registerDaoClass(MomentCommentMineDao.class);
        registerDaoClass(MomentMediaDao.class);
        registerDaoClass(MomentMediaVideoDao.class);
        registerDaoClass(MomentTranslationDao.class);
        registerDaoClass(MomentSettingDao.class);
        registerDaoClass(MomentCommentDraftDao.class);
        registerDaoClass(ImageDownStatusDao.class);
    }

    /**
     * Creates tables for schema version 3.
     */
    public static abstract class MomentOpenHelperBase extends SQLiteOpenHelper {
        public MomentOpenHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @TargetApi(11)
        public MomentOpenHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int flags) {
            // The extra handler is only installed through this constructor, which
            // MomentDevOpenHelper selects when called with flags.
            super(context, name, null, SCHEMA_VERSION, new CorruptionHandler());
        }

        /**
         * Each createTable call uses IF NOT EXISTS because of the true flag, so a partly created
         * schema can be completed without errors on tables already present.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            AppLogger.logInfo("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            MomentDao.createTable(db, true);
            MomentCommentDao.createTable(db, true);
            MomentCommentMineDao.createTable(db, true);
            MomentMediaDao.createTable(db, true);
            MomentMediaVideoDao.createTable(db, true);
            MomentTranslationDao.createTable(db, true);
            MomentSettingDao.createTable(db, true);
            MomentCommentDraftDao.createTable(db, true);
            ImageDownStatusDao.createTable(db, true);
        }
    }

    public static final class MomentDevOpenHelper extends MomentOpenHelperBase {
        public MomentDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, null);
        }

        public MomentDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int flags) {
            // Selects the base constructor that installs the corruption handler
            super(context, name, null, 11);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppLogger.logInfo("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The version range and momentUpgradeStatements go to SqlUpgrader, which decides which
            // statements apply between oldVersion and newVersion.
            SqlUpgrader.runStatements(db, oldVersion, newVersion, MomentUpgradeSql.momentUpgradeStatements);
        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppLogger.logError("greenDAO", "onDowngrade oldVersion = " +  oldVersion + " to newVersion = " + newVersion);

            StatisticsAgent.getInstance().onEvent("09000027");
            // The default SQLiteOpenHelper downgrade throws, so the event above is recorded before
            // the open fails for a file written by a higher schema.
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public MomentDaoSession newSession() {
        return new MomentDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public MomentDaoSession newSession(IdentityScopeType type) {
        // The caller picks the identity scope, for example None to skip entity caching; the
        // session still shares this master's database and config map.
        return new MomentDaoSession(db, type, daoConfigMap);
    }

}
