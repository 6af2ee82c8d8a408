/*
 * Maps MomentComment objects to rows of a 17-column SQLite table through greenDAO's AbstractDao.
 * createTable builds the table and an index on MOMENT_ID. bindValues writes an entity into a
 * prepared statement. The two readEntity overloads and readKey turn a cursor row back into an
 * entity or its key. All of these rely on one column order, where each Properties ordinal is the
 * cursor index and, plus one, the statement bind index. After an insert, updateKeyAfterInsert
 * copies the new row id into the entity so later updates and deletes can find its row.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.MomentComment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MomentCommentDao extends AbstractDao<MomentComment, Long> {

    /**
     * Public and not final, so any code can reassign it; createTable reads it when it builds both
     * the table name and the index name, so a new value only takes effect for tables created after
     * the change.
     */
    public static String TABLENAME = "MOMENT_COMMENT";

    /**
     * Properties of entity MomentComment.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position and must match createTable, bindValues and
         * readEntity; the true flag marks Id as the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MomentId = new Property(1, String.class, "momentId", false, "MOMENT_ID");
        public final static Property CommentId = new Property(2, Integer.class, "commentId", false, "COMMENT_ID");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property ReplyId = new Property(7, Integer.class, "replyId", false, "REPLY_ID");
        public final static Property ReplyUserName = new Property(8, String.class, "replyUserName", false, "REPLY_USER_NAME");
        public final static Property ReplyNickName = new Property(9, String.class, "replyNickName", false, "REPLY_NICK_NAME");
        public final static Property AtUser = new Property(10, String.class, "atUser", false, "AT_USER");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property MomentUsername = new Property(12, String.class, "momentUsername", false, "MOMENT_USERNAME");
        public final static Property ReplyContent = new Property(13, String.class, "replyContent", false, "REPLY_CONTENT");
        public final static Property Timestamp = new Property(14, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property ClientId = new Property(15, String.class, "clientId", false, "CLIENT_ID");
        public final static Property MomentAtUser = new Property(16, String.class, "momentAtUser", false, "MOMENT_AT_USER");
    }

    /**
     * Config and session go straight to AbstractDao; this class keeps no state of its own besides
     * the static table name.
     */
    public MomentCommentDao(DaoConfig config, MomentDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // the table and its index are always created with IF NOT EXISTS
        String constraint = "IF NOT EXISTS ";
        String tableName = TABLENAME;
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        StringBuilder sql = new StringBuilder();
        // Names are double-quoted so SQLite takes them literally; AUTOINCREMENT on _id means a row
        // inserted without an id gets a new rowid that is never reused after deletes.
        sql.append("CREATE TABLE ").append(constraint).append("\"").append(TABLENAME).append("\" (");
        sql.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"); // 0: id
        sql.append("\"MOMENT_ID\" TEXT,"); // 1: momentId
        sql.append("\"COMMENT_ID\" INTEGER,"); // 2: commentId
        sql.append("\"USER_NAME\" TEXT,"); // 3: userName
        sql.append("\"NICK_NAME\" TEXT,"); // 4: nickName
        sql.append("\"CONTENT\" TEXT,"); // 5: content
        sql.append("\"TYPE\" INTEGER,"); // 6: type
        sql.append("\"REPLY_ID\" INTEGER,"); // 7: replyId
        sql.append("\"REPLY_USER_NAME\" TEXT,"); // 8: replyUserName
        sql.append("\"REPLY_NICK_NAME\" TEXT,"); // 9: replyNickName
        sql.append("\"AT_USER\" TEXT,"); // 10: atUser
        sql.append("\"STATUS\" INTEGER,"); // 11: status
        sql.append("\"MOMENT_USERNAME\" TEXT,"); // 12: momentUsername
        sql.append("\"REPLY_CONTENT\" TEXT,"); // 13: replyContent
        sql.append("\"TIMESTAMP\" INTEGER,"); // 14: timestamp
        sql.append("\"CLIENT_ID\" TEXT,"); // 15: clientId
        sql.append("\"MOMENT_AT_USER\" TEXT);"); // 16: momentAtUser
        String sql_createtb = sql.toString();
        if (!TextUtils.isEmpty(sql_createtb)) {
            db.execSQL(sql_createtb);
        }

        StringBuilder indexSQL = new StringBuilder();
        // The table name is appended to the index name, giving
        // IDX_MOMENT_COMMENT_MOMENT_ID_MOMENT_COMMENT for the default name, so a table under
        // another name gets its own index, and IF NOT EXISTS makes a repeated call do nothing.
        indexSQL.append("CREATE INDEX ").append(constraint).append("IDX_MOMENT_COMMENT_MOMENT_ID_").append(TABLENAME);
        indexSQL.append(" ON [").append(TABLENAME).append("]").append(" (\"MOMENT_ID\");");
        String sql_index = indexSQL.toString();
        if (!TextUtils.isEmpty(sql_index)) {
            db.execSQL(sql_index);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MomentComment entity) {
        // The statement is reused across entities, so clearing first stops a field that is null
        // now from keeping the previous entity's value; every parameter left unbound is written as
        // SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // With a null id, parameter 1 stays NULL and SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String momentId = entity.getMomentId();
        if (momentId != null) {
            stmt.bindString(2, momentId);
        }

        Integer commentId = entity.getCommentId();
        if (commentId != null) {
            // The bind index is the Properties ordinal plus one, e.g. CommentId has ordinal 2 and
            // binds at 3; Integer values are widened to long here and read back with getInt.
            stmt.bindLong(3, commentId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }

        Integer replyId = entity.getReplyId();
        if (replyId != null) {
            stmt.bindLong(8, replyId);
        }

        String replyUserName = entity.getReplyUserName();
        if (replyUserName != null) {
            stmt.bindString(9, replyUserName);
        }

        String replyNickName = entity.getReplyNickName();
        if (replyNickName != null) {
            stmt.bindString(10, replyNickName);
        }

        String atUser = entity.getAtUser();
        if (atUser != null) {
            stmt.bindString(11, atUser);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }

        String momentUsername = entity.getMomentUsername();
        if (momentUsername != null) {
            stmt.bindString(13, momentUsername);
        }

        String replyContent = entity.getReplyContent();
        if (replyContent != null) {
            stmt.bindString(14, replyContent);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(15, timestamp);
        }

        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(16, clientId);
        }

        String momentAtUser = entity.getMomentAtUser();
        if (momentAtUser != null) {
            // Parameter 17 is the last column; a new column needs matching changes, in the same
            // position, in Properties, createTable, this method and both readEntity overloads.
            stmt.bindString(17, momentAtUser);
        }
    }

    @Override
    public final Long getKey(MomentComment entity) {
        // A null entity gives a null key instead of an exception, and so does an entity that has
        // not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public final MomentComment readEntity(Cursor cursor, int offset) {
        // The constructor arguments must follow the column order; each column is tested with
        // isNull first because the numeric getters would otherwise read NULL as 0 and turn an
        // unset value into a real one.
        MomentComment entity = new MomentComment( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // momentId
            cursor.isNull(2) ? null : cursor.getInt(2), // commentId
            cursor.isNull(3) ? null : cursor.getString(3), // userName
            cursor.isNull(4) ? null : cursor.getString(4), // nickName
            cursor.isNull(5) ? null : cursor.getString(5), // content
            cursor.isNull(6) ? null : cursor.getInt(6), // type
            cursor.isNull(7) ? null : cursor.getInt(7), // replyId
            cursor.isNull(8) ? null : cursor.getString(8), // replyUserName
            cursor.isNull(9) ? null : cursor.getString(9), // replyNickName
            cursor.isNull(10) ? null : cursor.getString(10), // atUser
            cursor.isNull(11) ? null : cursor.getInt(11), // status
            cursor.isNull(12) ? null : cursor.getString(12), // momentUsername
            cursor.isNull(13) ? null : cursor.getString(13), // replyContent
            cursor.isNull(14) ? null : cursor.getLong(14), // timestamp
            cursor.isNull(15) ? null : cursor.getString(15), // clientId
            cursor.isNull(16) ? null : cursor.getString(16) // momentAtUser
        );
        return entity;
    }

    @Override
    public final void readEntity(Cursor cursor, MomentComment entity, int offset) {
        // Overwrites every field of an existing entity, the id included, so no earlier value
        // survives a refresh from the row.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setMomentId(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setCommentId(cursor.isNull(2) ? null : cursor.getInt(2));
        entity.setUserName(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setNickName(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setContent(cursor.isNull(5) ? null : cursor.getString(5));
        entity.setType(cursor.isNull(6) ? null : cursor.getInt(6));
        entity.setReplyId(cursor.isNull(7) ? null : cursor.getInt(7));
        entity.setReplyUserName(cursor.isNull(8) ? null : cursor.getString(8));
        entity.setReplyNickName(cursor.isNull(9) ? null : cursor.getString(9));
        entity.setAtUser(cursor.isNull(10) ? null : cursor.getString(10));
        entity.setStatus(cursor.isNull(11) ? null : cursor.getInt(11));
        entity.setMomentUsername(cursor.isNull(12) ? null : cursor.getString(12));
        entity.setReplyContent(cursor.isNull(13) ? null : cursor.getString(13));
        entity.setTimestamp(cursor.isNull(14) ? null : cursor.getLong(14));
        entity.setClientId(cursor.isNull(15) ? null : cursor.getString(15));
        entity.setMomentAtUser(cursor.isNull(16) ? null : cursor.getString(16));
     }

    @Override
    protected final Long updateKeyAfterInsert(MomentComment entity, long rowId) {
        // Stores the rowid SQLite assigned; without this the entity keeps a null id and getKey
        // cannot identify its row for a later update or delete.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key is always column 0, _id, and a NULL there gives a null key.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type can be changed in place,
        // which the setter-based readEntity overload supports.
        return true;
    }
}
