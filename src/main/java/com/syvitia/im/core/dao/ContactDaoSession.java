/*
 * Builds eighteen DAOs for one session from the DaoConfig map it is given. Each config is cloned,
 * scoped with the requested identity scope type and handed to a new DAO, which is then registered
 * under its entity class. Every config and DAO is a public final field. Callers can use a DAO
 * directly, or go through the base session's generic calls, which find the DAO by the entity's
 * class. The map must hold an entry for each of the eighteen DAO classes read here; a missing one
 * stops construction with NullPointerException.
 */
package com.syvitia.im.core.dao;

import android.database.sqlite.SQLiteDatabase;

import com.syvitia.im.core.dao.model.ChatMsgTables;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.FriendSetting;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupKeyInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.dao.model.GroupSetting;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.dao.model.StickerAvatar;
import com.syvitia.im.core.dao.model.StickerFace;
import com.syvitia.im.core.dao.model.StickerFaceItem;
import com.syvitia.im.core.dao.model.StickerFaceSaved;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.dao.model.StickerItem;
import com.syvitia.im.core.dao.model.StickerRecent;
import com.syvitia.im.core.dao.model.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public final class ContactDaoSession extends AbstractDaoSession {
    /**
     * Each entity has a config field and a DAO field; the config is this session's clone carrying
     * the identity scope chosen for this session, not the master's entry.
     */
    public final DaoConfig chatMsgTablesConfig;
    public final ChatMsgTablesDao chatMsgTablesDao;
    public final DaoConfig friendConfig;
    public final FriendDao friendDao;
    public final DaoConfig friendSettingConfig;
    public final FriendSettingDao friendSettingDao;
    public final DaoConfig groupInfoConfig;
    public final GroupInfoDao groupInfoDao;
    public final DaoConfig groupKeyInfoConfig;
    public final GroupKeyInfoDao groupKeyInfoDao;
    public final DaoConfig groupMemberInfoConfig;
    public final GroupMemberInfoDao groupMemberInfoDao;
    public final DaoConfig groupSettingConfig;
    public final GroupSettingDao groupSettingDao;
    public final DaoConfig possibleFriendConfig;
    public final PossibleFriendDao possibleFriendDao;
    public final DaoConfig requestFriendConfig;
    public final RequestFriendDao requestFriendDao;
    public final DaoConfig sayHelloConfig;
    public final SayHelloDao sayHelloDao;
    public final DaoConfig stickerAvatarConfig;
    public final StickerAvatarDao stickerAvatarDao;
    public final DaoConfig stickerFaceConfig;
    public final StickerFaceDao stickerFaceDao;
    public final DaoConfig stickerFaceItemConfig;
    public final StickerFaceItemDao stickerFaceItemDao;
    public final DaoConfig stickerFaceSavedConfig;
    public final StickerFaceSavedDao stickerFaceSavedDao;
    public final DaoConfig stickerInfoConfig;
    public final StickerInfoDao stickerInfoDao;
    public final DaoConfig stickerItemConfig;
    public final StickerItemDao stickerItemDao;
    public final DaoConfig stickerRecentConfig;
    public final StickerRecentDao stickerRecentDao;
    public final DaoConfig userInfoConfig;
    public final UserInfoDao userInfoDao;

    public ContactDaoSession(SQLiteDatabase sQLiteDatabase, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map) {
        // The base session keeps the database and an empty entity-to-DAO map that the
        // registrations below fill.
        super(sQLiteDatabase);
        // map.get returns null when FriendDao was never registered with the master, and clone then
        // throws before any DAO exists; cloning keeps each session's scope apart from the master's
        // config and from other sessions.
        this.friendConfig = map.get(FriendDao.class).clone();
        // With IdentityScopeType.Session the clone gets an entity cache, so two loads of the same
        // Friend key in this session return one object; with None it gets no cache and each load
        // builds a new entity.
        this.friendConfig.initIdentityScope(identityScopeType);
        this.groupInfoConfig = map.get(GroupInfoDao.class).clone();
        this.groupInfoConfig.initIdentityScope(identityScopeType);
        this.requestFriendConfig = map.get(RequestFriendDao.class).clone();
        this.requestFriendConfig.initIdentityScope(identityScopeType);
        this.sayHelloConfig = map.get(SayHelloDao.class).clone();
        this.sayHelloConfig.initIdentityScope(identityScopeType);
        this.stickerInfoConfig = map.get(StickerInfoDao.class).clone();
        this.stickerInfoConfig.initIdentityScope(identityScopeType);
        this.stickerItemConfig = map.get(StickerItemDao.class).clone();
        this.stickerItemConfig.initIdentityScope(identityScopeType);
        this.stickerRecentConfig = map.get(StickerRecentDao.class).clone();
        this.stickerRecentConfig.initIdentityScope(identityScopeType);
        this.stickerAvatarConfig = map.get(StickerAvatarDao.class).clone();
        this.stickerAvatarConfig.initIdentityScope(identityScopeType);
        this.groupMemberInfoConfig = map.get(GroupMemberInfoDao.class).clone();
        this.groupMemberInfoConfig.initIdentityScope(identityScopeType);
        this.groupKeyInfoConfig = map.get(GroupKeyInfoDao.class).clone();
        this.groupKeyInfoConfig.initIdentityScope(identityScopeType);
        this.possibleFriendConfig = map.get(PossibleFriendDao.class).clone();
        this.possibleFriendConfig.initIdentityScope(identityScopeType);
        this.chatMsgTablesConfig = map.get(ChatMsgTablesDao.class).clone();
        this.chatMsgTablesConfig.initIdentityScope(identityScopeType);
        this.stickerFaceConfig = map.get(StickerFaceDao.class).clone();
        this.stickerFaceConfig.initIdentityScope(identityScopeType);
        this.stickerFaceItemConfig = map.get(StickerFaceItemDao.class).clone();
        this.stickerFaceItemConfig.initIdentityScope(identityScopeType);
        this.stickerFaceSavedConfig = map.get(StickerFaceSavedDao.class).clone();
        this.stickerFaceSavedConfig.initIdentityScope(identityScopeType);
        this.friendSettingConfig = map.get(FriendSettingDao.class).clone();
        this.friendSettingConfig.initIdentityScope(identityScopeType);
        this.userInfoConfig = map.get(UserInfoDao.class).clone();
        this.userInfoConfig.initIdentityScope(identityScopeType);
        this.groupSettingConfig = map.get(GroupSettingDao.class).clone();
        this.groupSettingConfig.initIdentityScope(identityScopeType);
        // DAO construction starts only after all eighteen configs are scoped; each DAO takes its
        // entity cache from the config passed to it and is given this session.
        this.friendDao = new FriendDao(this.friendConfig, this);
        this.groupInfoDao = new GroupInfoDao(this.groupInfoConfig, this);
        this.requestFriendDao = new RequestFriendDao(this.requestFriendConfig, this);
        this.sayHelloDao = new SayHelloDao(this.sayHelloConfig, this);
        this.stickerInfoDao = new StickerInfoDao(this.stickerInfoConfig, this);
        this.stickerItemDao = new StickerItemDao(this.stickerItemConfig, this);
        this.stickerRecentDao = new StickerRecentDao(this.stickerRecentConfig, this);
        this.stickerAvatarDao = new StickerAvatarDao(this.stickerAvatarConfig, this);
        this.groupMemberInfoDao = new GroupMemberInfoDao(this.groupMemberInfoConfig, this);
        this.groupKeyInfoDao = new GroupKeyInfoDao(this.groupKeyInfoConfig, this);
        this.possibleFriendDao = new PossibleFriendDao(this.possibleFriendConfig, this);
        this.chatMsgTablesDao = new ChatMsgTablesDao(this.chatMsgTablesConfig, this);
        this.stickerFaceDao = new StickerFaceDao(this.stickerFaceConfig, this);
        this.stickerFaceItemDao = new StickerFaceItemDao(this.stickerFaceItemConfig, this);
        this.stickerFaceSavedDao = new StickerFaceSavedDao(this.stickerFaceSavedConfig, this);
        this.friendSettingDao = new FriendSettingDao(this.friendSettingConfig, this);
        this.userInfoDao = new UserInfoDao(this.userInfoConfig, this);
        this.groupSettingDao = new GroupSettingDao(this.groupSettingConfig, this);
        // Registration maps Friend to friendDao in the base session's map, which its generic
        // insert, update, delete, load and query calls consult; calls for an entity type left
        // unregistered find no DAO and fail.
        super.registerDao(Friend.class, this.friendDao);
        super.registerDao(GroupInfo.class, this.groupInfoDao);
        super.registerDao(RequestFriend.class, this.requestFriendDao);
        super.registerDao(SayHello.class, this.sayHelloDao);
        super.registerDao(StickerInfo.class, this.stickerInfoDao);
        super.registerDao(StickerItem.class, this.stickerItemDao);
        super.registerDao(StickerRecent.class, this.stickerRecentDao);
        super.registerDao(StickerAvatar.class, this.stickerAvatarDao);
        super.registerDao(GroupMemberInfo.class, this.groupMemberInfoDao);
        super.registerDao(GroupKeyInfo.class, this.groupKeyInfoDao);
        super.registerDao(PossibleFriend.class, this.possibleFriendDao);
        super.registerDao(ChatMsgTables.class, this.chatMsgTablesDao);
        super.registerDao(StickerFace.class, this.stickerFaceDao);
        super.registerDao(StickerFaceItem.class, this.stickerFaceItemDao);
        super.registerDao(StickerFaceSaved.class, this.stickerFaceSavedDao);
        super.registerDao(FriendSetting.class, this.friendSettingDao);
        super.registerDao(UserInfo.class, this.userInfoDao);
        // After this last registration all eighteen entity classes resolve to their DAOs.
        super.registerDao(GroupSetting.class, this.groupSettingDao);
    }

    @Override
    public final <T> void registerDao(Class<T> cls, AbstractDao<T, ?> aVar) {
        super.registerDao(cls, aVar);
    }
}
