/*
 * Maps MomentCommentMine entities to rows of a SQLite table through greenDAO's AbstractDao.
 * createTable builds the 26-column table and a unique index on the moment id and pc client id
 * pair. The base class then calls bindValues to write an entity into an insert or update
 * statement, and readEntity or readKey to turn cursor rows back into entities. Column position is
 * the shared contract: cursor index n, statement slot n+1 and Properties ordinal n all name the
 * same column, so a new column must go in the same place in the table SQL, bindValues, both
 * readEntity methods and Properties. updateRows adds a raw bulk update that bypasses entities and
 * then drops cached entity instances.
 */
package com.syvitia.im.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.MomentCommentMine;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.concurrent.Callable;

/**
 * DAO for table "MOMENT_COMMENT_MINE".
*/
public class MomentCommentMineDao extends AbstractDao<MomentCommentMine, Long> {

    /**
     * Used to build the table and index names and as the log tag in updateRows; the update itself
     * targets getTablename() from the DaoConfig, so the two names must agree.
     */
    public static String TABLENAME = "MOMENT_COMMENT_MINE";


    /**
     * The session is kept by the base class and returned by getSession(), which updateRows uses to
     * open its transaction.
     */
    public MomentCommentMineDao(DaoConfig config, MomentDaoSession daoSession) {
        super(config, daoSession);
    }

    /** 创建表*/
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        if(!TextUtils.isEmpty(TABLENAME)){
            MomentCommentMineDao.TABLENAME = TABLENAME ;
        }
        // ifNotExists is ignored: table and index are always created with IF NOT EXISTS
        String sql = "CREATE TABLE IF NOT EXISTS \"" + TABLENAME + "\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MOMENT_ID\" TEXT," + // 1 momentId
                "\"PC_CLIENT_ID\" TEXT," + // 2 pcClientId
                "\"COMMENT_ID\" INTEGER," + // 3 commentId
                "\"USER_NAME\" TEXT," + // 4 userName
                "\"NICK_NAME\" TEXT," + // 5 nickName
                "\"CONTENT\" TEXT," + // 6 content
                "\"TYPE\" INTEGER," + // 7 type
                "\"REPLY_ID\" INTEGER," + // 8 replyId
                "\"REPLY_USER_NAME\" TEXT," + // 9 replyUserName
                "\"REPLY_NICK_NAME\" TEXT," + // 10 replyNickName
                "\"REPLY_TYPE\" INTEGER," + // 11 replyType
                "\"AT_USER\" TEXT," + // 12 atUser
                "\"STATUS\" INTEGER," + // 13 status
                "\"MOMENT_URL\" TEXT," + // 14 momentUrl
                "\"MOMENT_CONTENT\" TEXT," + // 15 momentContent
                "\"MOMENT_USERNAME\" TEXT," + // 16 momentUsername
                "\"REPLY_CONTENT\" TEXT," + // 17 replyContent
                "\"TIMESTAMP\" INTEGER," + // 18 timestamp
                "\"CLIENT_ID\" TEXT," + // 19 clientId
                "\"MOMENT_AT_USER\" TEXT," + // 20 momentAtUser
                "\"MOMENT_NICKNAME\" TEXT," + // 21 momentNickname
                "\"NOTIFY_TYPE\" INTEGER," + // 22 notifyType
                "\"AGE\" INTEGER," + // 23 age
                "\"SEX\" INTEGER," + // 24 sex
                "\"MOMENT_XML\" TEXT);"; // 25 momentXml
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        // Add Indexes
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_MOMENT_COMMENT_MINE_MOMENT_ID_PC_CLIENT_ID_"
                + TABLENAME +" ON ["+TABLENAME+"] (\"MOMENT_ID\",\"PC_CLIENT_ID\");";
        // The unique index on MOMENT_ID plus PC_CLIENT_ID makes an insert fail when another row
        // already has the same non-null pair. SQLite treats NULLs as distinct, so rows with a null
        // in either column never clash. The table name is appended to the index name, giving each
        // table name its own index.
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * 更新表特定行记录
     */
    public final int updateRows(final ContentValues values, final String whereClause, final String[] whereArgs){
        // Set on every path before the return: either the changed-row count or 0 after a failure.
        Integer updateCount = null;
        try {
            // callInTx runs the update inside a session transaction, committing when call returns
            // and rolling back when it throws; the exception then reaches the catch below.
            updateCount = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    String tableName = getTablename();
                    SQLiteDatabase sqLiteDatabase = getDatabase();
                    // SQLiteDatabase.update returns the number of rows changed. A null whereClause
                    // changes every row, and each ? in whereClause takes the next whereArgs entry
                    // in order. Keys in values are raw column names such as STATUS, not entity
                    // property names.
                    return sqLiteDatabase.update(tableName,values,whereClause,whereArgs);
                }
            });
        }catch (Exception e){
            // Failures are logged, not thrown, so a caller gets 0 both when no row matched and
            // when the update failed.
            com.syvitia.utils.AppLogger.logError(TABLENAME, "updateException '"+TABLENAME+"' e.getMessage = "+e.getMessage());
            updateCount = 0;
        }
        // The update wrote rows directly, so entities cached in either identity scope may hold
        // stale values. Clearing both, even after a failure, makes the next load read fresh rows
        // from the database.
        if(identityScope!=null){
            identityScope.clear();
        }
        if(identityScopeLong!=null){
            identityScopeLong.clear();
        }
        return updateCount;
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MomentCommentMine entity) {
        // The statement is reused between entities, and a null field below binds nothing. Without
        // clearing first, that slot would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        // Statement slots are 1-based, one above the cursor index used in readEntity: id goes to
        // slot 1 for column 0. A null id leaves _id NULL, so SQLite's AUTOINCREMENT assigns the
        // next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String momentId = entity.getMomentId();
        if (momentId != null) {
            stmt.bindString(2, momentId);
        }
 
        String pcClientId = entity.getPcClientId();
        if (pcClientId != null) {
            stmt.bindString(3, pcClientId);
        }
 
        // Integer fields bind through bindLong, which widens without loss into the INTEGER column.
        Integer commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindLong(4, commentId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(6, nickName);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        Integer replyId = entity.getReplyId();
        if (replyId != null) {
            stmt.bindLong(9, replyId);
        }
 
        String replyUserName = entity.getReplyUserName();
        if (replyUserName != null) {
            stmt.bindString(10, replyUserName);
        }
 
        String replyNickName = entity.getReplyNickName();
        if (replyNickName != null) {
            stmt.bindString(11, replyNickName);
        }
 
        Integer replyType = entity.getReplyType();
        if (replyType != null) {
            stmt.bindLong(12, replyType);
        }
 
        String atUser = entity.getAtUser();
        if (atUser != null) {
            stmt.bindString(13, atUser);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(14, status);
        }
 
        String momentUrl = entity.getMomentUrl();
        if (momentUrl != null) {
            stmt.bindString(15, momentUrl);
        }
 
        String momentContent = entity.getMomentContent();
        if (momentContent != null) {
            stmt.bindString(16, momentContent);
        }
 
        String momentUsername = entity.getMomentUsername();
        if (momentUsername != null) {
            stmt.bindString(17, momentUsername);
        }
 
        String replyContent = entity.getReplyContent();
        if (replyContent != null) {
            stmt.bindString(18, replyContent);
        }
 
        // timestamp is the only Long field besides id; it is read back with getLong, so values
        // beyond int range survive the round trip.
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(19, timestamp);
        }
 
        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(20, clientId);
        }
 
        String momentAtUser = entity.getMomentAtUser();
        if (momentAtUser != null) {
            stmt.bindString(21, momentAtUser);
        }
 
        String momentNickname = entity.getMomentNickname();
        if (momentNickname != null) {
            stmt.bindString(22, momentNickname);
        }
 
        Integer notifyType = entity.getNotifyType();
        if (notifyType != null) {
            stmt.bindLong(23, notifyType);
        }
 
        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(24, age);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(25, sex);
        }
 
        // momentXml takes the last slot, 26, matching column 25; a column added after it would
        // bind at 27.
        String momentXml = entity.getMomentXml();
        if (momentXml != null) {
            stmt.bindString(26, momentXml);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(MomentCommentMine entity, long rowId) {
        // Writing the generated row id back onto the entity lets later update or delete calls find
        // this row, since getKey reads the id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public final Long getKey(MomentCommentMine entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final MomentCommentMine readEntity(Cursor cursor, int offset) {
        // Cursor's numeric getters can't return null, so testing isNull first keeps an unset
        // column as null in the boxed field instead of a number. Arguments go in column order 0 to
        // 25, which must match the constructor's parameter order.
        MomentCommentMine entity = new MomentCommentMine( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // momentId
            cursor.isNull(2) ? null : cursor.getString(2), // pcClientId
            cursor.isNull(3) ? null : cursor.getInt(3), // commentId
            cursor.isNull(4) ? null : cursor.getString(4), // userName
            cursor.isNull(5) ? null : cursor.getString(5), // nickName
            cursor.isNull(6) ? null : cursor.getString(6), // content
            cursor.isNull(7) ? null : cursor.getInt(7), // type
            cursor.isNull(8) ? null : cursor.getInt(8), // replyId
            cursor.isNull(9) ? null : cursor.getString(9), // replyUserName
            cursor.isNull(10) ? null : cursor.getString(10), // replyNickName
            cursor.isNull(11) ? null : cursor.getInt(11), // replyType
            cursor.isNull(12) ? null : cursor.getString(12), // atUser
            cursor.isNull(13) ? null : cursor.getInt(13), // status
            cursor.isNull(14) ? null : cursor.getString(14), // momentUrl
            cursor.isNull(15) ? null : cursor.getString(15), // momentContent
            cursor.isNull(16) ? null : cursor.getString(16), // momentUsername
            cursor.isNull(17) ? null : cursor.getString(17), // replyContent
            cursor.isNull(18) ? null : cursor.getLong(18), // timestamp
            cursor.isNull(19) ? null : cursor.getString(19), // clientId
            cursor.isNull(20) ? null : cursor.getString(20), // momentAtUser
            cursor.isNull(21) ? null : cursor.getString(21), // momentNickname
            cursor.isNull(22) ? null : cursor.getInt(22), // notifyType
            cursor.isNull(23) ? null : cursor.getInt(23), // age
            cursor.isNull(24) ? null : cursor.getInt(24), // sex
            cursor.isNull(25) ? null : cursor.getString(25) // momentXml
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, MomentCommentMine entity, int offset) {
        // Refreshes an existing instance in place, using the same column mapping as the
        // constructor form above. Every field is overwritten, so a NULL column sets its field back
        // to null.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setMomentId(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setPcClientId(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setCommentId(cursor.isNull(3) ? null : cursor.getInt(3));
        entity.setUserName(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setNickName(cursor.isNull(5) ? null : cursor.getString(5));
        entity.setContent(cursor.isNull(6) ? null : cursor.getString(6));
        entity.setType(cursor.isNull(7) ? null : cursor.getInt(7));
        entity.setReplyId(cursor.isNull(8) ? null : cursor.getInt(8));
        entity.setReplyUserName(cursor.isNull(9) ? null : cursor.getString(9));
        entity.setReplyNickName(cursor.isNull(10) ? null : cursor.getString(10));
        entity.setReplyType(cursor.isNull(11) ? null : cursor.getInt(11));
        entity.setAtUser(cursor.isNull(12) ? null : cursor.getString(12));
        entity.setStatus(cursor.isNull(13) ? null : cursor.getInt(13));
        entity.setMomentUrl(cursor.isNull(14) ? null : cursor.getString(14));
        entity.setMomentContent(cursor.isNull(15) ? null : cursor.getString(15));
        entity.setMomentUsername(cursor.isNull(16) ? null : cursor.getString(16));
        entity.setReplyContent(cursor.isNull(17) ? null : cursor.getString(17));
        entity.setTimestamp(cursor.isNull(18) ? null : cursor.getLong(18));
        entity.setClientId(cursor.isNull(19) ? null : cursor.getString(19));
        entity.setMomentAtUser(cursor.isNull(20) ? null : cursor.getString(20));
        entity.setMomentNickname(cursor.isNull(21) ? null : cursor.getString(21));
        entity.setNotifyType(cursor.isNull(22) ? null : cursor.getInt(22));
        entity.setAge(cursor.isNull(23) ? null : cursor.getInt(23));
        entity.setSex(cursor.isNull(24) ? null : cursor.getInt(24));
        entity.setMomentXml(cursor.isNull(25) ? null : cursor.getString(25));
     }
    
    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key is column 0, _id; a NULL there yields a null key.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    
    
    /** Properties of entity MomentCommentMine.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/  
    public static class Properties {
        /**
         * Each entry gives ordinal, Java type, property name, primary-key flag and column name,
         * and its ordinal must equal the cursor index used in readEntity. Only Id is flagged as
         * primary key, and it maps to _id rather than an upper-case name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MomentId = new Property(1, String.class, "momentId", false, "MOMENT_ID");
        public final static Property PcClientId = new Property(2, String.class, "pcClientId", false, "PC_CLIENT_ID");
        public final static Property CommentId = new Property(3, Integer.class, "commentId", false, "COMMENT_ID");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
        public final static Property NickName = new Property(5, String.class, "nickName", false, "NICK_NAME");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(7, Integer.class, "type", false, "TYPE");
        public final static Property ReplyId = new Property(8, Integer.class, "replyId", false, "REPLY_ID");
        public final static Property ReplyUserName = new Property(9, String.class, "replyUserName", false, "REPLY_USER_NAME");
        public final static Property ReplyNickName = new Property(10, String.class, "replyNickName", false, "REPLY_NICK_NAME");
        public final static Property ReplyType = new Property(11, Integer.class, "replyType", false, "REPLY_TYPE");
        public final static Property AtUser = new Property(12, String.class, "atUser", false, "AT_USER");
        public final static Property Status = new Property(13, Integer.class, "status", false, "STATUS");
        public final static Property MomentUrl = new Property(14, String.class, "momentUrl", false, "MOMENT_URL");
        public final static Property MomentContent = new Property(15, String.class, "momentContent", false, "MOMENT_CONTENT");
        public final static Property MomentUsername = new Property(16, String.class, "momentUsername", false, "MOMENT_USERNAME");
        public final static Property ReplyContent = new Property(17, String.class, "replyContent", false, "REPLY_CONTENT");
        /**
         * Declared Long to match the getLong read and bindLong write of the TIMESTAMP column.
         */
        public final static Property Timestamp = new Property(18, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property ClientId = new Property(19, String.class, "clientId", false, "CLIENT_ID");
        public final static Property MomentAtUser = new Property(20, String.class, "momentAtUser", false, "MOMENT_AT_USER");
        public final static Property MomentNickname = new Property(21, String.class, "momentNickname", false, "MOMENT_NICKNAME");
        public final static Property NotifyType = new Property(22, Integer.class, "notifyType", false, "NOTIFY_TYPE");
        public final static Property Age = new Property(23, Integer.class, "age", false, "AGE");
        public final static Property Sex = new Property(24, Integer.class, "sex", false, "SEX");
        /**
         * MomentXml has ordinal 25, the last column, so Properties holds 26 entries, one for each
         * table column.
         */
        public final static Property MomentXml = new Property(25, String.class, "momentXml", false, "MOMENT_XML");
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows by key through bindValues,
        // alongside the bulk column updates done by updateRows.
        return true;
    }
}
