/*
 * Defines the database behind MomentDaoSession at schema version 3. On a fresh file the open
 * helper builds all nine tables. It passes older files to SqlUpgrader along with the moment
 * statement table. On a newer file it records a statistics event before the base class refuses the
 * open. The master registers one DaoConfig per DAO, and each MomentDaoSession clones from that
 * shared map.
 */
package com.syvitia.im.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvitia.im.core.dao.upgrade.CorruptionHandler;
import com.syvitia.im.core.dao.upgrade.MomentUpgradeSql;
import com.syvitia.im.core.dao.upgrade.SqlUpgrader;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.Logger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public final class SnsDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION;

    static {
        // Loads the sns table definitions together with this class
        String[][] tableNames = MomentUpgradeSql.momentUpgradeStatements;
        // Set in the static block, so it is not a compile-time constant; it must equal the 3 used
        // by the helpers, the onCreate log and the master constructor.
        SCHEMA_VERSION = 3;
    }

    public static final class SnsDevOpenHelper extends SnsDatabaseHelper {
        public SnsDevOpenHelper(Context context, String str, CursorFactory cursorFactory) {
            // The cursor factory is replaced by null, and this form attaches no corruption
            // handler.
            super(context, str, null);
        }

        public SnsDevOpenHelper(Context context, String str, CursorFactory cursorFactory, int i) {
            // The version argument is discarded. 11 only picks the base constructor that attaches
            // CorruptionHandler.
            super(context, str, null, 11);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
            Logger.info("DaoMasterSns: Upgrading from version " + oldVersion + " to " + newVersion);
            try {
                // A failing upgrade is only logged. onUpgrade still returns normally, and the
                // stored version becomes newVersion, so the upgrade is not attempted again on the next
                // open.
                SqlUpgrader.runStatements(sQLiteDatabase, oldVersion, newVersion, MomentUpgradeSql.momentUpgradeStatements);
            } catch (Exception e) {
                // Only the message is kept, without a stack trace; a null message prints as the
                // text null.
                Logger.info("jdoe : onUpgradeSns , " + e.getMessage());
            }
        }

        @Override
        public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
            Logger.info("DaoMasterSns: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
            // The event is recorded first because the base onDowngrade throws SQLiteException, so
            // a file at version 4 fails to open after this event.
            StatisticsAgent.getInstance().onEvent("09000027");
            super.onDowngrade(sQLiteDatabase, oldVersion, newVersion);
        }
    }

    public static abstract class SnsDatabaseHelper extends SQLiteOpenHelper {
        public SnsDatabaseHelper(Context context, String str, CursorFactory cursorFactory) {
            super(context, str, null, 3);
        }

        @TargetApi(11)
        public SnsDatabaseHelper(Context context, String str, CursorFactory cursorFactory, int i) {
            // API 11 brought the SQLiteOpenHelper constructor that takes an error handler; the
            // version stays 3 whatever i is.
            super(context, str, null, 3, new CorruptionHandler());
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            Logger.debug("DaoMasterSns: version = 3");
            SnsDaoMaster.createAllTables(sQLiteDatabase, true);
        }
    }

    public static void createAllTables(SQLiteDatabase sQLiteDatabase, boolean z) {
        // Passing true creates each table only if it is missing, so a partly built file gains just
        // the absent tables.
        MomentDao.createTable(sQLiteDatabase, true);
        MomentCommentDao.createTable(sQLiteDatabase, true);
        MomentCommentMineDao.createTable(sQLiteDatabase, true);
        MomentMediaDao.createTable(sQLiteDatabase, true);
        MomentMediaVideoDao.createTable(sQLiteDatabase, true);
        MomentTranslationDao.createTable(sQLiteDatabase, true);
        MomentSettingDao.createTable(sQLiteDatabase, true);
        MomentCommentDraftDao.createTable(sQLiteDatabase, true);
        ImageDownStatusDao.createTable(sQLiteDatabase, true);
    }

    public SnsDaoMaster(SQLiteDatabase sQLiteDatabase) {
        // Each registration builds a DaoConfig into daoConfigMap; MomentDaoSession reads all nine,
        // so removing one makes its constructor throw.
        super(sQLiteDatabase, 3);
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

    public final MomentDaoSession newSession() {
        // Session scope gives each DAO an entity cache for the life of that session.
        return new MomentDaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    @Override
    public final void registerDaoClass(Class cls) {
        super.registerDaoClass(cls);
    }

    @Override
    public MomentDaoSession newSession(IdentityScopeType type) {
        return new MomentDaoSession(db, type, daoConfigMap);
    }

}
