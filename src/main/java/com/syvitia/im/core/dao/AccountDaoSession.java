/*
 * Builds the account DAOs for one session from the DaoConfig map that SysDaoMaster passes in. The
 * constructor clones each of the six configs and gives each clone an identity scope of the
 * requested type. It then builds one DAO on each clone and registers that DAO under its entity
 * class. Registration lets the base session's generic insert, load and query calls send an entity
 * to the right DAO, and the public fields also give direct access. Each session works on its own
 * clones, so two sessions keep separate entity caches.
 */
package com.syvitia.im.core.dao;

import android.database.sqlite.SQLiteDatabase;

import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.AccountSetting;
import com.syvitia.im.core.dao.model.Redot;
import com.syvitia.im.core.dao.model.SyncKeyInfo;
import com.syvitia.im.core.dao.model.SyncMultiKey;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public final class AccountDaoSession extends AbstractDaoSession {
    private final DaoConfig accountHelpInfoConfig;
    public final AccountHelpInfoDao accountHelpInfoDao;
    private final DaoConfig accountInfoConfig;
    public final AccountInfoDao accountInfoDao;
    private final DaoConfig accountSettingConfig;
    public final AccountSettingDao accountSettingDao;
    private final DaoConfig redotConfig;
    public final RedotDao redotDao;
    private final DaoConfig syncKeyInfoConfig;
    public final SyncKeyInfoDao syncKeyInfoDao;
    private final DaoConfig syncMultiKeyConfig;
    public final SyncMultiKeyDao syncMultiKeyDao;

    public AccountDaoSession(SQLiteDatabase sQLiteDatabase, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map) {
        super(sQLiteDatabase);
        // map.get returns null for a DAO class the master never registered, and clone then throws
        // NullPointerException; SysDaoMaster registers the same six classes read here.
        this.accountInfoConfig = map.get(AccountInfoDao.class).clone();
        // Cloning first means initIdentityScope, which changes the config it runs on, never
        // touches the master's shared entry.
        this.accountInfoConfig.initIdentityScope(identityScopeType);
        this.syncKeyInfoConfig = map.get(SyncKeyInfoDao.class).clone();
        this.syncKeyInfoConfig.initIdentityScope(identityScopeType);
        this.syncMultiKeyConfig = map.get(SyncMultiKeyDao.class).clone();
        this.syncMultiKeyConfig.initIdentityScope(identityScopeType);
        this.redotConfig = map.get(RedotDao.class).clone();
        this.redotConfig.initIdentityScope(identityScopeType);
        this.accountHelpInfoConfig = map.get(AccountHelpInfoDao.class).clone();
        this.accountHelpInfoConfig.initIdentityScope(identityScopeType);
        this.accountSettingConfig = map.get(AccountSettingDao.class).clone();
        this.accountSettingConfig.initIdentityScope(identityScopeType);
        // DAOs are built only after every config has its scope, since each DAO takes its entity
        // cache from the config it receives.
        this.accountInfoDao = new AccountInfoDao(this.accountInfoConfig, this);
        this.syncKeyInfoDao = new SyncKeyInfoDao(this.syncKeyInfoConfig, this);
        this.syncMultiKeyDao = new SyncMultiKeyDao(this.syncMultiKeyConfig, this);
        this.redotDao = new RedotDao(this.redotConfig, this);
        this.accountHelpInfoDao = new AccountHelpInfoDao(this.accountHelpInfoConfig, this);
        this.accountSettingDao = new AccountSettingDao(this.accountSettingConfig, this);
        // Without this mapping the base session's generic calls for an AccountInfo find no DAO.
        super.registerDao(AccountInfo.class, this.accountInfoDao);
        super.registerDao(SyncKeyInfo.class, this.syncKeyInfoDao);
        super.registerDao(SyncMultiKey.class, this.syncMultiKeyDao);
        super.registerDao(Redot.class, this.redotDao);
        super.registerDao(AccountHelpInfo.class, this.accountHelpInfoDao);
        super.registerDao(AccountSetting.class, this.accountSettingDao);
    }

    @Override
    public final <T> void registerDao(Class<T> cls, AbstractDao<T, ?> aVar) {
        super.registerDao(cls, aVar);
    }
}
