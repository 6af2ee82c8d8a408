/*
 * Keeps one DAO session over a per-user link_main.db and reopens it whenever the account's user id
 * differs from the one the database was opened for. getDaoSession checks the state before and
 * inside the lock, then calls reopenDatabase. reopenDatabase clears the old session's entity
 * caches, closes the previous helper, builds the path from the database root and the user id, and
 * opens the database with a bounded retry. DaoMaster and the session are rebuilt only when a
 * writable database was obtained.
 */
package com.syvitia.im.core.module.system;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.ContactDaoSession;
import com.syvitia.im.core.dao.DaoMaster;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.Logger;

import java.io.File;

/**
 * 提供User Session需要用到的接口
 */
public final class  LinkDatabaseHolder {

    private final String dbName = "link_main.db";
    private SQLiteDatabase database;
    private SQLiteDatabase writableDatabase;
    private ContactDaoSession daoSession;
    private DaoMaster daoMaster;
    private Context mContext;
    /**
     * Holds the user id of the currently opened database, not a schema version.
     */
    private int currentVersion;

    private Object lock = new Object();

    private DaoMaster.DevOpenHelper openHelper;

    /**
     * Decremented on every failed open and never restored in this class, so at most 10 retries
     * happen over the holder's lifetime.
     */
    private int retryCount = 10;

    /**
     * db is only tested for null: when it is null, reopenDatabase does nothing and getDaoSession
     * returns null.
     */
    public LinkDatabaseHolder(SQLiteDatabase db, Context mContext){
        this.database = db;
        this.mContext = mContext;
    }

    /**
     * Returns Dao session for the current user. It takes care of opening
     * the user's DB if needed.
     * 
     * @return DAO session for the current user
     */
    public ContactDaoSession getDaoSession() {
        // Verify current user and reopen DB if needed
        int userId = CoreManager2.getInstance().getUserModule().getAccountUserId();
        if (writableDatabase == null || daoSession == null || daoMaster == null || currentVersion != userId) {
            synchronized (lock) {
                // The state is checked again under the lock because another thread may have
                // reopened the database between the first check and acquiring the lock.
                if (writableDatabase == null || daoSession == null || daoMaster == null || currentVersion != userId) {
                    reopenDatabase(userId);
                }
            }
        }

        return daoSession;
    }

    /**
     * Reopens the DB for the new user and clears old DAO bindings.
     */
    private synchronized void reopenDatabase(int userId) {
        if (this.database != null) {
            // Clearing each identity scope drops the cached entity objects, so the previous user's
            // rows are not served from the cache after the switch.
            if (daoSession != null) {
                daoSession.friendConfig.getIdentityScope().clear();
                daoSession.groupInfoConfig.getIdentityScope().clear();
                daoSession.requestFriendConfig.getIdentityScope().clear();
                daoSession.sayHelloConfig.getIdentityScope().clear();
                daoSession.stickerInfoConfig.getIdentityScope().clear();
                daoSession.stickerItemConfig.getIdentityScope().clear();
                daoSession.stickerRecentConfig.getIdentityScope().clear();
                daoSession.stickerAvatarConfig.getIdentityScope().clear();
                daoSession.groupMemberInfoConfig.getIdentityScope().clear();
                daoSession.groupKeyInfoConfig.getIdentityScope().clear();
                daoSession.possibleFriendConfig.getIdentityScope().clear();
                daoSession.chatMsgTablesConfig.getIdentityScope().clear();
                daoSession.stickerFaceConfig.getIdentityScope().clear();
                daoSession.stickerFaceItemConfig.getIdentityScope().clear();
                daoSession.stickerFaceSavedConfig.getIdentityScope().clear();
                daoSession.friendSettingConfig.getIdentityScope().clear();
                daoSession.userInfoConfig.getIdentityScope().clear();
                daoSession.groupSettingConfig.getIdentityScope().clear();
                daoSession = null;
            }

            if (daoMaster != null) {
                daoMaster = null;
            }

            if(openHelper != null){
                openHelper.close();
                openHelper = null;
            }

            // currentVersion is recorded before opening, so a failed open still marks the new
            // user. Because writableDatabase stays null, the next getDaoSession tries again. A
            // root of "/data/db/" and user 42 give "/data/db/42/link_main.db".
            currentVersion = userId;
            String dbDir = CoreManager2.getInstance().getDatabaseManager().getDbRootPath() + userId + File.separator;
            StringBuffer dblinkPath = new StringBuffer();
            dblinkPath.append(dbDir).append(dbName);
            // When encryption is supported, the helper is built with the extra argument 11;
            // otherwise the three-argument constructor is used.
            if(DeviceUtils.isSupportEncrypt()){
                openHelper = new DaoMaster.DevOpenHelper(mContext, dblinkPath.toString(), null, 11);
            } else {
                openHelper = new DaoMaster.DevOpenHelper(mContext, dblinkPath.toString(), null);
            }
            // Reset first, so that the null check after openDatabase reflects this attempt only.
            writableDatabase = null;
            openDatabase(openHelper);
            if (writableDatabase == null) {
                return;
            }
            // The DaoMaster is built on the database that openDatabase opened.
            daoMaster = new DaoMaster(writableDatabase);
            daoSession = daoMaster.newSession();
        }
    }

    private void openDatabase(DaoMaster.DevOpenHelper openHelper ){
        try {
            writableDatabase = openHelper.getWritableDatabase();
        } catch (Throwable e) {
            // A failed open recurses while retries remain. Each failing level logs its own error
            // after the inner attempts return, so earlier failures are logged even when a retry
            // succeeds.
            if(retryCount -- > 0){
                openDatabase(openHelper);
            }
            Logger.error("openUserDatabase DaoMaster Throwable : " + e.getMessage());
        }
    }
}
