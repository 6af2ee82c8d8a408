/*
 * Maps UserInfo entities to and from the USER_INFO table, whose text USER_NAME column is the
 * primary key. createTable writes the schema, bindValues copies an entity's fields into an insert
 * or update statement, and the two readEntity methods turn a cursor row back into an entity. All
 * of them rely on one fixed column order, which the Properties class also records. The greenDAO
 * base class drives these hooks, and getKey and updateKeyAfterInsert give it the user name as the
 * identity, so SQLite's row id never serves as the key. DaoMaster registers this class and creates
 * its table in SchemaOpenHelper.onCreate.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The type parameters fix UserInfo as the entity and String as the key, matching the TEXT PRIMARY
 * KEY on USER_NAME.
 */
public class UserInfoDao extends AbstractDao<UserInfo, String> {
   /**
    * The field is public, static and not final. createTable reads it at call time, so whatever it
    * holds then names the created table.
    */
   public static String TABLENAME = "USER_INFO";

   public UserInfoDao(DaoConfig config, ContactDaoSession daoSession) {
      super(config, daoSession);
   }

   /**
    * DaoMaster.SchemaOpenHelper.onCreate calls this with true when the database file is first
    * created.
    */
   public static void createTable(SQLiteDatabase database, boolean ifNotExists) {
      String tableName = TABLENAME;
      if(!TextUtils.isEmpty(tableName)) {
         TABLENAME = tableName;
      }

      // The table is always created with IF NOT EXISTS, whatever the flag says.
      StringBuilder builder = (new StringBuilder("CREATE TABLE IF NOT EXISTS "));
      // This column order defines the cursor positions 0 to 35 used by both readEntity methods
      // and, shifted up by one, the bind indexes used by bindValues. For example, USER_NAME comes
      // first, so it is cursor column 0 and bind index 1, while QUAN_PIN is column 35 and index
      // 36. Adding or moving a column means changing this string, both readers, bindValues and
      // Properties together.
      tableName = builder.append("\"").append(tableName).append("\" (\"USER_NAME\" TEXT PRIMARY KEY NOT NULL ,\"_ID\" INTEGER,\"PC_LINK_ID\" TEXT,\"NICK_NAME\" TEXT,\"BIND_MOBILE\" TEXT,\"STATUS\" INTEGER,\"BIT_FLAG\" INTEGER,\"SEX\" INTEGER,\"BIRTH_YEAR\" INTEGER,\"BIRTH_MONTH\" INTEGER,\"BIRTH_DAY\" INTEGER,\"AGE\" INTEGER,\"PC_SIGNATURE\" TEXT,\"PC_LANGUAGE\" TEXT,\"PC_COUNTRY\" TEXT,\"PC_PROVINCE\" TEXT,\"PC_CITY\" TEXT,\"PC_HEAD_IMG_MD5\" TEXT,\"PC_SMALL_HEAD_IMG_URL\" TEXT,\"PC_BIG_HEAD_IMG_URL\" TEXT,\"PC_ORG_HEAD_IMG_URL\" TEXT,\"PC_COVER_IMG_MD5\" TEXT,\"PC_BIG_COVER_IMG_URL\" TEXT,\"PC_ORG_COVER_IMG_URL\" TEXT,\"PC_VOICE_URL\" TEXT,\"SWITCH_STATUS\" INTEGER,\"PC_VKUID\" TEXT,\"F_BUSER_ID\" INTEGER,\"BIND_EMAIL\" TEXT,\"REG_TYPE\" INTEGER,\"MONITOR_FLAG0\" INTEGER,\"MONITOR_FLAG1\" INTEGER,\"MONITOR_FLAG2\" INTEGER,\"MONITOR_FLAG3\" INTEGER,\"PY_INITIAL\" TEXT,\"QUAN_PIN\" TEXT").append(");").toString();
      if(!TextUtils.isEmpty(tableName)) {
         database.execSQL(tableName);
      }

   }

   @Override
   protected final String updateKeyAfterInsert(UserInfo entity, long rowId) {
      return entity.getUserName();
   }

   @Override
   public final String getKey(UserInfo entity) {
      String key;
      // A null entity yields a null key instead of throwing.
      if(entity != null) {
         key = entity.getUserName();
      } else {
         key = null;
      }

      return key;
   }

   @Override
   public final String readKey(Cursor cursor, int offset) {
      String key;
      if(cursor.isNull(0)) {
         key = null;
      } else {
         key = cursor.getString(0);
      }

      return key;
   }

   @Override
   public final UserInfo readEntity(Cursor cursor, int offset) {
      return new UserInfo(cursor.isNull(0) ? null : cursor.getString(0),
            cursor.isNull(1) ? null : Long.valueOf(cursor.getLong(1)),
            cursor.isNull(2) ? null : cursor.getString(2),
            cursor.isNull(3) ? null : cursor.getString(3),
            cursor.isNull(4) ? null : cursor.getString(4),
            cursor.isNull(5) ? null : Long.valueOf(cursor.getLong(5)),
            cursor.isNull(6) ? null : Long.valueOf(cursor.getLong(6)),
            cursor.isNull(7) ? null : Integer.valueOf(cursor.getInt(7)),
            cursor.isNull(8) ? null : Integer.valueOf(cursor.getInt(8)),
            cursor.isNull(9) ? null : Integer.valueOf(cursor.getInt(9)),
            cursor.isNull(10) ? null : Integer.valueOf(cursor.getInt(10)),
            cursor.isNull(11) ? null : Long.valueOf(cursor.getLong(11)),
            cursor.isNull(12) ? null : cursor.getString(12),
            cursor.isNull(13) ? null : cursor.getString(13),
            cursor.isNull(14) ? null : cursor.getString(14),
            cursor.isNull(15) ? null : cursor.getString(15),
            cursor.isNull(16) ? null : cursor.getString(16),
            cursor.isNull(17) ? null : cursor.getString(17),
            cursor.isNull(18) ? null : cursor.getString(18),
            cursor.isNull(19) ? null : cursor.getString(19),
            cursor.isNull(20) ? null : cursor.getString(20),
            cursor.isNull(21) ? null : cursor.getString(21),
            cursor.isNull(22) ? null : cursor.getString(22),
            cursor.isNull(23) ? null : cursor.getString(23),
            cursor.isNull(24) ? null : cursor.getString(24),
            cursor.isNull(25) ? null : Long.valueOf(cursor.getLong(25)),
            cursor.isNull(26) ? null : cursor.getString(26),
            cursor.isNull(27) ? null : Long.valueOf(cursor.getLong(27)),
            cursor.isNull(28) ? null : cursor.getString(28),
            cursor.isNull(29) ? null : Integer.valueOf(cursor.getInt(29)),
            cursor.isNull(30) ? null : Long.valueOf(cursor.getLong(30)),
            cursor.isNull(31) ? null : Long.valueOf(cursor.getLong(31)),
            cursor.isNull(32) ? null : Long.valueOf(cursor.getLong(32)),
            cursor.isNull(33) ? null : Long.valueOf(cursor.getLong(33)),
            cursor.isNull(34) ? null : cursor.getString(34),
            cursor.isNull(35) ? null : cursor.getString(35));
   }

   @Override
   public final void readEntity(Cursor cursor, UserInfo entity, int offset) {
      // Starting at null means only the non-NULL branch for the last column needs an assignment.
      String quanPin = null;
      String text;
      if(cursor.isNull(0)) {
         text = null;
      } else {
         text = cursor.getString(0);
      }

      entity.setUserName(text);
      Long longValue;
      if(cursor.isNull(1)) {
         longValue = null;
      } else {
         longValue = Long.valueOf(cursor.getLong(1));
      }

      entity.set_id(longValue);
      if(cursor.isNull(2)) {
         text = null;
      } else {
         text = cursor.getString(2);
      }

      entity.setPcLinkId(text);
      if(cursor.isNull(3)) {
         text = null;
      } else {
         text = cursor.getString(3);
      }

      entity.setNickName(text);
      if(cursor.isNull(4)) {
         text = null;
      } else {
         text = cursor.getString(4);
      }

      entity.setBindMobile(text);
      if(cursor.isNull(5)) {
         longValue = null;
      } else {
         longValue = Long.valueOf(cursor.getLong(5));
      }

      entity.setStatus(longValue);
      if(cursor.isNull(6)) {
         longValue = null;
      } else {
         longValue = Long.valueOf(cursor.getLong(6));
      }

      entity.setBitFlag(longValue);
      // Sex, the three birth fields and RegType are Integer in the entity. The other INTEGER
      // columns are Long.
      Integer intValue;
      if(cursor.isNull(7)) {
         intValue = null;
      } else {
         intValue = Integer.valueOf(cursor.getInt(7));
      }

      entity.setSex(intValue);
      if(cursor.isNull(8)) {
         intValue = null;
      } else {
         intValue = Integer.valueOf(cursor.getInt(8));
      }

      entity.setBirthYear(intValue);
      if(cursor.isNull(9)) {
         intValue = null;
      } else {
         intValue = Integer.valueOf(cursor.getInt(9));
      }

      entity.setBirthMonth(intValue);
      if(cursor.isNull(10)) {
         intValue = null;
      } else {
         intValue = Integer.valueOf(cursor.getInt(10));
      }

      entity.setBirthDay(intValue);
      if(cursor.isNull(11)) {
         longValue = null;
      } else {
         longValue = Long.valueOf(cursor.getLong(11));
      }

      entity.setAge(longValue);
      if(cursor.isNull(12)) {
         text = null;
      } else {
         text = cursor.getString(12);
      }

      entity.setPcSignature(text);
      if(cursor.isNull(13)) {
         text = null;
      } else {
         text = cursor.getString(13);
      }

      entity.setPcLanguage(text);
      if(cursor.isNull(14)) {
         text = null;
      } else {
         text = cursor.getString(14);
      }

      entity.setPcCountry(text);
      if(cursor.isNull(15)) {
         text = null;
      } else {
         text = cursor.getString(15);
      }

      entity.setPcProvince(text);
      if(cursor.isNull(16)) {
         text = null;
      } else {
         text = cursor.getString(16);
      }

      entity.setPcCity(text);
      if(cursor.isNull(17)) {
         text = null;
      } else {
         text = cursor.getString(17);
      }

      entity.setPcHeadImgMD5(text);
      if(cursor.isNull(18)) {
         text = null;
      } else {
         text = cursor.getString(18);
      }

      entity.setPcSmallHeadImgUrl(text);
      if(cursor.isNull(19)) {
         text = null;
      } else {
         text = cursor.getString(19);
      }

      entity.setPcBigHeadImgUrl(text);
      if(cursor.isNull(20)) {
         text = null;
      } else {
         text = cursor.getString(20);
      }

      entity.setPcOrgHeadImgUrl(text);
      if(cursor.isNull(21)) {
         text = null;
      } else {
         text = cursor.getString(21);
      }

      entity.setPcCoverImgMD5(text);
      if(cursor.isNull(22)) {
         text = null;
      } else {
         text = cursor.getString(22);
      }

      entity.setPcBigCoverImgUrl(text);
      if(cursor.isNull(23)) {
         text = null;
      } else {
         text = cursor.getString(23);
      }

      entity.setPcOrgCoverImgUrl(text);
      if(cursor.isNull(24)) {
         text = null;
      } else {
         text = cursor.getString(24);
      }

      entity.setPcVoiceUrl(text);
      if(cursor.isNull(25)) {
         longValue = null;
      } else {
         longValue = Long.valueOf(cursor.getLong(25));
      }

      entity.setSwitchStatus(longValue);
      if(cursor.isNull(26)) {
         text = null;
      } else {
         text = cursor.getString(26);
      }

      entity.setPcVKUid(text);
      if(cursor.isNull(27)) {
         longValue = null;
      } else {
         longValue = Long.valueOf(cursor.getLong(27));
      }

      entity.setFBUserID(longValue);
      if(cursor.isNull(28)) {
         text = null;
      } else {
         text = cursor.getString(28);
      }

      entity.setBindEmail(text);
      if(cursor.isNull(29)) {
         intValue = null;
      } else {
         intValue = Integer.valueOf(cursor.getInt(29));
      }

      entity.setRegType(intValue);
      if(cursor.isNull(30)) {
         longValue = null;
      } else {
         longValue = Long.valueOf(cursor.getLong(30));
      }

      entity.setMonitorFlag0(longValue);
      if(cursor.isNull(31)) {
         longValue = null;
      } else {
         longValue = Long.valueOf(cursor.getLong(31));
      }

      entity.setMonitorFlag1(longValue);
      if(cursor.isNull(32)) {
         longValue = null;
      } else {
         longValue = Long.valueOf(cursor.getLong(32));
      }

      entity.setMonitorFlag2(longValue);
      if(cursor.isNull(33)) {
         longValue = null;
      } else {
         longValue = Long.valueOf(cursor.getLong(33));
      }

      entity.setMonitorFlag3(longValue);
      if(cursor.isNull(34)) {
         text = null;
      } else {
         text = cursor.getString(34);
      }

      entity.setPyInitial(text);
      // Position 35, QUAN_PIN, is the last of the 36 columns.
      if(!cursor.isNull(35)) {
         quanPin = cursor.getString(35);
      }

      entity.setQuanPin(quanPin);
   }

   @Override
   protected final void bindValues(SQLiteStatement statement, UserInfo entity) {
      // A statement can be reused across entities, and clearBindings resets every parameter to
      // NULL. Without it, a field that is null here would silently keep the previous entity's
      // value.
      statement.clearBindings();
      String text = entity.getUserName();
      if(text != null) {
         statement.bindString(1, text);
      }

      // _ID is an ordinary nullable INTEGER column, not the key, so a null _id just leaves index 2
      // NULL.
      Long id = entity.get_id();
      if(id != null) {
         statement.bindLong(2, id.longValue());
      }

      text = entity.getPcLinkId();
      if(text != null) {
         statement.bindString(3, text);
      }

      text = entity.getNickName();
      if(text != null) {
         statement.bindString(4, text);
      }

      text = entity.getBindMobile();
      if(text != null) {
         statement.bindString(5, text);
      }

      // The Object variable is reused for every Long field: Status, BitFlag, Age, SwitchStatus,
      // FBUserID and MonitorFlag0 to 3. Each cast matches the Long.class type recorded for that
      // field in Properties.
      Object number = entity.getStatus();
      if(number != null) {
         statement.bindLong(6, ((Long)number).longValue());
      }

      number = entity.getBitFlag();
      if(number != null) {
         statement.bindLong(7, ((Long)number).longValue());
      }

      // Integer fields are widened because SQLiteStatement only offers bindLong for integers. For
      // example, a birth year of 1990 binds as 1990L.
      Integer intValue = entity.getSex();
      if(intValue != null) {
         statement.bindLong(8, (long)intValue.intValue());
      }

      intValue = entity.getBirthYear();
      if(intValue != null) {
         statement.bindLong(9, (long)intValue.intValue());
      }

      intValue = entity.getBirthMonth();
      if(intValue != null) {
         statement.bindLong(10, (long)intValue.intValue());
      }

      intValue = entity.getBirthDay();
      if(intValue != null) {
         statement.bindLong(11, (long)intValue.intValue());
      }

      number = entity.getAge();
      if(number != null) {
         statement.bindLong(12, ((Long)number).longValue());
      }

      text = entity.getPcSignature();
      if(text != null) {
         statement.bindString(13, text);
      }

      text = entity.getPcLanguage();
      if(text != null) {
         statement.bindString(14, text);
      }

      text = entity.getPcCountry();
      if(text != null) {
         statement.bindString(15, text);
      }

      text = entity.getPcProvince();
      if(text != null) {
         statement.bindString(16, text);
      }

      text = entity.getPcCity();
      if(text != null) {
         statement.bindString(17, text);
      }

      text = entity.getPcHeadImgMD5();
      if(text != null) {
         statement.bindString(18, text);
      }

      text = entity.getPcSmallHeadImgUrl();
      if(text != null) {
         statement.bindString(19, text);
      }

      text = entity.getPcBigHeadImgUrl();
      if(text != null) {
         statement.bindString(20, text);
      }

      text = entity.getPcOrgHeadImgUrl();
      if(text != null) {
         statement.bindString(21, text);
      }

      text = entity.getPcCoverImgMD5();
      if(text != null) {
         statement.bindString(22, text);
      }

      text = entity.getPcBigCoverImgUrl();
      if(text != null) {
         statement.bindString(23, text);
      }

      text = entity.getPcOrgCoverImgUrl();
      if(text != null) {
         statement.bindString(24, text);
      }

      text = entity.getPcVoiceUrl();
      if(text != null) {
         statement.bindString(25, text);
      }

      number = entity.getSwitchStatus();
      if(number != null) {
         statement.bindLong(26, ((Long)number).longValue());
      }

      text = entity.getPcVKUid();
      if(text != null) {
         statement.bindString(27, text);
      }

      number = entity.getFBUserID();
      if(number != null) {
         statement.bindLong(28, ((Long)number).longValue());
      }

      text = entity.getBindEmail();
      if(text != null) {
         statement.bindString(29, text);
      }

      intValue = entity.getRegType();
      if(intValue != null) {
         statement.bindLong(30, (long)intValue.intValue());
      }

      number = entity.getMonitorFlag0();
      if(number != null) {
         statement.bindLong(31, ((Long)number).longValue());
      }

      number = entity.getMonitorFlag1();
      if(number != null) {
         statement.bindLong(32, ((Long)number).longValue());
      }

      number = entity.getMonitorFlag2();
      if(number != null) {
         statement.bindLong(33, ((Long)number).longValue());
      }

      number = entity.getMonitorFlag3();
      if(number != null) {
         statement.bindLong(34, ((Long)number).longValue());
      }

      text = entity.getPyInitial();
      if(text != null) {
         statement.bindString(35, text);
      }

      // Index 36 is the highest one because the table has 36 columns.
      text = entity.getQuanPin();
      if(text != null) {
         statement.bindString(36, text);
      }

   }

   /**
    * Each Property records the cursor position, the Java type, the entity field name, the
    * primary-key flag and the column name, and the ordinal must match the CREATE TABLE order. The
    * declarations are not in ordinal order: UserName (0), _id (1) and PcLinkId (2) come after
    * BindEmail (28), so go by the ordinals, not by their place in this list.
    */
   public static class Properties {
      public static final Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
      public static final Property BindMobile = new Property(4, String.class, "bindMobile", false, "BIND_MOBILE");
      public static final Property Status = new Property(5, Long.class, "status", false, "STATUS");
      public static final Property BitFlag = new Property(6, Long.class, "bitFlag", false, "BIT_FLAG");
      public static final Property Sex = new Property(7, Integer.class, "sex", false, "SEX");
      public static final Property BirthYear = new Property(8, Integer.class, "birthYear", false, "BIRTH_YEAR");
      public static final Property BirthMonth = new Property(9, Integer.class, "birthMonth", false, "BIRTH_MONTH");
      public static final Property BirthDay = new Property(10, Integer.class, "birthDay", false, "BIRTH_DAY");
      public static final Property Age = new Property(11, Long.class, "age", false, "AGE");
      public static final Property PcSignature = new Property(12, String.class, "pcSignature", false, "PC_SIGNATURE");
      public static final Property PcLanguage = new Property(13, String.class, "pcLanguage", false, "PC_LANGUAGE");
      public static final Property PcCountry = new Property(14, String.class, "pcCountry", false, "PC_COUNTRY");
      public static final Property PcProvince = new Property(15, String.class, "pcProvince", false, "PC_PROVINCE");
      public static final Property PcCity = new Property(16, String.class, "pcCity", false, "PC_CITY");
      public static final Property PcHeadImgMD5 = new Property(17, String.class, "pcHeadImgMD5", false, "PC_HEAD_IMG_MD5");
      public static final Property PcSmallHeadImgUrl = new Property(18, String.class, "pcSmallHeadImgUrl", false, "PC_SMALL_HEAD_IMG_URL");
      public static final Property PcBigHeadImgUrl = new Property(19, String.class, "pcBigHeadImgUrl", false, "PC_BIG_HEAD_IMG_URL");
      public static final Property PcOrgHeadImgUrl = new Property(20, String.class, "pcOrgHeadImgUrl", false, "PC_ORG_HEAD_IMG_URL");
      public static final Property PcCoverImgMD5 = new Property(21, String.class, "pcCoverImgMD5", false, "PC_COVER_IMG_MD5");
      public static final Property PcBigCoverImgUrl = new Property(22, String.class, "pcBigCoverImgUrl", false, "PC_BIG_COVER_IMG_URL");
      public static final Property PcOrgCoverImgUrl = new Property(23, String.class, "pcOrgCoverImgUrl", false, "PC_ORG_COVER_IMG_URL");
      public static final Property PcVoiceUrl = new Property(24, String.class, "pcVoiceUrl", false, "PC_VOICE_URL");
      public static final Property SwitchStatus = new Property(25, Long.class, "switchStatus", false, "SWITCH_STATUS");
      public static final Property PcVKUid = new Property(26, String.class, "pcVKUid", false, "PC_VKUID");
      public static final Property FBUserID = new Property(27, Long.class, "fBUserID", false, "F_BUSER_ID");
      public static final Property BindEmail = new Property(28, String.class, "bindEmail", false, "BIND_EMAIL");
      /**
       * This is the only property whose primary-key flag is true, which matches USER_NAME being
       * the table's primary key and the String key type.
       */
      public static final Property UserName = new Property(0, String.class, "userName", true, "USER_NAME");
      /**
       * The _ID column is separate from SQLite's own rowid, because the table's primary key is a
       * TEXT column.
       */
      public static final Property _id = new Property(1, Long.class, "_id", false, "_ID");
      public static final Property PcLinkId = new Property(2, String.class, "pcLinkId", false, "PC_LINK_ID");
      public static final Property RegType = new Property(29, Integer.class, "regType", false, "REG_TYPE");
      public static final Property MonitorFlag0 = new Property(30, Long.class, "monitorFlag0", false, "MONITOR_FLAG0");
      public static final Property MonitorFlag1 = new Property(31, Long.class, "monitorFlag1", false, "MONITOR_FLAG1");
      public static final Property MonitorFlag2 = new Property(32, Long.class, "monitorFlag2", false, "MONITOR_FLAG2");
      public static final Property MonitorFlag3 = new Property(33, Long.class, "monitorFlag3", false, "MONITOR_FLAG3");
      public static final Property PyInitial = new Property(34, String.class, "pyInitial", false, "PY_INITIAL");
      public static final Property QuanPin = new Property(35, String.class, "quanPin", false, "QUAN_PIN");
   }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
