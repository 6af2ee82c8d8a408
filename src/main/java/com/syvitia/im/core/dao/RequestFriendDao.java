/*
 * Maps RequestFriend objects to rows of the REQUEST_FRIEND SQLite table for greenDAO, with the
 * text USER_NAME column as the primary key. Properties fixes each column's ordinal. That ordinal
 * is the cursor index in readKey and both readEntity methods, and bindValues uses the ordinal plus
 * one as its 1-based bind slot, so these methods and the column list in createTable must stay in
 * step. AbstractDao calls these overrides when it loads, inserts or updates entities. update4 and
 * executeSql skip entities and run raw writes inside a session transaction, then clear the
 * identity scopes through refresh, because those writes can change rows behind cached objects.
 */
package com.syvitia.im.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.concurrent.Callable;

/**
 * Every override takes a plain Object and casts it to RequestFriend, so passing any other type
 * fails with a ClassCastException.
 */
public class RequestFriendDao extends AbstractDao {

    /**
     * createTable and the error logs in update4 and executeSql read this field, but the update in
     * update4 takes its table name from getTablename(), which comes from the DaoConfig.
     */
    public static String TABLENAME = "REQUEST_FRIEND";

    /**
     * Each Property's ordinal equals its column position in createTable and its cursor index. Only
     * UserName is flagged as primary key, so _ID is an ordinary nullable integer column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "_id", false, "_ID");
        public final static Property UserName = new Property(1, String.class, "userName", true, "USER_NAME");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property PyInitial = new Property(3, String.class, "pyInitial", false, "PY_INITIAL");
        public final static Property QuanPin = new Property(4, String.class, "quanPin", false, "QUAN_PIN");
        public final static Property Sex = new Property(5, Integer.class, "sex", false, "SEX");
        public final static Property PcCountry = new Property(6, String.class, "pcCountry", false, "PC_COUNTRY");
        public final static Property PcProvince = new Property(7, String.class, "pcProvince", false, "PC_PROVINCE");
        public final static Property PcCity = new Property(8, String.class, "pcCity", false, "PC_CITY");
        public final static Property PcSignature = new Property(9, String.class, "pcSignature", false, "PC_SIGNATURE");
        public final static Property PcHeadImgMd5 = new Property(10, String.class, "pcHeadImgMd5", false, "PC_HEAD_IMG_MD5");
        public final static Property PcSmallImgUrl = new Property(11, String.class, "pcSmallImgUrl", false, "PC_SMALL_IMG_URL");
        public final static Property BirthYear = new Property(12, Integer.class, "birthYear", false, "BIRTH_YEAR");
        public final static Property BirthMonth = new Property(13, Integer.class, "birthMonth", false, "BIRTH_MONTH");
        public final static Property BirthDay = new Property(14, Integer.class, "birthDay", false, "BIRTH_DAY");
        public final static Property Scene = new Property(15, Integer.class, "scene", false, "SCENE");
        public final static Property Headimgbig = new Property(16, String.class, "headimgbig", false, "HEADIMGBIG");
        public final static Property Ticket = new Property(17, String.class, "ticket", false, "TICKET");
        public final static Property Opcode = new Property(18, Integer.class, "opcode", false, "OPCODE");
        public final static Property Relationship = new Property(19, String.class, "relationship", false, "RELATIONSHIP");
        public final static Property Content = new Property(20, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(21, Long.class, "createTime", false, "CREATE_TIME");
        /**
         * UnRead is a Boolean stored in an INTEGER column as 0 or 1.
         */
        public final static Property UnRead = new Property(22, Boolean.class, "unRead", false, "UN_READ");
    }

    ;

    // Columns are read from fixed indexes; the offset argument is not applied.
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // Column 1 is USER_NAME, the primary key, and it is returned as a String or as null.
        return cursor.isNull(1) ? null : cursor.getString(1);
    }

    @Override
    protected final Object updateKeyAfterInsert(Object entityObj, long rowId) {
        // The key is the text userName, which is already set before the insert, so the SQLite
        // rowId is ignored and the entity's existing name is returned as its key.
        return ((RequestFriend) entityObj).getUserName();
    }

    @Override
    public final void readEntity(Cursor cursor, Object object, int offset) {
        // Every field of the given RequestFriend is overwritten, with null for each SQL NULL
        // column, so no value from an earlier load survives.
        RequestFriend entity = (RequestFriend) object;
        entity.set_id(cursor.isNull(0) ? null : cursor.getLong(0));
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
        // Any non-zero stored value reads as true: 1 gives true and 0 gives false. A NULL column
        // stays null rather than becoming false.
        entity.setUnRead(cursor.isNull(22) ? null : cursor.getShort(22) != 0);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entityObj) {
        RequestFriend entity = (RequestFriend) entityObj;
        // The statement is reused, and a null field below is skipped rather than bound. Without
        // clearBindings that slot would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        // Bind slots are 1-based and one above the Property ordinal. For example, _id (ordinal 0)
        // goes to slot 1 and unRead (ordinal 22) goes to slot 23.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A null userName leaves slot 2 unbound, and the NOT NULL primary key column then rejects
        // the row when the statement runs.
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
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
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(6, sex);
        }
        String pcCountry = entity.getPcCountry();
        if (pcCountry != null) {
            stmt.bindString(7, pcCountry);
        }
        String pcProvince = entity.getPcProvince();
        if (pcProvince != null) {
            stmt.bindString(8, pcProvince);
        }
        String pcCity = entity.getPcCity();
        if (pcCity != null) {
            stmt.bindString(9, pcCity);
        }
        String pcSignature = entity.getPcSignature();
        if (pcSignature != null) {
            stmt.bindString(10, pcSignature);
        }
        String pcHeadImgMd5 = entity.getPcHeadImgMd5();
        if (pcHeadImgMd5 != null) {
            stmt.bindString(11, pcHeadImgMd5);
        }
        String pcSmallImgUrl = entity.getPcSmallImgUrl();
        if (pcSmallImgUrl != null) {
            stmt.bindString(12, pcSmallImgUrl);
        }
        Integer birthYear = entity.getBirthYear();
        if (birthYear != null) {
            stmt.bindLong(13, birthYear);
        }
        Integer birthMonth = entity.getBirthMonth();
        if (birthMonth != null) {
            stmt.bindLong(14, birthMonth);
        }
        Integer birthDay = entity.getBirthDay();
        if (birthDay != null) {
            stmt.bindLong(15, birthDay);
        }
        Integer scene = entity.getScene();
        if (scene != null) {
            stmt.bindLong(16, scene);
        }
        String headimgbig = entity.getHeadimgbig();
        if (headimgbig != null) {
            stmt.bindString(17, headimgbig);
        }
        String ticket = entity.getTicket();
        if (ticket != null) {
            stmt.bindString(18, ticket);
        }
        Integer opcode = entity.getOpcode();
        if (opcode != null) {
            stmt.bindLong(19, opcode);
        }
        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(20, relationship);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(21, content);
        }
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(22, createTime);
        }
        Boolean unRead = entity.getUnRead();
        if (unRead != null) {
            // true is stored as 1 and false as 0, which matches the != 0 test used when reading.
            stmt.bindLong(23, unRead ? 1l : 0l);
        }
    }

    @Override
    public final Object getKey(Object entityObj) {
        RequestFriend tempObj = (RequestFriend) entityObj;
        // A null entity gives a null key instead of an exception.
        return tempObj != null ? tempObj.getUserName() : null;
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Builds a new RequestFriend with the same column-to-field mapping as the three-argument
        // readEntity. It also reads from fixed indexes, so offset has no effect here either.
        RequestFriend entity = new RequestFriend( //
                cursor.isNull(0) ? null : cursor.getLong(0), // _id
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

    /**
     * The ContactDaoSession passed here is what getSession() returns, and update4 and executeSql
     * run their transactions through it.
     */
    public RequestFriendDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The name is read from TABLENAME and written back unchanged when it is non-empty, so the
        // table created is the one TABLENAME names at call time.
        String tableName = TABLENAME;
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // The statement always carries IF NOT EXISTS, so running it against a database that
        // already has the table leaves that table unchanged. The column order here must match the
        // Properties ordinals.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (" + //
                "\"_ID\" INTEGER," + // 0: _id
                "\"USER_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 1: userName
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
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * This runs a raw ContentValues update through the session's callInTx. It returns the number of affected rows,
     * or 0 if the call throws. The exception is logged and not rethrown.
     */
    public final int update4(final ContentValues values, final String whereClause, final String[] whereArgs) {
        // retCnt stays 0 if callInTx throws, so a failure returns the same value as an update that
        // matched no rows.
        int retCnt = 0;
        try {
            // callInTx wraps the update in a transaction. An exception from the Callable ends that
            // transaction without marking it successful, and the exception then reaches the catch
            // block below.
            retCnt = getSession().callInTx(new Callable<Integer>() {
                        public Integer call() throws Exception {
                            String tableName = getTablename();
                            // The table name comes from getTablename() at call time, not from TABLENAME.
                            return getDatabase().update(tableName, values, whereClause, whereArgs);
                        }
                    })
                    .intValue();
        } catch (Exception exp) {
            AppLogger.logError(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + exp.getMessage());
        }
        // This runs on failure as well as success. Rows may have changed outside any entity
        // object, so whatever identityScope and identityScopeLong hold from before is dropped.
        refresh();
        return retCnt;
    }

    /**
     * Runs one SQL statement that returns no data inside a session transaction. The result is 0
     * whether the statement succeeds or fails, so callers learn of a failure only through the log
     * written in the catch block.
     */
    public final int executeSql(final String sql) {
        int retCnt = 0;
        try {
            retCnt = getSession().callInTx(new Callable<Integer>() {
                        public Integer call() throws Exception {
                            getDatabase().execSQL(sql);
                            return 0;
                        }
                    })
                    .intValue();
        } catch (Exception exp) {
            // The logged line includes the full sql text as well as the exception message.
            AppLogger.logError(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "'  ; e.getMessage = " + exp.getMessage());
        }
        // As with update4, identityScope and identityScopeLong are cleared whether or not the statement succeeded.
        refresh();
        return retCnt;
    }

    /**
     * Empties both identity scopes, one keyed by object and one by long, which AbstractDao uses to
     * hand back cached entities. Either scope may be null when it is not in use, hence the null
     * checks. Entities that callers already hold are not changed, but later loads build new
     * objects from the current rows.
     */
    private void refresh() {
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
    }

    /**
     * Returning true tells AbstractDao that RequestFriend entities may be updated.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
