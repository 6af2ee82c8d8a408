/*
 * Opens the greenDAO sessions for four SQLite files and hands them out. The shared link_sys.db is
 * opened once in attach. link_chat.db, link_main.db and link_sns.db are opened per account under
 * databases/<userId>/. Each per-account getter compares the account id its database was opened for
 * with the current account id. On a mismatch, or when any piece is missing, it reopens that file
 * under a double-checked lock, so an account switch swaps databases lazily on next use. Chat
 * messages are spread over many tables: getChatMsgDao builds one DAO per table name, creates the
 * table and records it in link_main.db's table list.
 */
package com.syvitia.im.core.module.system;

import android.database.sqlite.SQLiteDatabase;

import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.dao.AccountDaoMaster;
import com.syvitia.im.core.dao.AccountDaoSession;
import com.syvitia.im.core.dao.ChatDaoMaster;
import com.syvitia.im.core.dao.ChatDaoSession;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.ChatMsgTablesDao;
import com.syvitia.im.core.dao.ContactDaoSession;
import com.syvitia.im.core.dao.DaoMaster;
import com.syvitia.im.core.dao.MomentDaoMaster;
import com.syvitia.im.core.dao.MomentDaoSession;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.ChatMsgTables;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.utils.AppBuildConfig;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.NetworkUtils;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.HashMap;

public class DatabaseManager extends CachedModule {

    // link_sys.db，打开失败时按各自的次数重试，后边的依次类推
    public static String sysDbName = "link_sys.db";
    public AccountDaoMaster sysDaoMaster;
    public AccountDaoSession sysDaoSession;
    public SQLiteDatabase sysDatabase;
    /**
     * Extra open attempts allowed for link_sys.db. openSysDatabase only decrements it, so it caps
     * retries over all calls, not per call; the other three counters work the same way.
     */
    public int sysOpenRetries = 10;
    // link_chat.db
    private ChatDaoMaster chatDaoMaster;
    private ChatDaoSession chatDaoSession;
    /**
     * Account id the open chat database belongs to. getChatDaoSession compares it with the current
     * account id to decide whether to reopen.
     */
    private int chatDbId;
    private SQLiteDatabase chatDatabase;
    /**
     * Guards the check-and-reopen in getChatDaoSession; reopenChatDb also takes this instance's
     * monitor while the lock is held.
     */
    private Object chatLock = new Object();
    public int chatOpenRetries = 10;
    // link_main.db
    private DaoMaster userDaoMaster;
    private ContactDaoSession userDaoSession;
    private int userDbId;
    private SQLiteDatabase userDatabase;
    private Object userLock = new Object();
    public int userOpenRetries = 10;
    // link_sns.db
    private MomentDaoMaster snsDaoMaster;
    private MomentDaoSession snsDaoSession;
    private int snsDbId;
    private SQLiteDatabase snsDatabase;
    private Object snsLock = new Object();
    public int snsOpenRetries = 10;

    /**
     * One DAO per chat message table name, all bound to the current chatDatabase. It is read and
     * filled under this instance's lock, and emptied whenever the chat database is reopened.
     */
    public HashMap<String, ChatMsgDao> chatDaos = new HashMap<String, ChatMsgDao>();

    @Override
    public final void attach(ImCore core) {
        // The system database is opened straight away, unlike the per-account files, which wait
        // for their first getter call.
        super.attach(core);
        String dbRootPath = getDbRootPath();
        // Picks the helper constructor according to NetworkUtils.isEncryptedDbEnabled(); the same
        // choice is made for each per-account file.
        openSysDatabase(NetworkUtils.isEncryptedDbEnabled()
                ? new AccountDaoMaster.AccountDevOpenHelper(mContext, dbRootPath + sysDbName, null, 11)
                : new AccountDaoMaster.AccountDevOpenHelper(mContext, dbRootPath + sysDbName, null));
        sysDaoMaster = new AccountDaoMaster(sysDatabase);
        sysDaoSession = sysDaoMaster.newSession(IdentityScopeType.Session);
        // These QueryBuilder flags are static, so debug SQL logging is switched for every session,
        // not just this one.
        QueryBuilder.LOG_SQL = AppBuildConfig.isDebug;
        QueryBuilder.LOG_VALUES = AppBuildConfig.isDebug;
    }

    public final String getDbRootPath() {
        return mContext.getApplicationInfo().dataDir + "/databases/";
    }

    /**
     * For user id 42 this gives "<dataDir>/databases/42/", with the trailing separator, ready for
     * a file name to be appended.
     */
    private String getUserDbPath(int userId) {
        return getDbRootPath() + String.valueOf(userId) + File.separator;
    }

    /**
     * Retries by calling itself with the same helper until sysOpenRetries runs out. Each level
     * logs only after its retry returns, so the innermost failure is logged first. If every
     * attempt fails, sysDatabase keeps its previous value.
     */
    private void openSysDatabase(AccountDaoMaster.AccountDevOpenHelper devOpenHelper) {
        try {
            sysDatabase = devOpenHelper.getWritableDatabase();
        } catch (Throwable th) {
            if (sysOpenRetries-- > 0) {
                openSysDatabase(devOpenHelper);
            }
            AppLogger.logError("DbModule", "openSysDatabase DaoMasterSys Throwable : " + th.getMessage());
        }
    }

    /**
     * Same retry-then-log shape as openSysDatabase, drawing on chatOpenRetries.
     */
    private void openChatDatabase(ChatDaoMaster.ChatDevOpenHelper devOpenHelper) {
        try {
            chatDatabase = devOpenHelper.getWritableDatabase();
        } catch (Throwable th) {
            if (chatOpenRetries-- > 0) {
                openChatDatabase(devOpenHelper);
            }
            AppLogger.logError("DbModule", "openChatDatabase DaoMasterChat Throwable : " + th.getMessage());
        }
    }

    /**
     * Same retry-then-log shape as openSysDatabase, drawing on userOpenRetries.
     */
    private void openUserDatabase(DaoMaster.DevOpenHelper helper) {
        try {
            userDatabase = helper.getWritableDatabase();
        } catch (Throwable th) {
            if (userOpenRetries-- > 0) {
                openUserDatabase(helper);
            }
            AppLogger.logError("DbModule", "openUserDatabase DaoMaster Throwable : " + th.getMessage());
        }
    }

    /**
     * Same retry-then-log shape as openSysDatabase, drawing on snsOpenRetries.
     */
    private void openSnsDatabase(MomentDaoMaster.MomentDevOpenHelper helper) {
        try {
            snsDatabase = helper.getWritableDatabase();
        } catch (Throwable th) {
            if (snsOpenRetries-- > 0) {
                openSnsDatabase(helper);
            }
            AppLogger.logError("DbModule", "openSnsDatabase DaoMasterSns Throwable : " + th.getMessage());
        }
    }

    private synchronized void reopenChatDb(int accountId) {
        // Does nothing unless link_sys.db is open, in which case the getter returns whatever
        // session it already had.
        if (sysDatabase != null) {
            // The cached DAOs are bound to the handle about to be closed, so they are dropped
            // first.
            this.chatDaos.clear();
            if (chatDaoSession != null) {
                // Clears each identity scope so entities cached for the previous account are not
                // served after the switch.
                this.chatDaoSession.chatBgConfig.getIdentityScope().clear();
                this.chatDaoSession.chatMsgConfig.getIdentityScope().clear();
                this.chatDaoSession.resendTableConfig.getIdentityScope().clear();
                this.chatDaoSession.msgCountConfig.getIdentityScope().clear();
                this.chatDaoSession.recentMsgConfig.getIdentityScope().clear();
                this.chatDaoSession.readStateConfig.getIdentityScope().clear();
                this.chatDaoSession.recentMsgHistoryKeyConfig.getIdentityScope().clear();
                this.chatDaoSession = null;
            }
            if (chatDatabase != null) {
                chatDatabase.close();
                chatDatabase = null;
            }
            if (chatDaoMaster != null) {
                chatDaoMaster = null;
            }
            chatDbId = accountId;
            String userDbPath = getUserDbPath(chatDbId);
            openChatDatabase(NetworkUtils.isEncryptedDbEnabled()
                    ? new ChatDaoMaster.ChatDevOpenHelper(mContext, userDbPath + "link_chat.db", null, 11)
                    : new ChatDaoMaster.ChatDevOpenHelper(mContext, userDbPath + "link_chat.db", null));
            // The new master and session are built on the handle just opened, with session-wide
            // identity caching.
            chatDaoMaster = new ChatDaoMaster(chatDatabase);
            chatDaoSession = chatDaoMaster.newSession(IdentityScopeType.Session);
        }
    }

    /**
     * Same close-and-reopen sequence as reopenChatDb, for link_main.db, clearing the identity
     * scope of every entity config the session holds.
     */
    private synchronized void reopenUserDb(int accountId) {
        if (sysDatabase != null) {
            if (userDaoSession != null) {
                userDaoSession.friendConfig.getIdentityScope().clear();
                userDaoSession.groupInfoConfig.getIdentityScope().clear();
                userDaoSession.requestFriendConfig.getIdentityScope().clear();
                userDaoSession.sayHelloConfig.getIdentityScope().clear();
                userDaoSession.stickerInfoConfig.getIdentityScope().clear();
                userDaoSession.stickerItemConfig.getIdentityScope().clear();
                userDaoSession.groupMemberInfoConfig.getIdentityScope().clear();
                userDaoSession.groupKeyInfoConfig.getIdentityScope().clear();
                userDaoSession.possibleFriendConfig.getIdentityScope().clear();
                userDaoSession.chatMsgTablesConfig.getIdentityScope().clear();
                userDaoSession.friendSettingConfig.getIdentityScope().clear();
                userDaoSession.userInfoConfig.getIdentityScope().clear();
                userDaoSession.groupSettingConfig.getIdentityScope().clear();
                userDaoSession = null;
            }
            if (userDatabase != null) {
                userDatabase.close();
                userDatabase = null;
            }
            if (userDaoMaster != null) {
                userDaoMaster = null;
            }
            userDbId = accountId;
            String userDbPath = getUserDbPath(userDbId);
            openUserDatabase(NetworkUtils.isEncryptedDbEnabled()
                    ? new DaoMaster.DevOpenHelper(mContext, userDbPath + "link_main.db", null, 11)
                    : new DaoMaster.DevOpenHelper(mContext, userDbPath + "link_main.db", null));
            userDaoMaster = new DaoMaster(userDatabase);
            userDaoSession = userDaoMaster.newSession(IdentityScopeType.Session);
        }
    }

    /**
     * Same close-and-reopen sequence as reopenChatDb, for link_sns.db.
     */
    private synchronized void reopenSnsDb(int accountId) {
        if (sysDatabase != null) {
            if (snsDaoSession != null) {
                snsDaoSession.momentConfig.getIdentityScope().clear();
                snsDaoSession.momentCommentConfig.getIdentityScope().clear();
                snsDaoSession.momentCommentMineConfig.getIdentityScope().clear();
                snsDaoSession.momentMediaConfig.getIdentityScope().clear();
                snsDaoSession.momentMediaVideoConfig.getIdentityScope().clear();
                snsDaoSession.momentTranslationConfig.getIdentityScope().clear();
                snsDaoSession.momentSettingConfig.getIdentityScope().clear();
                snsDaoSession.momentCommentDraftConfig.getIdentityScope().clear();
                snsDaoSession.imageDownStatusConfig.getIdentityScope().clear();
                snsDaoSession = null;
            }
            if (snsDatabase != null) {
                snsDatabase.close();
                snsDatabase = null;
            }
            if (snsDaoMaster != null) {
                snsDaoMaster = null;
            }
            snsDbId = accountId;
            String userDbPath = getUserDbPath(snsDbId);
            openSnsDatabase(NetworkUtils.isEncryptedDbEnabled()
                    ? new MomentDaoMaster.MomentDevOpenHelper(mContext, userDbPath + "link_sns.db", null, 11)
                    : new MomentDaoMaster.MomentDevOpenHelper(mContext, userDbPath + "link_sns.db", null));
            snsDaoMaster = new MomentDaoMaster(snsDatabase);
            snsDaoSession = snsDaoMaster.newSession(IdentityScopeType.Session);
        }
    }

    public final ChatDaoSession getChatDaoSession() {
        // The account id is read once, so the outer and inner checks compare against the same
        // value. For example, if the account changes from 42 to 57, chatDbId 42 differs and the
        // database is reopened for 57.
        int accountId = core.getAccountModule().getAccountUserId();
        if (chatDatabase == null || chatDaoSession == null || chatDaoMaster == null || chatDbId != accountId) {
            synchronized (chatLock) {
                // Rechecked under the lock because another thread may have reopened the database
                // while this one waited.
                if (chatDatabase == null || chatDaoSession == null || chatDaoMaster == null || chatDbId != accountId) {
                    reopenChatDb(accountId);
                }
            }
        }
        return chatDaoSession;
    }


    /**
     * Same double-checked reopen as getChatDaoSession, for link_main.db under userLock.
     */
    public final ContactDaoSession getUserDaoSession() {
        int accountId = core.getAccountModule().getAccountUserId();
        if (userDatabase == null || userDaoSession == null || userDaoMaster == null || userDbId != accountId) {
            synchronized (userLock) {
                if (userDatabase == null || userDaoSession == null || userDaoMaster == null || userDbId != accountId) {
                    reopenUserDb(accountId);
                }
            }
        }
        return userDaoSession;
    }

    /**
     * Same double-checked reopen as getChatDaoSession, for link_sns.db under snsLock.
     */
    public final MomentDaoSession getSnsDaoSession() {
        int accountId = core.getAccountModule().getAccountUserId();
        if (snsDatabase == null || snsDaoSession == null || snsDaoMaster == null || snsDbId != accountId) {
            synchronized (snsLock) {
                if (snsDatabase == null || snsDaoSession == null || snsDaoMaster == null || snsDbId != accountId) {
                    reopenSnsDb(accountId);
                }
            }
        }
        return snsDaoSession;
    }

    public final ChatMsgDao getChatMsgDao(String tableName) {
        // Called for its side effect: it makes sure the chat database belongs to the current
        // account, and reopening it empties chatDaos.
        getChatDaoSession();
        ChatMsgDao cached;
        synchronized (this) {
            cached = chatDaos.get(tableName);
        }
        if (cached == null) {
            // Taken before this instance's lock: reopenUserDb locks this while userLock is held.
            ChatMsgTablesDao chatMsgTablesDao = getUserDaoSession().chatMsgTablesDao;
            synchronized (this) {
                // Checked again under the lock, so two threads missing the same name create the
                // table and the DAO only once.
                if (!chatDaos.containsKey(tableName)) {
                    ChatMsgDao.createTable(chatDatabase, true, tableName);
                    chatDaoMaster.registerDaoClass(ChatMsgDao.class);
                    DaoConfig daoConfig = new DaoConfig(chatDatabase, (Class) ChatMsgDao.class).clone();
                    // No identity scope: statuses are written by plain SQL (execSql), so a cached
                    // message read while one is written would keep its old status.
                    daoConfig.initIdentityScope(IdentityScopeType.None);
                    // The DAO is built on the config just prepared and attached to the current
                    // chat session.
                    ChatMsgDao dao = new ChatMsgDao(daoConfig, chatDaoSession);
                    chatDaoSession.registerDao(ChatMsg.class, dao);
                    chatDaos.put(tableName, dao);
                    // Records the table name with its creation time in link_main.db.
                    // insertOrReplace replaces a conflicting row rather than failing.
                    ChatMsgTables chatMsgTables = new ChatMsgTables();
                    chatMsgTables.setCreateTime(System.currentTimeMillis());
                    chatMsgTables.setTableNname(tableName);
                    chatMsgTablesDao.insertOrReplace(chatMsgTables);
                }
                // Returns, still inside the lock, either the DAO just stored or one another thread
                // stored first.
                return chatDaos.get(tableName);
            }
        }
        return cached;
    }
}
