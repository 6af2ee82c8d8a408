/*
 * Maps AccountInfo objects to and from rows of a 37-column SQLite table keyed by the user-name
 * text column, building on greenDAO's AbstractDao. Properties gives each column an ordinal. That
 * ordinal is the column's position in the CREATE TABLE text and its cursor index in both
 * readEntity methods, and the ordinal plus one is its parameter index in bindValues, so these four
 * lists must be changed together. createTable builds the table. The base class calls bindValues
 * when writing an entity, and readKey or readEntity when reading one back. Each entity this DAO
 * attaches is given the session the DAO was built with.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.AccountInfo;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT_INFO".
*/
public class AccountInfoDao extends de.greenrobot.dao.AbstractDao<AccountInfo, String> {

    /**
     * Table name read by createTable. It is a non-final static, so createTable quotes whatever
     * value it holds at the moment of the call.
     */
    public static String TABLENAME = "ACCOUNT_INFO";

    /**
     * Properties of entity AccountInfo.
     */
    public static class Properties {
        /**
         * Each Property is (ordinal, Java type, entity field name, primary-key flag, column name).
         * UserName is the only one flagged as primary key, which matches the String key type of
         * this DAO and the TEXT PRIMARY KEY column in createTable.
         */
        public final static de.greenrobot.dao.Property UserName = new de.greenrobot.dao.Property(0, String.class, "userName", true, "USER_NAME");
        /**
         * Despite its column name, _ID is an ordinary nullable INTEGER column and not the key. The
         * entity reads and writes it through get_id and set_id.
         */
        public final static de.greenrobot.dao.Property RowId = new de.greenrobot.dao.Property(1, Long.class, "_id", false, "_ID");
        public final static de.greenrobot.dao.Property PcLinkId = new de.greenrobot.dao.Property(2, String.class, "pcLinkId", false, "PC_LINK_ID");
        public final static de.greenrobot.dao.Property NickName = new de.greenrobot.dao.Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static de.greenrobot.dao.Property BindMobile = new de.greenrobot.dao.Property(4, String.class, "bindMobile", false, "BIND_MOBILE");
        public final static de.greenrobot.dao.Property Status = new de.greenrobot.dao.Property(5, Long.class, "status", false, "STATUS");
        public final static de.greenrobot.dao.Property BitFlag = new de.greenrobot.dao.Property(6, Long.class, "bitFlag", false, "BIT_FLAG");
        public final static de.greenrobot.dao.Property Sex = new de.greenrobot.dao.Property(7, Integer.class, "sex", false, "SEX");
        public final static de.greenrobot.dao.Property BirthYear = new de.greenrobot.dao.Property(8, Integer.class, "birthYear", false, "BIRTH_YEAR");
        public final static de.greenrobot.dao.Property BirthMonth = new de.greenrobot.dao.Property(9, Integer.class, "birthMonth", false, "BIRTH_MONTH");
        public final static de.greenrobot.dao.Property BirthDay = new de.greenrobot.dao.Property(10, Integer.class, "birthDay", false, "BIRTH_DAY");
        public final static de.greenrobot.dao.Property Age = new de.greenrobot.dao.Property(11, Long.class, "age", false, "AGE");
        public final static de.greenrobot.dao.Property PcSignature = new de.greenrobot.dao.Property(12, String.class, "pcSignature", false, "PC_SIGNATURE");
        public final static de.greenrobot.dao.Property PcLanguage = new de.greenrobot.dao.Property(13, String.class, "pcLanguage", false, "PC_LANGUAGE");
        public final static de.greenrobot.dao.Property PcCountry = new de.greenrobot.dao.Property(14, String.class, "pcCountry", false, "PC_COUNTRY");
        public final static de.greenrobot.dao.Property PcProvince = new de.greenrobot.dao.Property(15, String.class, "pcProvince", false, "PC_PROVINCE");
        public final static de.greenrobot.dao.Property PcCity = new de.greenrobot.dao.Property(16, String.class, "pcCity", false, "PC_CITY");
        /**
         * Field names such as pcHeadImgMD5 keep their own capitalisation, while the constants are
         * spelled PcHeadImgMd5. The column name here is the one the SQL and the queries use.
         */
        public final static de.greenrobot.dao.Property PcHeadImgMd5 = new de.greenrobot.dao.Property(17, String.class, "pcHeadImgMD5", false, "PC_HEAD_IMG_MD5");
        public final static de.greenrobot.dao.Property PcSmallHeadImgUrl = new de.greenrobot.dao.Property(18, String.class, "pcSmallHeadImgUrl", false, "PC_SMALL_HEAD_IMG_URL");
        public final static de.greenrobot.dao.Property PcBigHeadImgUrl = new de.greenrobot.dao.Property(19, String.class, "pcBigHeadImgUrl", false, "PC_BIG_HEAD_IMG_URL");
        public final static de.greenrobot.dao.Property PcOrgHeadImgUrl = new de.greenrobot.dao.Property(20, String.class, "pcOrgHeadImgUrl", false, "PC_ORG_HEAD_IMG_URL");
        public final static de.greenrobot.dao.Property PcCoverImgMd5 = new de.greenrobot.dao.Property(21, String.class, "pcCoverImgMD5", false, "PC_COVER_IMG_MD5");
        public final static de.greenrobot.dao.Property PcBigCoverImgUrl = new de.greenrobot.dao.Property(22, String.class, "pcBigCoverImgUrl", false, "PC_BIG_COVER_IMG_URL");
        public final static de.greenrobot.dao.Property PcOrgCoverImgUrl = new de.greenrobot.dao.Property(23, String.class, "pcOrgCoverImgUrl", false, "PC_ORG_COVER_IMG_URL");
        public final static de.greenrobot.dao.Property PcVoiceUrl = new de.greenrobot.dao.Property(24, String.class, "pcVoiceUrl", false, "PC_VOICE_URL");
        public final static de.greenrobot.dao.Property SwitchStatus = new de.greenrobot.dao.Property(25, Long.class, "switchStatus", false, "SWITCH_STATUS");
        public final static de.greenrobot.dao.Property PcVkUid = new de.greenrobot.dao.Property(26, String.class, "pcVKUid", false, "PC_VKUID");
        /**
         * The column is spelled F_BUSER_ID, and createTable uses the same spelling. Any query
         * built from this Property targets that exact name, so renaming one side alone would break
         * the match.
         */
        public final static de.greenrobot.dao.Property FbUserId = new de.greenrobot.dao.Property(27, Long.class, "fBUserID", false, "F_BUSER_ID");
        public final static de.greenrobot.dao.Property BindEmail = new de.greenrobot.dao.Property(28, String.class, "bindEmail", false, "BIND_EMAIL");
        public final static de.greenrobot.dao.Property RegType = new de.greenrobot.dao.Property(29, Integer.class, "regType", false, "REG_TYPE");
        public final static de.greenrobot.dao.Property MonitorFlag0 = new de.greenrobot.dao.Property(30, Long.class, "monitorFlag0", false, "MONITOR_FLAG0");
        public final static de.greenrobot.dao.Property MonitorFlag1 = new de.greenrobot.dao.Property(31, Long.class, "monitorFlag1", false, "MONITOR_FLAG1");
        public final static de.greenrobot.dao.Property MonitorFlag2 = new de.greenrobot.dao.Property(32, Long.class, "monitorFlag2", false, "MONITOR_FLAG2");
        public final static de.greenrobot.dao.Property MonitorFlag3 = new de.greenrobot.dao.Property(33, Long.class, "monitorFlag3", false, "MONITOR_FLAG3");
        public final static de.greenrobot.dao.Property PyInitial = new de.greenrobot.dao.Property(34, String.class, "pyInitial", false, "PY_INITIAL");
        public final static de.greenrobot.dao.Property QuanPin = new de.greenrobot.dao.Property(35, String.class, "quanPin", false, "QUAN_PIN");
        /**
         * Ordinal 36 is the last, giving 37 columns in total, which is why bindValues ends at
         * parameter 37.
         */
        public final static de.greenrobot.dao.Property LastModifyTime = new de.greenrobot.dao.Property(36, Long.class, "lastModifyTime", false, "LAST_MODIFY_TIME");
    }

    /**
     * Session passed in at construction. It is given to the base class and also kept here so
     * attachEntity can hand it to each entity.
     */
    private AccountDaoSession daoSession;


    /**
     * The config supplies the table and statement setup that the base class uses.
     */
    public AccountInfoDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table. The table is always created with
     * IF NOT EXISTS, whatever ifNotExists says.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        if (!TextUtils.isEmpty(TABLENAME)) {
            TABLENAME = TABLENAME;
        }
        // IF NOT EXISTS makes this a no-op when the table already exists, even if that table has a
        // different set of columns. A column added to this text is therefore not added to a table
        // created earlier.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + TABLENAME + "\" (" + //
                "\"USER_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: userName
                "\"_ID\" INTEGER," + // 1: rowId
                "\"PC_LINK_ID\" TEXT," + // 2: pcLinkId
                "\"NICK_NAME\" TEXT," + // 3: nickName
                "\"BIND_MOBILE\" TEXT," + // 4: bindMobile
                "\"STATUS\" INTEGER," + // 5: status
                "\"BIT_FLAG\" INTEGER," + // 6: bitFlag
                "\"SEX\" INTEGER," + // 7: sex
                "\"BIRTH_YEAR\" INTEGER," + // 8: birthYear
                "\"BIRTH_MONTH\" INTEGER," + // 9: birthMonth
                "\"BIRTH_DAY\" INTEGER," + // 10: birthDay
                "\"AGE\" INTEGER," + // 11: age
                "\"PC_SIGNATURE\" TEXT," + // 12: pcSignature
                "\"PC_LANGUAGE\" TEXT," + // 13: pcLanguage
                "\"PC_COUNTRY\" TEXT," + // 14: pcCountry
                "\"PC_PROVINCE\" TEXT," + // 15: pcProvince
                "\"PC_CITY\" TEXT," + // 16: pcCity
                "\"PC_HEAD_IMG_MD5\" TEXT," + // 17: pcHeadImgMd5
                "\"PC_SMALL_HEAD_IMG_URL\" TEXT," + // 18: pcSmallHeadImgUrl
                "\"PC_BIG_HEAD_IMG_URL\" TEXT," + // 19: pcBigHeadImgUrl
                "\"PC_ORG_HEAD_IMG_URL\" TEXT," + // 20: pcOrgHeadImgUrl
                "\"PC_COVER_IMG_MD5\" TEXT," + // 21: pcCoverImgMd5
                "\"PC_BIG_COVER_IMG_URL\" TEXT," + // 22: pcBigCoverImgUrl
                "\"PC_ORG_COVER_IMG_URL\" TEXT," + // 23: pcOrgCoverImgUrl
                "\"PC_VOICE_URL\" TEXT," + // 24: pcVoiceUrl
                "\"SWITCH_STATUS\" INTEGER," + // 25: switchStatus
                "\"PC_VKUID\" TEXT," + // 26: pcVkUid
                "\"F_BUSER_ID\" INTEGER," + // 27: fbUserId
                "\"BIND_EMAIL\" TEXT," + // 28: bindEmail
                "\"REG_TYPE\" INTEGER," + // 29: regType
                "\"MONITOR_FLAG0\" INTEGER," + // 30: monitorFlag0
                "\"MONITOR_FLAG1\" INTEGER," + // 31: monitorFlag1
                "\"MONITOR_FLAG2\" INTEGER," + // 32: monitorFlag2
                "\"MONITOR_FLAG3\" INTEGER," + // 33: monitorFlag3
                "\"PY_INITIAL\" TEXT," + // 34: pyInitial
                "\"QUAN_PIN\" TEXT," + // 35: quanPin
                "\"LAST_MODIFY_TIME\" INTEGER" + // 36: lastModifyTime
                ");";
        if (!TextUtils.isEmpty(sql)) {
            // Runs on the database passed in, not on one held by this DAO. A failing statement
            // surfaces as the SQLException that execSQL throws.
            db.execSQL(sql);
        }
    }

    /** @inheritdoc Columns are read from fixed indices; offset is not applied. */
    @Override
    public final String readKey(Cursor cursor, int offset) {
        // The key is the USER_NAME column at index 0. A NULL there yields a null key.
        return cursor.isNull(0) ? null : cursor.getString(0);
    }    

    /** @inheritdoc Columns are read from fixed indices; offset is not applied. */
    @Override
    public final AccountInfo readEntity(Cursor cursor, int offset) {
        // Arguments are positional and must follow the AccountInfo constructor's parameter order.
        // Every column is checked with isNull first, so a NULL SEX column, for example, gives a
        // null Integer instead of whatever getInt returns for NULL.
        AccountInfo entity = new AccountInfo( //
            cursor.isNull(0) ? null : cursor.getString(0), // userName
            cursor.isNull(1) ? null : cursor.getLong(1), // rowId
            cursor.isNull(2) ? null : cursor.getString(2), // pcLinkId
            cursor.isNull(3) ? null : cursor.getString(3), // nickName
            cursor.isNull(4) ? null : cursor.getString(4), // bindMobile
            cursor.isNull(5) ? null : cursor.getLong(5), // status
            cursor.isNull(6) ? null : cursor.getLong(6), // bitFlag
            cursor.isNull(7) ? null : cursor.getInt(7), // sex
            cursor.isNull(8) ? null : cursor.getInt(8), // birthYear
            cursor.isNull(9) ? null : cursor.getInt(9), // birthMonth
            cursor.isNull(10) ? null : cursor.getInt(10), // birthDay
            cursor.isNull(11) ? null : cursor.getLong(11), // age
            cursor.isNull(12) ? null : cursor.getString(12), // pcSignature
            cursor.isNull(13) ? null : cursor.getString(13), // pcLanguage
            cursor.isNull(14) ? null : cursor.getString(14), // pcCountry
            cursor.isNull(15) ? null : cursor.getString(15), // pcProvince
            cursor.isNull(16) ? null : cursor.getString(16), // pcCity
            cursor.isNull(17) ? null : cursor.getString(17), // pcHeadImgMd5
            cursor.isNull(18) ? null : cursor.getString(18), // pcSmallHeadImgUrl
            cursor.isNull(19) ? null : cursor.getString(19), // pcBigHeadImgUrl
            cursor.isNull(20) ? null : cursor.getString(20), // pcOrgHeadImgUrl
            cursor.isNull(21) ? null : cursor.getString(21), // pcCoverImgMd5
            cursor.isNull(22) ? null : cursor.getString(22), // pcBigCoverImgUrl
            cursor.isNull(23) ? null : cursor.getString(23), // pcOrgCoverImgUrl
            cursor.isNull(24) ? null : cursor.getString(24), // pcVoiceUrl
            cursor.isNull(25) ? null : cursor.getLong(25), // switchStatus
            cursor.isNull(26) ? null : cursor.getString(26), // pcVkUid
            cursor.isNull(27) ? null : cursor.getLong(27), // fbUserId
            cursor.isNull(28) ? null : cursor.getString(28), // bindEmail
            cursor.isNull(29) ? null : cursor.getInt(29), // regType
            cursor.isNull(30) ? null : cursor.getLong(30), // monitorFlag0
            cursor.isNull(31) ? null : cursor.getLong(31), // monitorFlag1
            cursor.isNull(32) ? null : cursor.getLong(32), // monitorFlag2
            cursor.isNull(33) ? null : cursor.getLong(33), // monitorFlag3
            cursor.isNull(34) ? null : cursor.getString(34), // pyInitial
            cursor.isNull(35) ? null : cursor.getString(35), // quanPin
            cursor.isNull(36) ? null : cursor.getLong(36) // lastModifyTime
        );
        // A new object is built on every call; nothing is cached or reused here.
        return entity;
    }
     
    /** @inheritdoc Columns are read from fixed indices; offset is not applied. */
    @Override
    public final void readEntity(Cursor cursor, AccountInfo entity, int offset) {
        // Overwrites every field of an existing entity in the same column order as the
        // constructor-based readEntity. A NULL column sets the field to null instead of leaving
        // its old value in place.
        entity.setUserName(cursor.isNull(0) ? null : cursor.getString(0));
        // Column 1 holds the _ID value, which goes to set_id and not to any key field.
        entity.set_id(cursor.isNull(1) ? null : cursor.getLong(1));
        entity.setPcLinkId(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setNickName(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setBindMobile(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setStatus(cursor.isNull(5) ? null : cursor.getLong(5));
        entity.setBitFlag(cursor.isNull(6) ? null : cursor.getLong(6));
        entity.setSex(cursor.isNull(7) ? null : cursor.getInt(7));
        entity.setBirthYear(cursor.isNull(8) ? null : cursor.getInt(8));
        entity.setBirthMonth(cursor.isNull(9) ? null : cursor.getInt(9));
        entity.setBirthDay(cursor.isNull(10) ? null : cursor.getInt(10));
        entity.setAge(cursor.isNull(11) ? null : cursor.getLong(11));
        entity.setPcSignature(cursor.isNull(12) ? null : cursor.getString(12));
        entity.setPcLanguage(cursor.isNull(13) ? null : cursor.getString(13));
        entity.setPcCountry(cursor.isNull(14) ? null : cursor.getString(14));
        entity.setPcProvince(cursor.isNull(15) ? null : cursor.getString(15));
        entity.setPcCity(cursor.isNull(16) ? null : cursor.getString(16));
        entity.setPcHeadImgMD5(cursor.isNull(17) ? null : cursor.getString(17));
        entity.setPcSmallHeadImgUrl(cursor.isNull(18) ? null : cursor.getString(18));
        entity.setPcBigHeadImgUrl(cursor.isNull(19) ? null : cursor.getString(19));
        entity.setPcOrgHeadImgUrl(cursor.isNull(20) ? null : cursor.getString(20));
        entity.setPcCoverImgMD5(cursor.isNull(21) ? null : cursor.getString(21));
        entity.setPcBigCoverImgUrl(cursor.isNull(22) ? null : cursor.getString(22));
        entity.setPcOrgCoverImgUrl(cursor.isNull(23) ? null : cursor.getString(23));
        entity.setPcVoiceUrl(cursor.isNull(24) ? null : cursor.getString(24));
        entity.setSwitchStatus(cursor.isNull(25) ? null : cursor.getLong(25));
        entity.setPcVKUid(cursor.isNull(26) ? null : cursor.getString(26));
        entity.setFBUserID(cursor.isNull(27) ? null : cursor.getLong(27));
        entity.setBindEmail(cursor.isNull(28) ? null : cursor.getString(28));
        entity.setRegType(cursor.isNull(29) ? null : cursor.getInt(29));
        entity.setMonitorFlag0(cursor.isNull(30) ? null : cursor.getLong(30));
        entity.setMonitorFlag1(cursor.isNull(31) ? null : cursor.getLong(31));
        entity.setMonitorFlag2(cursor.isNull(32) ? null : cursor.getLong(32));
        entity.setMonitorFlag3(cursor.isNull(33) ? null : cursor.getLong(33));
        entity.setPyInitial(cursor.isNull(34) ? null : cursor.getString(34));
        entity.setQuanPin(cursor.isNull(35) ? null : cursor.getString(35));
        // Index 36 is the last column, so every one of the 37 columns is copied.
        entity.setLastModifyTime(cursor.isNull(36) ? null : cursor.getLong(36));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(AccountInfo entity, long rowId) {
        // The rowId argument is not used. The key is the user name already held by the entity, not
        // SQLite's row id.
        return entity.getUserName();
    }
    
    /** @inheritdoc */
    @Override
    public final String getKey(AccountInfo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUserName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to the base class that entities of this type can be updated.
        return true;
    }
    
    @Override
    protected final void attachEntity(AccountInfo entity) {
        // The base attach runs first. After that, the entity receives the same session this DAO
        // holds.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

	@Override
	protected final void bindValues(SQLiteStatement stmt, AccountInfo entity) {
		// Clearing first resets every parameter to NULL. Each null field below is then written as
		// NULL instead of keeping a value bound for an earlier entity if the statement is reused.
		stmt.clearBindings();
 
        String userName = entity.getUserName();
        if (userName != null) {
            // If userName is null, parameter 1 stays NULL. The NOT NULL constraint on USER_NAME
            // then makes the insert fail.
            stmt.bindString(1, userName);
        }
 
        Long rowId = entity.get_id();
        if (rowId != null) {
            // SQLite parameters start at 1, so each bind index is the Property ordinal plus one.
            // For example, RowId has ordinal 1 and binds at 2, and PcCity has ordinal 16 and binds
            // at 17.
            stmt.bindLong(2, rowId);
        }
 
        String pcLinkId = entity.getPcLinkId();
        if (pcLinkId != null) {
            stmt.bindString(3, pcLinkId);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String bindMobile = entity.getBindMobile();
        if (bindMobile != null) {
            stmt.bindString(5, bindMobile);
        }
 
        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        Long bitFlag = entity.getBitFlag();
        if (bitFlag != null) {
            stmt.bindLong(7, bitFlag);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            // Integer fields are widened to long for bindLong, and SQLite stores them in the
            // INTEGER SEX column unchanged.
            stmt.bindLong(8, sex);
        }
 
        Integer birthYear = entity.getBirthYear();
        if (birthYear != null) {
            stmt.bindLong(9, birthYear);
        }
 
        Integer birthMonth = entity.getBirthMonth();
        if (birthMonth != null) {
            stmt.bindLong(10, birthMonth);
        }
 
        Integer birthDay = entity.getBirthDay();
        if (birthDay != null) {
            stmt.bindLong(11, birthDay);
        }
 
        Long age = entity.getAge();
        if (age != null) {
            stmt.bindLong(12, age);
        }
 
        String pcSignature = entity.getPcSignature();
        if (pcSignature != null) {
            stmt.bindString(13, pcSignature);
        }
 
        String pcLanguage = entity.getPcLanguage();
        if (pcLanguage != null) {
            stmt.bindString(14, pcLanguage);
        }
 
        String pcCountry = entity.getPcCountry();
        if (pcCountry != null) {
            stmt.bindString(15, pcCountry);
        }
 
        String pcProvince = entity.getPcProvince();
        if (pcProvince != null) {
            stmt.bindString(16, pcProvince);
        }
 
        String pcCity = entity.getPcCity();
        if (pcCity != null) {
            stmt.bindString(17, pcCity);
        }
 
        String pcHeadImgMd5 = entity.getPcHeadImgMD5();
        if (pcHeadImgMd5 != null) {
            // The getter is getPcHeadImgMD5 while the local is pcHeadImgMd5. Only the getter name
            // has to match AccountInfo.
            stmt.bindString(18, pcHeadImgMd5);
        }
 
        String pcSmallHeadImgUrl = entity.getPcSmallHeadImgUrl();
        if (pcSmallHeadImgUrl != null) {
            stmt.bindString(19, pcSmallHeadImgUrl);
        }
 
        String pcBigHeadImgUrl = entity.getPcBigHeadImgUrl();
        if (pcBigHeadImgUrl != null) {
            stmt.bindString(20, pcBigHeadImgUrl);
        }
 
        String pcOrgHeadImgUrl = entity.getPcOrgHeadImgUrl();
        if (pcOrgHeadImgUrl != null) {
            stmt.bindString(21, pcOrgHeadImgUrl);
        }
 
        String pcCoverImgMd5 = entity.getPcCoverImgMD5();
        if (pcCoverImgMd5 != null) {
            stmt.bindString(22, pcCoverImgMd5);
        }
 
        String pcBigCoverImgUrl = entity.getPcBigCoverImgUrl();
        if (pcBigCoverImgUrl != null) {
            stmt.bindString(23, pcBigCoverImgUrl);
        }
 
        String pcOrgCoverImgUrl = entity.getPcOrgCoverImgUrl();
        if (pcOrgCoverImgUrl != null) {
            stmt.bindString(24, pcOrgCoverImgUrl);
        }
 
        String pcVoiceUrl = entity.getPcVoiceUrl();
        if (pcVoiceUrl != null) {
            stmt.bindString(25, pcVoiceUrl);
        }
 
        Long switchStatus = entity.getSwitchStatus();
        if (switchStatus != null) {
            stmt.bindLong(26, switchStatus);
        }
 
        String pcVkUid = entity.getPcVKUid();
        if (pcVkUid != null) {
            stmt.bindString(27, pcVkUid);
        }
 
        Long fbUserId = entity.getFBUserID();
        if (fbUserId != null) {
            // fbUserId is a Long and is bound as an INTEGER at 28, which is its ordinal 27 plus
            // one.
            stmt.bindLong(28, fbUserId);
        }
 
        String bindEmail = entity.getBindEmail();
        if (bindEmail != null) {
            stmt.bindString(29, bindEmail);
        }
 
        Integer regType = entity.getRegType();
        if (regType != null) {
            // regType is an Integer widened to long, in the same way as sex and the birth fields.
            stmt.bindLong(30, regType);
        }
 
        Long monitorFlag0 = entity.getMonitorFlag0();
        if (monitorFlag0 != null) {
            stmt.bindLong(31, monitorFlag0);
        }
 
        Long monitorFlag1 = entity.getMonitorFlag1();
        if (monitorFlag1 != null) {
            stmt.bindLong(32, monitorFlag1);
        }
 
        Long monitorFlag2 = entity.getMonitorFlag2();
        if (monitorFlag2 != null) {
            stmt.bindLong(33, monitorFlag2);
        }
 
        Long monitorFlag3 = entity.getMonitorFlag3();
        if (monitorFlag3 != null) {
            stmt.bindLong(34, monitorFlag3);
        }
 
        String pyInitial = entity.getPyInitial();
        if (pyInitial != null) {
            stmt.bindString(35, pyInitial);
        }
 
        String quanPin = entity.getQuanPin();
        if (quanPin != null) {
            stmt.bindString(36, quanPin);
        }
 
        Long lastModifyTime = entity.getLastModifyTime();
        if (lastModifyTime != null) {
            // Parameter 37 is the last, matching the 37 columns. A statement with fewer
            // placeholders would reject this index.
            stmt.bindLong(37, lastModifyTime);
        }
	}   

}
