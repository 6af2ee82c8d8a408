/*
 * Stores Friend entities in a 32-column SQLite table through greenDAO's AbstractDao, keyed by the
 * USER_NAME text column rather than by a row id. createTable creates the table under the static
 * TABLENAME. After that, bindValues turns a Friend into insert or update parameters, and readKey
 * and the two readEntity overloads rebuild one from a cursor row. Column position ties these
 * together: Properties ordinal n is cursor column n and bind index n+1, and the CREATE TABLE list
 * follows the same order. attachEntity also hands each attached Friend the ContactDaoSession given
 * to the constructor.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.Friend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The String key type ties getKey, readKey and updateKeyAfterInsert to the user name, not to a
 * numeric id.
 */
public class FriendDao extends AbstractDao<Friend, String> {

    /**
     * Public and non-final; createTable reads it at call time, so assigning a different name
     * beforehand changes which table gets created.
     */
    public static String TABLENAME = "FRIEND";
    /**
     * Each entry is Property(ordinal, type, field name, primary key, column name). Only UserName
     * carries the key flag; Id maps the _ID column, which is an ordinary INTEGER column and not
     * the rowid.
     */
    public static class Properties {
        public final static Property UserName = new Property(0, String.class, "userName", true, "USER_NAME");
        public final static Property Id = new Property(1, Long.class, "_id", false, "_ID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property PyInitial = new Property(3, String.class, "pyInitial", false, "PY_INITIAL");
        public final static Property QuanPin = new Property(4, String.class, "quanPin", false, "QUAN_PIN");
        public final static Property Sex = new Property(5, Integer.class, "sex", false, "SEX");
        public final static Property BitMask = new Property(6, Long.class, "bitMask", false, "BIT_MASK");
        public final static Property BitVal = new Property(7, Long.class, "bitVal", false, "BIT_VAL");
        public final static Property Remark = new Property(8, String.class, "remark", false, "REMARK");
        public final static Property RmPyInitial = new Property(9, String.class, "rmPyInitial", false, "RM_PY_INITIAL");
        public final static Property RmPyquanPin = new Property(10, String.class, "rmPyquanPin", false, "RM_PYQUAN_PIN");
        public final static Property FriendSource = new Property(11, Integer.class, "friendSource", false, "FRIEND_SOURCE");
        public final static Property PcCountry = new Property(12, String.class, "pcCountry", false, "PC_COUNTRY");
        public final static Property PcProvince = new Property(13, String.class, "pcProvince", false, "PC_PROVINCE");
        public final static Property PcCity = new Property(14, String.class, "pcCity", false, "PC_CITY");
        public final static Property PcSignature = new Property(15, String.class, "pcSignature", false, "PC_SIGNATURE");
        public final static Property PcHeadImgMd5 = new Property(16, String.class, "pcHeadImgMd5", false, "PC_HEAD_IMG_MD5");
        public final static Property PcSmallImgUrl = new Property(17, String.class, "pcSmallImgUrl", false, "PC_SMALL_IMG_URL");
        public final static Property ContactType = new Property(18, Integer.class, "contactType", false, "CONTACT_TYPE");
        public final static Property PcCoverImgMd5 = new Property(19, String.class, "pcCoverImgMD5", false, "PC_COVER_IMG_MD5");
        public final static Property VerifyFlag = new Property(20, Integer.class, "verifyFlag", false, "VERIFY_FLAG");
        public final static Property BirthYear = new Property(21, Integer.class, "birthYear", false, "BIRTH_YEAR");
        public final static Property BirthMonth = new Property(22, Integer.class, "birthMonth", false, "BIRTH_MONTH");
        public final static Property BirthDay = new Property(23, Integer.class, "birthDay", false, "BIRTH_DAY");
        public final static Property LinkId = new Property(24, String.class, "linkId", false, "LINK_ID");
        public final static Property FbUserId = new Property(25, Long.class, "fBUserID", false, "F_BUSER_ID");
        public final static Property PcMobile = new Property(26, String.class, "pcMobile", false, "PC_MOBILE");
        public final static Property OrderByLetterEN = new Property(27, Integer.class, "orderByLetterEN", false, "ORDER_BY_LETTER_EN");
        public final static Property OrderByLetterRU = new Property(28, Integer.class, "orderByLetterRU", false, "ORDER_BY_LETTER_RU");
        public final static Property OrderByLetterCn = new Property(29, Integer.class, "orderByLetterCN", false, "ORDER_BY_LETTER_CN");
        public final static Property AddTime = new Property(30, Long.class, "addTime", false, "ADD_TIME");//联系人添加时间
        public final static Property PcVkUid = new Property(31, String.class, "pcVKUid", false, "PC_VKUID");//vk的uid
    }

    /**
     * Kept with its concrete ContactDaoSession type so that attachEntity can pass it to each
     * Friend.
     */
    private ContactDaoSession daoSession;


    /**
     * The session goes to the base class and is also kept here for attachEntity.
     */
    public FriendDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    
    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String tableName = FriendDao.TABLENAME;
        if(!TextUtils.isEmpty(tableName)) {
            FriendDao.TABLENAME = tableName;
        }
        // USER_NAME is TEXT PRIMARY KEY NOT NULL, so SQLite keeps its own hidden rowid and _ID
        // below is plain data. A plain INSERT of a user name that already exists fails with a
        // constraint error. IF NOT EXISTS makes a repeated call leave an existing table untouched.
        String sql = "CREATE TABLE IF NOT EXISTS "+'"'+FriendDao.TABLENAME+'"'+" (" +
                "\"USER_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: userName
                "\"_ID\" INTEGER," + // 1: id
                "\"NICK_NAME\" TEXT," + // 2: nickName
                "\"PY_INITIAL\" TEXT," + // 3: pyInitial
                "\"QUAN_PIN\" TEXT," + // 4: quanPin
                "\"SEX\" INTEGER," + // 5: sex
                "\"BIT_MASK\" INTEGER," + // 6: bitMask
                "\"BIT_VAL\" INTEGER," + // 7: bitVal
                "\"REMARK\" TEXT," + // 8: remark
                "\"RM_PY_INITIAL\" TEXT," + // 9: rmPyInitial
                "\"RM_PYQUAN_PIN\" TEXT," + // 10: rmPyquanPin
                "\"FRIEND_SOURCE\" INTEGER," + // 11: friendSource
                "\"PC_COUNTRY\" TEXT," + // 12: pcCountry
                "\"PC_PROVINCE\" TEXT," + // 13: pcProvince
                "\"PC_CITY\" TEXT," + // 14: pcCity
                "\"PC_SIGNATURE\" TEXT," + // 15: pcSignature
                "\"PC_HEAD_IMG_MD5\" TEXT," + // 16: pcHeadImgMd5
                "\"PC_SMALL_IMG_URL\" TEXT," + // 17: pcSmallImgUrl
                "\"CONTACT_TYPE\" INTEGER," + // 18: contactType
                "\"PC_COVER_IMG_MD5\" TEXT," + // 19: pcCoverImgMd5
                "\"VERIFY_FLAG\" INTEGER," + // 20: verifyFlag
                "\"BIRTH_YEAR\" INTEGER," + // 21: birthYear
                "\"BIRTH_MONTH\" INTEGER," + // 22: birthMonth
                "\"BIRTH_DAY\" INTEGER," + // 23: birthDay
                "\"LINK_ID\" TEXT," + // 24: linkId
                "\"F_BUSER_ID\" INTEGER," + // 25: fbUserId
                "\"PC_MOBILE\" TEXT," + // 26: pcMobile
                "\"ORDER_BY_LETTER_EN\" INTEGER," + // 27: orderByLetterEn
                "\"ORDER_BY_LETTER_RU\" INTEGER," + // 28: orderByLetterRu
                "\"ORDER_BY_LETTER_CN\" INTEGER," + // 29: orderByLetterCn
                "\"ADD_TIME\" INTEGER," + // 30: addTime
                "\"PC_VKUID\" TEXT" + // 31: pcVkUid
                ");";
        if(!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Friend entity) {
        // Clearing keeps a null field's parameter NULL instead of carrying over the previous
        // entity's value on the reused statement.
        stmt.clearBindings();
 
        // The key binds at index 1 and is read back from cursor column 0, following the
        // ordinal-plus-one rule.
        String userName = entity.getUserName();
        // When userName is null, parameter 1 stays NULL and SQLite rejects the row because
        // USER_NAME is NOT NULL, so callers must set it before inserting.
        if (userName != null) {
            stmt.bindString(1, userName);
        }
 
        // The value goes to _ID at index 2 exactly as the entity holds it; nothing in this class
        // generates or assigns it.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
 
        String pyInitial = entity.getPyInitial();
        if (pyInitial != null) {
            stmt.bindString(4, pyInitial);
        }
 
        String quanPin = entity.getQuanPin();
        if (quanPin != null) {
            stmt.bindString(5, quanPin);
        }
 
        // Integer fields are widened to long for bindLong; the INTEGER column stores the value
        // either way, and readEntity reads it back with getInt.
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(6, sex);
        }
 
        // Long fields bind directly; readEntity reads them back with getLong, so 64-bit values
        // round-trip without truncation.
        Long bitMask = entity.getBitMask();
        if (bitMask != null) {
            stmt.bindLong(7, bitMask);
        }
 
        Long bitVal = entity.getBitVal();
        if (bitVal != null) {
            stmt.bindLong(8, bitVal);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
 
        String rmPyInitial = entity.getRmPyInitial();
        if (rmPyInitial != null) {
            stmt.bindString(10, rmPyInitial);
        }
 
        String rmPyquanPin = entity.getRmPyquanPin();
        if (rmPyquanPin != null) {
            stmt.bindString(11, rmPyquanPin);
        }
 
        Integer friendSource = entity.getFriendSource();
        if (friendSource != null) {
            stmt.bindLong(12, friendSource);
        }
 
        String pcCountry = entity.getPcCountry();
        if (pcCountry != null) {
            stmt.bindString(13, pcCountry);
        }
 
        String pcProvince = entity.getPcProvince();
        if (pcProvince != null) {
            stmt.bindString(14, pcProvince);
        }
 
        String pcCity = entity.getPcCity();
        if (pcCity != null) {
            stmt.bindString(15, pcCity);
        }
 
        String pcSignature = entity.getPcSignature();
        if (pcSignature != null) {
            stmt.bindString(16, pcSignature);
        }
 
        String pcHeadImgMd5 = entity.getPcHeadImgMd5();
        if (pcHeadImgMd5 != null) {
            stmt.bindString(17, pcHeadImgMd5);
        }
 
        String pcSmallImgUrl = entity.getPcSmallImgUrl();
        if (pcSmallImgUrl != null) {
            stmt.bindString(18, pcSmallImgUrl);
        }
 
        Integer contactType = entity.getContactType();
        if (contactType != null) {
            stmt.bindLong(19, contactType);
        }
 
        String pcCoverImgMd5 = entity.getPcCoverImgMD5();
        if (pcCoverImgMd5 != null) {
            stmt.bindString(20, pcCoverImgMd5);
        }
 
        Integer verifyFlag = entity.getVerifyFlag();
        if (verifyFlag != null) {
            stmt.bindLong(21, verifyFlag);
        }
 
        Integer birthYear = entity.getBirthYear();
        if (birthYear != null) {
            stmt.bindLong(22, birthYear);
        }
 
        Integer birthMonth = entity.getBirthMonth();
        if (birthMonth != null) {
            stmt.bindLong(23, birthMonth);
        }
 
        Integer birthDay = entity.getBirthDay();
        if (birthDay != null) {
            stmt.bindLong(24, birthDay);
        }
 
        String linkId = entity.getLinkId();
        if (linkId != null) {
            stmt.bindString(25, linkId);
        }
 
        // FbUserId has ordinal 25, so it binds at index 26 and is read from cursor column 25.
        Long fbUserId = entity.getFBUserID();
        if (fbUserId != null) {
            stmt.bindLong(26, fbUserId);
        }
 
        String pcMobile = entity.getPcMobile();
        if (pcMobile != null) {
            stmt.bindString(27, pcMobile);
        }
 
        Integer orderByLetterEn = entity.getOrderByLetterEN();
        if (orderByLetterEn != null) {
            stmt.bindLong(28, orderByLetterEn);
        }
 
        Integer orderByLetterRu = entity.getOrderByLetterRU();
        if (orderByLetterRu != null) {
            stmt.bindLong(29, orderByLetterRu);
        }
 
        Integer orderByLetterCn = entity.getOrderByLetterCN();
        if (orderByLetterCn != null) {
            stmt.bindLong(30, orderByLetterCn);
        }
 
        // AddTime has ordinal 30 and binds at index 31, the next-to-last parameter.
        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(31, addTime);
        }
 
        // The last parameter, 32, matches the 32 columns in the CREATE TABLE list. Adding a column
        // means extending Properties, the SQL, this method, both readEntity overloads and the
        // Friend constructor, all in the same order.
        String pcVkUid = entity.getPcVKUid();
        if (pcVkUid != null) {
            stmt.bindString(32, pcVkUid);
        }
    }

    /** @inheritdoc */
    // Columns are always read from the start of the row; the offset is not applied.
    @Override
    public final String readKey(Cursor cursor, int offset) {
        // Column 0 is USER_NAME, so the key comes back as the user name string, or null for a NULL
        // cell.
        return cursor.isNull(0) ? null : cursor.getString(0);
    }
    
    /** @inheritdoc */
    @Override
    public final Friend readEntity(Cursor cursor, int offset) {
        // Arguments are positional and must follow the Friend constructor's parameter order. Each
        // Integer or Long column is tested with isNull first, so a NULL SEX gives sex null while a
        // stored 0 gives sex 0, keeping absent and zero apart.
        Friend entity = new Friend( //
            cursor.isNull(0) ? null : cursor.getString(0), // userName
            cursor.isNull(1) ? null : cursor.getLong(1), // id
            cursor.isNull(2) ? null : cursor.getString(2), // nickName
            cursor.isNull(3) ? null : cursor.getString(3), // pyInitial
            cursor.isNull(4) ? null : cursor.getString(4), // quanPin
            cursor.isNull(5) ? null : cursor.getInt(5), // sex
            cursor.isNull(6) ? null : cursor.getLong(6), // bitMask
            cursor.isNull(7) ? null : cursor.getLong(7), // bitVal
            cursor.isNull(8) ? null : cursor.getString(8), // remark
            cursor.isNull(9) ? null : cursor.getString(9), // rmPyInitial
            cursor.isNull(10) ? null : cursor.getString(10), // rmPyquanPin
            cursor.isNull(11) ? null : cursor.getInt(11), // friendSource
            cursor.isNull(12) ? null : cursor.getString(12), // pcCountry
            cursor.isNull(13) ? null : cursor.getString(13), // pcProvince
            cursor.isNull(14) ? null : cursor.getString(14), // pcCity
            cursor.isNull(15) ? null : cursor.getString(15), // pcSignature
            cursor.isNull(16) ? null : cursor.getString(16), // pcHeadImgMd5
            cursor.isNull(17) ? null : cursor.getString(17), // pcSmallImgUrl
            cursor.isNull(18) ? null : cursor.getInt(18), // contactType
            cursor.isNull(19) ? null : cursor.getString(19), // pcCoverImgMd5
            cursor.isNull(20) ? null : cursor.getInt(20), // verifyFlag
            cursor.isNull(21) ? null : cursor.getInt(21), // birthYear
            cursor.isNull(22) ? null : cursor.getInt(22), // birthMonth
            cursor.isNull(23) ? null : cursor.getInt(23), // birthDay
            cursor.isNull(24) ? null : cursor.getString(24), // linkId
            cursor.isNull(25) ? null : cursor.getLong(25), // fbUserId
            cursor.isNull(26) ? null : cursor.getString(26), // pcMobile
            cursor.isNull(27) ? null : cursor.getInt(27), // orderByLetterEn
            cursor.isNull(28) ? null : cursor.getInt(28), // orderByLetterRu
            cursor.isNull(29) ? null : cursor.getInt(29), // orderByLetterCn
            cursor.isNull(30) ? null : cursor.getLong(30), // addTime
            cursor.isNull(31) ? null : cursor.getString(31) // pcVkUid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, Friend entity, int offset) {
        // Every setter runs even for NULL columns, so refreshing an entity clears fields that are
        // now NULL in the database instead of leaving stale values.
        entity.setUserName(cursor.isNull(0) ? null : cursor.getString(0));
        entity.set_id(cursor.isNull(1) ? null : cursor.getLong(1));
        entity.setNickName(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setPyInitial(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setQuanPin(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setSex(cursor.isNull(5) ? null : cursor.getInt(5));
        entity.setBitMask(cursor.isNull(6) ? null : cursor.getLong(6));
        entity.setBitVal(cursor.isNull(7) ? null : cursor.getLong(7));
        entity.setRemark(cursor.isNull(8) ? null : cursor.getString(8));
        entity.setRmPyInitial(cursor.isNull(9) ? null : cursor.getString(9));
        entity.setRmPyquanPin(cursor.isNull(10) ? null : cursor.getString(10));
        entity.setFriendSource(cursor.isNull(11) ? null : cursor.getInt(11));
        entity.setPcCountry(cursor.isNull(12) ? null : cursor.getString(12));
        entity.setPcProvince(cursor.isNull(13) ? null : cursor.getString(13));
        entity.setPcCity(cursor.isNull(14) ? null : cursor.getString(14));
        entity.setPcSignature(cursor.isNull(15) ? null : cursor.getString(15));
        entity.setPcHeadImgMd5(cursor.isNull(16) ? null : cursor.getString(16));
        entity.setPcSmallImgUrl(cursor.isNull(17) ? null : cursor.getString(17));
        entity.setContactType(cursor.isNull(18) ? null : cursor.getInt(18));
        entity.setPcCoverImgMD5(cursor.isNull(19) ? null : cursor.getString(19));
        entity.setVerifyFlag(cursor.isNull(20) ? null : cursor.getInt(20));
        entity.setBirthYear(cursor.isNull(21) ? null : cursor.getInt(21));
        entity.setBirthMonth(cursor.isNull(22) ? null : cursor.getInt(22));
        entity.setBirthDay(cursor.isNull(23) ? null : cursor.getInt(23));
        entity.setLinkId(cursor.isNull(24) ? null : cursor.getString(24));
        entity.setFBUserID(cursor.isNull(25) ? null : cursor.getLong(25));
        entity.setPcMobile(cursor.isNull(26) ? null : cursor.getString(26));
        entity.setOrderByLetterEN(cursor.isNull(27) ? null : cursor.getInt(27));
        entity.setOrderByLetterRU(cursor.isNull(28) ? null : cursor.getInt(28));
        entity.setOrderByLetterCN(cursor.isNull(29) ? null : cursor.getInt(29));
        entity.setAddTime(cursor.isNull(30) ? null : cursor.getLong(30));
        entity.setPcVKUid(cursor.isNull(31) ? null : cursor.getString(31));
     }
    
    /** @inheritdoc */
    // The key is the user name, so the row id is not used.
    @Override
    protected final String updateKeyAfterInsert(Friend entity, long rowId) {
        // The entity's _id is left as it was too, so after insert it holds whatever value
        // bindValues wrote to _ID.
        return entity.getUserName();
    }
    
    /** @inheritdoc */
    @Override
    public final String getKey(Friend entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getUserName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final void attachEntity(Friend entity) {
        // The base implementation runs first, and only then does the entity receive this DAO's
        // ContactDaoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Returning true tells the base class that Friend entities accept values written back into
     * them, such as the session given in attachEntity.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
