/*
 * Persists PossibleFriend entities in a sixteen-column SQLite table through greenDAO, keyed by the
 * text USER_NAME column rather than by a row id. createTable builds the schema, and bindValues
 * copies entity fields into a statement. readKey and the two readEntity methods rebuild keys and
 * entities from cursor rows, while getKey and updateKeyAfterInsert both answer with the user name.
 * updateRows is a bulk update that runs SQLiteDatabase.update inside a session transaction, then
 * empties the identity scopes so later loads read rows again instead of returning cached entities.
 * The Boolean UN_READ field is kept as an integer, 0 or 1.
 */
package com.syvitia.im.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.concurrent.Callable;

/**
 *
 * DAO for table "POSSIBLE_FRIEND".
 */
public class PossibleFriendDao extends AbstractDao {

    /**
     * Read by createTable as the table name and used as the log tag in updateRows.
     */
    public static String TABLENAME = "POSSIBLE_FRIEND";

    /**
     * Properties of entity PossibleFriend.
     */
    public static class Properties {
        /**
         * RowId maps the plain _ID integer column, which is not the key. UserName carries the
         * primary-key flag and matches USER_NAME TEXT PRIMARY KEY.
         */
        public final static Property RowId = new Property(0, Long.class, "_id", false, "_ID");
        public final static Property UserName = new Property(1, String.class, "userName", true, "USER_NAME");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property PyInitial = new Property(3, String.class, "pyInitial", false, "PY_INITIAL");
        public final static Property QuanPin = new Property(4, String.class, "quanPin", false, "QUAN_PIN");
        public final static Property Sex = new Property(5, Integer.class, "sex", false, "SEX");
        public final static Property ContactType = new Property(6, Integer.class, "contactType", false, "CONTACT_TYPE");
        public final static Property FriendScene = new Property(7, Integer.class, "friendScene", false, "FRIEND_SCENE");
        public final static Property PcThirdId = new Property(8, String.class, "pcThirdID", false, "PC_THIRD_ID");
        public final static Property NeedVerify = new Property(9, Integer.class, "needVerify", false, "NEED_VERIFY");
        public final static Property PcFbUserName = new Property(10, String.class, "pcFBUserName", false, "PC_FBUSER_NAME");
        public final static Property Content = new Property(11, String.class, "content", false, "CONTENT");
        public final static Property AddTime = new Property(12, Long.class, "addTime", false, "ADD_TIME");
        public final static Property PcSmallImgUrl = new Property(13, String.class, "pcSmallImgUrl", false, "PC_SMALL_IMG_URL");
        /**
         * UnRead is a Boolean held in an INTEGER column: bindValues writes 1 or 0, and the read
         * methods turn any non-zero value into true.
         */
        public final static Property UnRead = new Property(14, Boolean.class, "unRead", false, "UN_READ");
        public final static Property IFlag = new Property(15, Integer.class, "iFlag", false, "I_FLAG");
    }

    public PossibleFriendDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     * It is always created with IF NOT EXISTS.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String tablename = TABLENAME;
        if (!TextUtils.isEmpty(tablename)) {
            TABLENAME = tablename;
        }
        // USER_NAME is NOT NULL, so an entity with a null user name cannot be inserted. _ID has no
        // constraint and holds whatever value the entity carries.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + tablename + "\" (" + //
                "\"_ID\" INTEGER," + // 0: rowId
                "\"USER_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 1: userName
                "\"NICK_NAME\" TEXT," + // 2: nickName
                "\"PY_INITIAL\" TEXT," + // 3: pyInitial
                "\"QUAN_PIN\" TEXT," + // 4: quanPin
                "\"SEX\" INTEGER," + // 5: sex
                "\"CONTACT_TYPE\" INTEGER," + // 6: contactType
                "\"FRIEND_SCENE\" INTEGER," + // 7: friendScene
                "\"PC_THIRD_ID\" TEXT," + // 8: pcThirdId
                "\"NEED_VERIFY\" INTEGER," + // 9: needVerify
                "\"PC_FBUSER_NAME\" TEXT," + // 10: pcFbUserName
                "\"CONTENT\" TEXT," + // 11: content
                "\"ADD_TIME\" INTEGER," + // 12: addTime
                "\"PC_SMALL_IMG_URL\" TEXT," + // 13: pcSmallImgUrl
                "\"UN_READ\" INTEGER," + // 14: unRead
                "\"I_FLAG\" INTEGER);"; // 15: iFlag
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key comes from column 1 (USER_NAME), not column 0, because the text user name is the
        // primary key.
        return cursor.isNull(1) ? null : cursor.getString(1);
    }

    @Override
    public final void readEntity(Cursor cursor, Object entity, int offset) {
        PossibleFriend entityTmp = (PossibleFriend) entity;
        // Column 0 (_ID) is stored through set_id as plain data and plays no part in the entity's
        // identity.
        entityTmp.set_id(cursor.isNull(0) ? null : cursor.getLong(0));
        entityTmp.setUserName(cursor.isNull(1) ? null : cursor.getString(1));
        entityTmp.setNickName(cursor.isNull(2) ? null : cursor.getString(2));
        entityTmp.setPyInitial(cursor.isNull(3) ? null : cursor.getString(3));
        entityTmp.setQuanPin(cursor.isNull(4) ? null : cursor.getString(4));
        entityTmp.setSex(cursor.isNull(5) ? null : cursor.getInt(5));
        entityTmp.setContactType(cursor.isNull(6) ? null : cursor.getInt(6));
        entityTmp.setFriendScene(cursor.isNull(7) ? null : cursor.getInt(7));
        entityTmp.setPcThirdID(cursor.isNull(8) ? null : cursor.getString(8));
        entityTmp.setNeedVerify(cursor.isNull(9) ? null : cursor.getInt(9));
        entityTmp.setPcFBUserName(cursor.isNull(10) ? null : cursor.getString(10));
        entityTmp.setContent(cursor.isNull(11) ? null : cursor.getString(11));
        entityTmp.setAddTime(cursor.isNull(12) ? null : cursor.getLong(12));
        entityTmp.setPcSmallImgUrl(cursor.isNull(13) ? null : cursor.getString(13));
        // getShort(14) != 0 turns a stored 1 into true and 0 into false, while a NULL stays null.
        entityTmp.setUnRead(cursor.isNull(14) ? null : cursor.getShort(14) != 0);
        entityTmp.setIFlag(cursor.isNull(15) ? null : cursor.getInt(15));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        PossibleFriend entityTmp = (PossibleFriend) entity;
        // The statement is reused, so clearing it first makes each null field bind as SQL NULL
        // rather than keep a value from the previous entity.
        stmt.clearBindings();
        Long rowId = entityTmp.get_id();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        String userName = entityTmp.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
        String nickName = entityTmp.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        String pyInitial = entityTmp.getPyInitial();
        if (pyInitial != null) {
            stmt.bindString(4, pyInitial);
        }
        String quanPin = entityTmp.getQuanPin();
        if (quanPin != null) {
            stmt.bindString(5, quanPin);
        }
        Integer sex = entityTmp.getSex();
        if (sex != null) {
            stmt.bindLong(6, sex);
        }
        Integer contactType = entityTmp.getContactType();
        if (contactType != null) {
            stmt.bindLong(7, contactType);
        }
        Integer friendScene = entityTmp.getFriendScene();
        if (friendScene != null) {
            stmt.bindLong(8, friendScene);
        }
        String pcThirdId = entityTmp.getPcThirdID();
        if (pcThirdId != null) {
            stmt.bindString(9, pcThirdId);
        }
        Integer needVerify = entityTmp.getNeedVerify();
        if (needVerify != null) {
            stmt.bindLong(10, needVerify);
        }
        String pcFbUserName = entityTmp.getPcFBUserName();
        if (pcFbUserName != null) {
            stmt.bindString(11, pcFbUserName);
        }
        String content = entityTmp.getContent();
        if (content != null) {
            stmt.bindString(12, content);
        }
        Long addTime = entityTmp.getAddTime();
        if (addTime != null) {
            stmt.bindLong(13, addTime);
        }
        String pcSmallImgUrl = entityTmp.getPcSmallImgUrl();
        if (pcSmallImgUrl != null) {
            stmt.bindString(14, pcSmallImgUrl);
        }
        Boolean unRead = entityTmp.getUnRead();
        if (unRead != null) {
            // Binds true as 1 and false as 0, matching the != 0 test on read.
            stmt.bindLong(15, unRead ? 1L : 0L);
        }
        Integer iFlag = entityTmp.getIFlag();
        if (iFlag != null) {
            stmt.bindLong(16, iFlag);
        }
    }

    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        PossibleFriend entityTmp = (PossibleFriend) entity;
        // The SQLite row id is not used because the key is the user name; the entity is left
        // unchanged, and its user name is returned as the key of the inserted row.
        return entityTmp.getUserName();
    }

    /** @inheritdoc */
    @Override
    public final Object getKey(Object entity) {
        PossibleFriend entityTmp = (PossibleFriend) entity;
        if (entityTmp != null) {
            // A null entity gives a null key, otherwise its user name.
            return entityTmp.getUserName();
        } else {
            return null;
        }
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // The sixteen constructor arguments follow the column order 0 to 15, with NULL columns
        // becoming null fields.
        Object obj = new PossibleFriend( //
                cursor.isNull(0) ? null : cursor.getLong(0), // rowId
                cursor.isNull(1) ? null : cursor.getString(1), // userName
                cursor.isNull(2) ? null : cursor.getString(2), // nickName
                cursor.isNull(3) ? null : cursor.getString(3), // pyInitial
                cursor.isNull(4) ? null : cursor.getString(4), // quanPin
                cursor.isNull(5) ? null : cursor.getInt(5), // sex
                cursor.isNull(6) ? null : cursor.getInt(6), // contactType
                cursor.isNull(7) ? null : cursor.getInt(7), // friendScene
                cursor.isNull(8) ? null : cursor.getString(8), // pcThirdId
                cursor.isNull(9) ? null : cursor.getInt(9), // needVerify
                cursor.isNull(10) ? null : cursor.getString(10), // pcFbUserName
                cursor.isNull(11) ? null : cursor.getString(11), // content
                cursor.isNull(12) ? null : cursor.getLong(12), // addTime
                cursor.isNull(13) ? null : cursor.getString(13), // pcSmallImgUrl
                cursor.isNull(14) ? null : cursor.getShort(14) != 0, // unRead
                cursor.isNull(15) ? null : cursor.getInt(15) // iFlag
        );
        return obj;
    }

    /**
     * Updates rows directly with the given column values and WHERE clause and returns how many
     * rows changed, or 0 if anything throws. Keys in values must be column names such as
     * NICK_NAME, not property names, and a null whereClause updates every row. For example, values
     * {UN_READ=0} with whereClause "UN_READ=?" and whereArgs {"1"} marks every unread row as read
     * and returns how many there were.
     */
    public final int updateRows(final ContentValues values,final String whereClause,final String[] whereArgs){
        int count = 0;
        try{
            // The update is wrapped in a Callable so the session can run it inside a transaction.
            final Callable<Integer> callable = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    String tmableName = getTablename();
                    SQLiteDatabase sqliteDatabase = getDatabase();
                    return sqliteDatabase.update(tmableName, values, whereClause, whereArgs);
                }
            };
            // callInTx commits when the callable returns and rolls back when it throws, and the
            // exception then reaches the catch below.
            count = getSession().callInTx(callable);
        }catch (Exception e){
            // Any failure is logged under the table name and reported as 0 rows, so a return of 0
            // covers both a failed update and one that matched no rows.
            AppLogger.logError(TABLENAME,"updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
            count = 0;
        }

        // Drop cached entities, since rows were changed behind their back
        if(identityScope != null){
            // The scopes are cleared even after a failed update, so any entity loaded afterwards
            // is read fresh from the database.
            identityScope.clear();
        }
        if(identityScopeLong != null){
            identityScopeLong.clear();
        }

        // The value is the row count from SQLiteDatabase.update, or 0 after an exception.
        return count;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update these entities in place by user name.
        return true;
    }
}
