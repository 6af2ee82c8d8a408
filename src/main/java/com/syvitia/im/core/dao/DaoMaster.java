/*
 * Sets up the greenDAO schema for one SQLite database. The master registers eighteen DAO classes
 * at schema version 2 against an already open SQLiteDatabase, and both newSession overloads hand
 * the resulting config map to a ContactDaoSession. The nested open helpers build that database:
 * SchemaOpenHelper creates every table on first open, and DevOpenHelper adds upgrade and downgrade
 * handling on top. A caller opens the database through a helper, wraps it in a DaoMaster, and then
 * asks the master for sessions.
 */
package com.syvitia.im.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.im.core.dao.upgrade.ChatMsgUpgradeSql;
import com.syvitia.im.core.dao.upgrade.CorruptionHandler;
import com.syvitia.im.core.dao.upgrade.SqlUpgrader;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public final class DaoMaster extends AbstractDaoMaster {

   public DaoMaster(SQLiteDatabase database) {
      // Schema version 2 matches the version SchemaOpenHelper passes to SQLiteOpenHelper and the
      // one logged in onCreate.
      super(database, 2);
      // Each registration adds an entry to daoConfigMap, the map both newSession overloads pass
      // on. The list and its order mirror the tables created in SchemaOpenHelper.onCreate.
      registerDaoClass(FriendDao.class);
      registerDaoClass(GroupInfoDao.class);
      registerDaoClass(RequestFriendDao.class);
      registerDaoClass(SayHelloDao.class);
      registerDaoClass(StickerInfoDao.class);
      registerDaoClass(StickerItemDao.class);
      registerDaoClass(StickerRecentDao.class);
      registerDaoClass(StickerAvatarDao.class);
      registerDaoClass(GroupMemberInfoDao.class);
      registerDaoClass(GroupKeyInfoDao.class);
      registerDaoClass(PossibleFriendDao.class);
      registerDaoClass(ChatMsgTablesDao.class);
      registerDaoClass(StickerFaceDao.class);
      registerDaoClass(StickerFaceItemDao.class);
      registerDaoClass(StickerFaceSavedDao.class);
      registerDaoClass(FriendSettingDao.class);
      registerDaoClass(UserInfoDao.class);
      registerDaoClass(GroupSettingDao.class);
   }

   @Override
   public final void registerDaoClass(Class daoClass) {
      super.registerDaoClass(daoClass);
   }

   public static final class DevOpenHelper extends SchemaOpenHelper {
      public DevOpenHelper(Context context, String name, CursorFactory factory) {
         super(context, name, (CursorFactory)null);
      }

      public DevOpenHelper(Context context, String name, CursorFactory factory, int version) {
         super(context, name, (CursorFactory)null, 11);
      }

      @Override
      public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
         super.onDowngrade(database, oldVersion, newVersion);
         AppLogger.logError("greenDAO", "onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
         StatisticsAgent.getInstance().onEvent("09000027");
      }

      @Override
      public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
         AppLogger.logInfo("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
         SqlUpgrader.runStatements(database, oldVersion, newVersion, ChatMsgUpgradeSql.chatMsgUpgradeStatements);
      }
   }

   public abstract static class SchemaOpenHelper extends SQLiteOpenHelper {
      public SchemaOpenHelper(Context context, String name, CursorFactory factory) {
         super(context, name, (CursorFactory)null, 2);
      }

      /**
       * The SQLiteOpenHelper constructor that takes a DatabaseErrorHandler exists from API level
       * 11, hence the annotation. CorruptionHandler receives SQLite's report when the file is
       * found corrupt.
       */
      @TargetApi(11)
      public SchemaOpenHelper(Context context, String name, CursorFactory factory, int version) {
         super(context, name, (CursorFactory)null, 2, new CorruptionHandler());
      }

      @Override
      public void onCreate(SQLiteDatabase database) {
         AppLogger.logInfo("greenDAO", "Creating tables for schema version 2");
         FriendDao.createTable(database, true);
         GroupInfoDao.createTable(database, true);
         RequestFriendDao.createTable(database, true);
         SayHelloDao.createTable(database, true);
         StickerInfoDao.createTable(database, true);
         StickerItemDao.createTable(database, true);
         StickerRecentDao.createTable(database, true);
         StickerAvatarDao.createTable(database, true);
         GroupMemberInfoDao.createTable(database, true);
         GroupKeyInfoDao.createTable(database, true);
         PossibleFriendDao.createTable(database, true);
         ChatMsgTablesDao.createTable(database, true);
         StickerFaceDao.createTable(database, true);
         StickerFaceItemDao.createTable(database, true);
         StickerFaceSavedDao.createTable(database, true);
         FriendSettingDao.createTable(database, true);
         UserInfoDao.createTable(database, true);
         GroupSettingDao.createTable(database, true);
      }
   }

   @Override
   public ContactDaoSession newSession() {
      return new ContactDaoSession(db, IdentityScopeType.Session, daoConfigMap);
   }

   @Override
   public ContactDaoSession newSession(IdentityScopeType type) {
      return new ContactDaoSession(db, type, daoConfigMap);
   }

}
