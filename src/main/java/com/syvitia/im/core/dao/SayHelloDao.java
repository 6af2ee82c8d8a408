/*
 * Maps SayHello entities to rows of a SQLite table for the greenDAO AbstractDao base class, which
 * calls these overrides when it writes, reads and keys entities. createTable builds the 23-column
 * table, bindValues copies an entity's fields into a prepared statement, and both readEntity
 * variants copy a cursor row back into an entity. All of them, and the Properties ordinals, share
 * one fixed column order, with the auto-incremented id in column 0. After an insert,
 * updateKeyAfterInsert writes the new row id back into the entity so that later key lookups reach
 * the same row.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.SayHello;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * Extends the untyped AbstractDao, so every override takes and returns Object and casts to
 * SayHello itself; passing an entity of another class throws ClassCastException at the cast.
 */
public class SayHelloDao extends de.greenrobot.dao.AbstractDao {

    /**
     * Not final, so any code that assigns it changes the table name that later createTable calls
     * use.
     */
    public static String TABLENAME = "SAY_HELLO";

    /**
     * Properties of entity SayHello, one per table column.
    */
    public static class Properties {
        /**
         * Each ordinal equals the cursor index readEntity reads and is one less than the 1-based
         * statement index bindValues binds; for example Sex has ordinal 5, is read from cursor
         * column 5 and is bound at index 6, so reordering one of the three places means reordering
         * all of them.
         */
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property UserName = new de.greenrobot.dao.Property(1, String.class, "userName", false, "USER_NAME");
        public final static de.greenrobot.dao.Property NickName = new de.greenrobot.dao.Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static de.greenrobot.dao.Property PyInitial = new de.greenrobot.dao.Property(3, String.class, "pyInitial", false, "PY_INITIAL");
        public final static de.greenrobot.dao.Property QuanPin = new de.greenrobot.dao.Property(4, String.class, "quanPin", false, "QUAN_PIN");
        public final static de.greenrobot.dao.Property Sex = new de.greenrobot.dao.Property(5, Integer.class, "sex", false, "SEX");
        public final static de.greenrobot.dao.Property PcCountry = new de.greenrobot.dao.Property(6, String.class, "pcCountry", false, "PC_COUNTRY");
        public final static de.greenrobot.dao.Property PcProvince = new de.greenrobot.dao.Property(7, String.class, "pcProvince", false, "PC_PROVINCE");
        public final static de.greenrobot.dao.Property PcCity = new de.greenrobot.dao.Property(8, String.class, "pcCity", false, "PC_CITY");
        public final static de.greenrobot.dao.Property PcSignature = new de.greenrobot.dao.Property(9, String.class, "pcSignature", false, "PC_SIGNATURE");
        public final static de.greenrobot.dao.Property PcHeadImgMd5 = new de.greenrobot.dao.Property(10, String.class, "pcHeadImgMd5", false, "PC_HEAD_IMG_MD5");
        public final static de.greenrobot.dao.Property PcSmallImgUrl = new de.greenrobot.dao.Property(11, String.class, "pcSmallImgUrl", false, "PC_SMALL_IMG_URL");
        public final static de.greenrobot.dao.Property BirthYear = new de.greenrobot.dao.Property(12, Integer.class, "birthYear", false, "BIRTH_YEAR");
        public final static de.greenrobot.dao.Property BirthMonth = new de.greenrobot.dao.Property(13, Integer.class, "birthMonth", false, "BIRTH_MONTH");
        public final static de.greenrobot.dao.Property BirthDay = new de.greenrobot.dao.Property(14, Integer.class, "birthDay", false, "BIRTH_DAY");
        public final static de.greenrobot.dao.Property Scene = new de.greenrobot.dao.Property(15, Integer.class, "scene", false, "SCENE");
        public final static de.greenrobot.dao.Property Headimgbig = new de.greenrobot.dao.Property(16, String.class, "headimgbig", false, "HEADIMGBIG");
        public final static de.greenrobot.dao.Property Ticket = new de.greenrobot.dao.Property(17, String.class, "ticket", false, "TICKET");
        public final static de.greenrobot.dao.Property Opcode = new de.greenrobot.dao.Property(18, Integer.class, "opcode", false, "OPCODE");
        public final static de.greenrobot.dao.Property Relationship = new de.greenrobot.dao.Property(19, String.class, "relationship", false, "RELATIONSHIP");
        public final static de.greenrobot.dao.Property Content = new de.greenrobot.dao.Property(20, String.class, "content", false, "CONTENT");
        public final static de.greenrobot.dao.Property CreateTime = new de.greenrobot.dao.Property(21, Long.class, "createTime", false, "CREATE_TIME");
        /**
         * Declared Boolean but kept in an INTEGER column as 1 or 0, so queries on this column
         * compare against numbers, not true or false.
         */
        public final static de.greenrobot.dao.Property UnRead = new de.greenrobot.dao.Property(22, Boolean.class, "unRead", false, "UN_READ");
    }

     /**
      * Hands the config and session to AbstractDao unchanged; this class keeps no further state of
      * its own.
      */
     public SayHelloDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = TABLENAME;
        if (!TextUtils.isEmpty(constraint)) {
            TABLENAME = constraint;
        }
        // The statement always carries IF NOT EXISTS, so running it on a database that already
        // holds the table leaves that table and its rows as they are; a changed column list here
        // therefore never reaches an existing install.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + constraint + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"NICK_NAME\" TEXT," + // 2: nickName
                "\"PY_INITIAL\" TEXT," + // 3: pyInitial
                "\"QUAN_PIN\" TEXT," + // 4: quanPin
                "\"SEX\" INTEGER," + // 5: sex
                "\"PC_COUNTRY\" TEXT," + // 6: pcCountry
                "\"PC_PROVINCE\" TEXT," + // 7: pcProvince
                "\"PC_CITY\" TEXT," + // 8: pcCity
                "\"PC_SIGNATURE\" TEXT," + // 9: pcSignature
                "\"PC_HEAD_IMG_MD5\" TEXT," + // 10: pcHeadImgMd5
                "\"PC_SMALL_IMG_URL\" TEXT," + // 11: pcSmallImgUrl
                "\"BIRTH_YEAR\" INTEGER," + // 12: birthYear
                "\"BIRTH_MONTH\" INTEGER," + // 13: birthMonth
                "\"BIRTH_DAY\" INTEGER," + // 14: birthDay
                "\"SCENE\" INTEGER," + // 15: scene
                "\"HEADIMGBIG\" TEXT," + // 16: headimgbig
                "\"TICKET\" TEXT," + // 17: ticket
                "\"OPCODE\" INTEGER," + // 18: opcode
                "\"RELATIONSHIP\" TEXT," + // 19: relationship
                "\"CONTENT\" TEXT," + // 20: content
                "\"CREATE_TIME\" INTEGER," + // 21: createTime
                "\"UN_READ\" INTEGER);"; // 22: unRead
        if(!TextUtils.isEmpty(sql)) {
            // execSQL runs the DDL directly, and a SQLException raised by SQLite goes on to the
            // caller.
            db.execSQL(sql);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object iItemObj) {
        SayHello item = (SayHello) iItemObj;
        // The statement is reused across entities, so clearing first matters: without it, a field
        // that is null now would keep the value bound for the previous entity instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long Id = item.getId();
        if (Id != null) {
            // Leaving index 1 unbound when the id is null stores NULL, which makes SQLite assign
            // the next AUTOINCREMENT value on insert.
            stmt.bindLong(1, Id);
        }
 
        String UserName = item.getUserName();
        if (UserName != null) {
            stmt.bindString(2, UserName);
        }
 
        String NickName = item.getNickName();
        if (NickName != null) {
            stmt.bindString(3, NickName);
        }
 
        String PyInitial = item.getPyInitial();
        if (PyInitial != null) {
            stmt.bindString(4, PyInitial);
        }
 
        String QuanPin = item.getQuanPin();
        if (QuanPin != null) {
            stmt.bindString(5, QuanPin);
        }
 
        Integer Sex = item.getSex();
        if (Sex != null) {
            // Integer fields widen to long for bindLong and are narrowed back with getInt in
            // readEntity, so values stay within int range on the round trip.
            stmt.bindLong(6, Sex);
        }
 
        String PcCountry = item.getPcCountry();
        if (PcCountry != null) {
            stmt.bindString(7, PcCountry);
        }
 
        String PcProvince = item.getPcProvince();
        if (PcProvince != null) {
            stmt.bindString(8, PcProvince);
        }
 
        String PcCity = item.getPcCity();
        if (PcCity != null) {
            stmt.bindString(9, PcCity);
        }
 
        String PcSignature = item.getPcSignature();
        if (PcSignature != null) {
            stmt.bindString(10, PcSignature);
        }
 
        String PcHeadImgMd5 = item.getPcHeadImgMd5();
        if (PcHeadImgMd5 != null) {
            stmt.bindString(11, PcHeadImgMd5);
        }
 
        String PcSmallImgUrl = item.getPcSmallImgUrl();
        if (PcSmallImgUrl != null) {
            stmt.bindString(12, PcSmallImgUrl);
        }
 
        Integer BirthYear = item.getBirthYear();
        if (BirthYear != null) {
            stmt.bindLong(13, BirthYear);
        }
 
        Integer BirthMonth = item.getBirthMonth();
        if (BirthMonth != null) {
            stmt.bindLong(14, BirthMonth);
        }
 
        Integer BirthDay = item.getBirthDay();
        if (BirthDay != null) {
            stmt.bindLong(15, BirthDay);
        }
 
        Integer Scene = item.getScene();
        if (Scene != null) {
            stmt.bindLong(16, Scene);
        }
 
        String Headimgbig = item.getHeadimgbig();
        if (Headimgbig != null) {
            stmt.bindString(17, Headimgbig);
        }
 
        String Ticket = item.getTicket();
        if (Ticket != null) {
            stmt.bindString(18, Ticket);
        }
 
        Integer Opcode = item.getOpcode();
        if (Opcode != null) {
            stmt.bindLong(19, Opcode);
        }
 
        String Relationship = item.getRelationship();
        if (Relationship != null) {
            stmt.bindString(20, Relationship);
        }
 
        String Content = item.getContent();
        if (Content != null) {
            stmt.bindString(21, Content);
        }
 
        Long CreateTime = item.getCreateTime();
        if (CreateTime != null) {
            stmt.bindLong(22, CreateTime);
        }
 
        Boolean UnRead = item.getUnRead();
        if (UnRead != null) {
            // True is stored as 1 and false as 0; a null UnRead stays unbound, so it reads back as
            // null rather than false.
            stmt.bindLong(23, UnRead ? 1L : 0L);
        }
    }

    @Override
    public final Object readKey(Cursor cursor, int iOffset) {
        // Reads the key from column 0 of the current row, giving null for a NULL id instead of the
        // 0 that getLong would return.
        return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
    }
     
    @Override
    public final Object getKey(Object iItemObj) {
        SayHello item = (SayHello) iItemObj;
        // A null item gives a null key instead of a NullPointerException.
        if(item != null) {
            return item.getId();
        }
        return null;
    }
     
    @Override
    public final Object readEntity(Cursor cursor, int iOffset) {
        // Reads columns 0 through 22 by absolute index, so the cursor must expose the table's
        // columns in Properties order starting at index 0; each isNull check keeps a NULL column
        // as null instead of the 0 that getLong, getInt or getShort would return.
        SayHello entity = new SayHello( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // userName
            cursor.isNull(2) ? null : cursor.getString(2), // nickName
            cursor.isNull(3) ? null : cursor.getString(3), // pyInitial
            cursor.isNull(4) ? null : cursor.getString(4), // quanPin
            cursor.isNull(5) ? null : cursor.getInt(5), // sex
            cursor.isNull(6) ? null : cursor.getString(6), // pcCountry
            cursor.isNull(7) ? null : cursor.getString(7), // pcProvince
            cursor.isNull(8) ? null : cursor.getString(8), // pcCity
            cursor.isNull(9) ? null : cursor.getString(9), // pcSignature
            cursor.isNull(10) ? null : cursor.getString(10), // pcHeadImgMd5
            cursor.isNull(11) ? null : cursor.getString(11), // pcSmallImgUrl
            cursor.isNull(12) ? null : cursor.getInt(12), // birthYear
            cursor.isNull(13) ? null : cursor.getInt(13), // birthMonth
            cursor.isNull(14) ? null : cursor.getInt(14), // birthDay
            cursor.isNull(15) ? null : cursor.getInt(15), // scene
            cursor.isNull(16) ? null : cursor.getString(16), // headimgbig
            cursor.isNull(17) ? null : cursor.getString(17), // ticket
            cursor.isNull(18) ? null : cursor.getInt(18), // opcode
            cursor.isNull(19) ? null : cursor.getString(19), // relationship
            cursor.isNull(20) ? null : cursor.getString(20), // content
            cursor.isNull(21) ? null : cursor.getLong(21), // createTime
            cursor.isNull(22) ? null : cursor.getShort(22) != 0 // unRead
        );
        return entity;
    }
     
    @Override
    public final void readEntity(Cursor cursor, Object iEntityObj, int iOffset) {
        // Refills an existing entity in place with the same mapping as the other readEntity,
        // overwriting every field, the id included, so no value from before the call survives.
        SayHello entity = (SayHello) iEntityObj;
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
    	entity.setUserName(cursor.isNull(1) ? null : cursor.getString(1));
    	entity.setNickName(cursor.isNull(2) ? null : cursor.getString(2));
    	entity.setPyInitial(cursor.isNull(3) ? null : cursor.getString(3));
    	entity.setQuanPin(cursor.isNull(4) ? null : cursor.getString(4));
    	entity.setSex(cursor.isNull(5) ? null : cursor.getInt(5));
    	entity.setPcCountry(cursor.isNull(6) ? null : cursor.getString(6));
    	entity.setPcProvince(cursor.isNull(7) ? null : cursor.getString(7));
    	entity.setPcCity(cursor.isNull(8) ? null : cursor.getString(8));
    	entity.setPcSignature(cursor.isNull(9) ? null : cursor.getString(9));
    	entity.setPcHeadImgMd5(cursor.isNull(10) ? null : cursor.getString(10));
    	entity.setPcSmallImgUrl(cursor.isNull(11) ? null : cursor.getString(11));
    	entity.setBirthYear(cursor.isNull(12) ? null : cursor.getInt(12));
    	entity.setBirthMonth(cursor.isNull(13) ? null : cursor.getInt(13));
    	entity.setBirthDay(cursor.isNull(14) ? null : cursor.getInt(14));
    	entity.setScene(cursor.isNull(15) ? null : cursor.getInt(15));
    	entity.setHeadimgbig(cursor.isNull(16) ? null : cursor.getString(16));
    	entity.setTicket(cursor.isNull(17) ? null : cursor.getString(17));
    	entity.setOpcode(cursor.isNull(18) ? null : cursor.getInt(18));
    	entity.setRelationship(cursor.isNull(19) ? null : cursor.getString(19));
    	entity.setContent(cursor.isNull(20) ? null : cursor.getString(20));
    	entity.setCreateTime(cursor.isNull(21) ? null : cursor.getLong(21));
    	// Any non-zero stored value reads as true: 1 or 2 both give true, 0 gives false and NULL
    	// gives null.
    	entity.setUnRead(cursor.isNull(22) ? null : cursor.getShort(22) != 0);
     }
    
    @Override
    protected final Object updateKeyAfterInsert(Object iEntityObj, long iRowId) {
        SayHello entity = (SayHello) iEntityObj;
        // Stores the row id SQLite returned for the insert, so getKey afterwards yields the key of
        // the new row; the long is autoboxed to Long, the same type getKey returns.
        entity.setId(iRowId);
        return iRowId;
    };

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that SayHello objects may be changed by it, which
        // the id write-back after insert relies on.
        return true;
    }
}
