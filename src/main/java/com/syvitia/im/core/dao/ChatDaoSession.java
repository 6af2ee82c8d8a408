/*
 * Assembles the chat DAOs for one session. Each of the seven configs in the map from ChatDaoMaster
 * is cloned, given the requested identity scope, wrapped in its DAO and registered under its
 * entity class. The ChatMsg and MsgCount DAOs are private. Outside code reaches them only through
 * the base session's lookup by entity class, as in getDao(ChatMsg.class) or an insert of a
 * ChatMsg.
 */
package com.syvitia.im.core.dao;

import android.database.sqlite.SQLiteDatabase;

import com.syvitia.im.core.dao.model.ChatBg;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.MsgCount;
import com.syvitia.im.core.dao.model.ReadState;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.dao.model.RecentMsgHistoryKey;
import com.syvitia.im.core.dao.model.ResendTable;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public final class ChatDaoSession extends AbstractDaoSession {
    public final DaoConfig chatBgConfig;
    public final ChatBgDao chatBgDao;
    public final DaoConfig chatMsgConfig;
    private final ChatMsgDao chatMsgDao;
    public final DaoConfig msgCountConfig;
    private final MsgCountDao msgCountDao;
    public final DaoConfig readStateConfig;
    public final ReadStateDao readStateDao;
    public final DaoConfig recentMsgConfig;
    public final RecentMsgDao recentMsgDao;
    public final DaoConfig recentMsgHistoryKeyConfig;
    public final RecentMsgHistoryKeyDao recentMsgHistoryKeyDao;
    public final DaoConfig resendTableConfig;
    public final ResendTableDao resendTableDao;

    public ChatDaoSession(SQLiteDatabase sQLiteDatabase, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map) {
        super(sQLiteDatabase);
        // A class absent from the map makes get return null and clone throw NullPointerException;
        // ChatDaoMaster registers exactly the seven classes read here.
        this.chatBgConfig = map.get(ChatBgDao.class).clone();
        this.chatBgConfig.initIdentityScope(identityScopeType);
        // The clone keeps initIdentityScope from altering the master's shared config, so a scope
        // set for one session does not leak into the next.
        this.chatMsgConfig = map.get(ChatMsgDao.class).clone();
        this.chatMsgConfig.initIdentityScope(identityScopeType);
        this.resendTableConfig = map.get(ResendTableDao.class).clone();
        this.resendTableConfig.initIdentityScope(identityScopeType);
        this.msgCountConfig = map.get(MsgCountDao.class).clone();
        this.msgCountConfig.initIdentityScope(identityScopeType);
        this.recentMsgConfig = map.get(RecentMsgDao.class).clone();
        this.recentMsgConfig.initIdentityScope(identityScopeType);
        this.readStateConfig = map.get(ReadStateDao.class).clone();
        this.readStateConfig.initIdentityScope(identityScopeType);
        this.recentMsgHistoryKeyConfig = map.get(RecentMsgHistoryKeyDao.class).clone();
        this.recentMsgHistoryKeyConfig.initIdentityScope(identityScopeType);
        // Configs are all scoped before any DAO is built, since each DAO takes its entity cache
        // from its config.
        this.chatBgDao = new ChatBgDao(this.chatBgConfig, this);
        this.chatMsgDao = new ChatMsgDao(this.chatMsgConfig, this);
        this.resendTableDao = new ResendTableDao(this.resendTableConfig, this);
        this.msgCountDao = new MsgCountDao(this.msgCountConfig, this);
        this.recentMsgDao = new RecentMsgDao(this.recentMsgConfig, this);
        this.readStateDao = new ReadStateDao(this.readStateConfig, this);
        this.recentMsgHistoryKeyDao = new RecentMsgHistoryKeyDao(this.recentMsgHistoryKeyConfig, this);
        super.registerDao(ChatBg.class, this.chatBgDao);
        // Outside the session, the private chatMsgDao is reachable only through this mapping.
        super.registerDao(ChatMsg.class, this.chatMsgDao);
        super.registerDao(ResendTable.class, this.resendTableDao);
        super.registerDao(MsgCount.class, this.msgCountDao);
        super.registerDao(RecentMsg.class, this.recentMsgDao);
        super.registerDao(ReadState.class, this.readStateDao);
        super.registerDao(RecentMsgHistoryKey.class, this.recentMsgHistoryKeyDao);
    }

    @Override
    public final <T> void registerDao(Class<T> cls, AbstractDao<T, ?> aVar) {
        super.registerDao(cls, aVar);
    }
}
