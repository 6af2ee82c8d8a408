/*
 * Stores comment drafts in an 8-column SQLite table through greenDAO's AbstractDao. createTable
 * builds the table and an index on MOMENTID. bindValues writes a MomentCommentDraft into a
 * statement, and readEntity, readKey and updateKeyAfterInsert carry rows and generated ids back
 * into draft objects. Every method relies on one column order: a Properties ordinal is the cursor
 * index and one less than the bind index. Column names here are run together (MOMENTID,
 * COMMENTID), unlike the MOMENT_ID and COMMENT_ID of the comment table, so queries on this table
 * need this class's Properties.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.MomentCommentDraft;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MomentCommentDraftDao extends AbstractDao<MomentCommentDraft, Long> {

    /**
     * Mutable and shared by all callers; createTable builds the table and index names from
     * whatever value it holds when called.
     */
    public static String TABLENAME = "MOMENT_COMMENT_DRAFT";

    /**
     * Properties of entity MomentCommentDraft.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        public final static Property Id= new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 is cursor index 1 and bind index 2; the same offset holds for every property
         * below.
         */
        public final static Property MomentId = new Property(1, String.class, "momentid", false, "MOMENTID");
        public final static Property Flag = new Property(2, Integer.class, "flag", false, "FLAG");
        public final static Property CommentId = new Property(3, Integer.class, "commentid", false, "COMMENTID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Timestamp = new Property(5, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property AtUserName = new Property(6, String.class, "atUserName", false, "AT_USER_NAME");
        public final static Property AtNickName = new Property(7, String.class, "atNickName", false, "AT_NICK_NAME");
    }

    public MomentCommentDraftDao(DaoConfig config, MomentDaoSession daoSession) {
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
        // The quoted _id column with AUTOINCREMENT gives each inserted draft a new key that is
        // never reused.
        sql.append("CREATE TABLE ").append(constraint).append("\"").append(TABLENAME).append("\" (");
        sql.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"); // 0: id
        sql.append("\"MOMENTID\" TEXT,"); // 1: momentid
        sql.append("\"FLAG\" INTEGER,"); // 2: flag
        sql.append("\"COMMENTID\" INTEGER,"); // 3: commentid
        sql.append("\"CONTENT\" TEXT,"); // 4: content
        sql.append("\"TIMESTAMP\" INTEGER,"); // 5: timestamp
        sql.append("\"AT_USER_NAME\" TEXT,"); // 6: atUserName
        sql.append("\"AT_NICK_NAME\" TEXT);"); // 7: atNickName
        String sql_createtb = sql.toString();
        if (!TextUtils.isEmpty(sql_createtb)) {
            db.execSQL(sql_createtb);
        }

        StringBuilder indexSQL = new StringBuilder();
        // With the default name the index is
        // IDX_MOMENT_COMMENT_DRAFT_MOMENTID_MOMENT_COMMENT_DRAFT; IF NOT EXISTS lets the method
        // run again on an existing database without error.
        indexSQL.append("CREATE INDEX ").append(constraint).append("IDX_MOMENT_COMMENT_DRAFT_MOMENTID_").append(TABLENAME);
        indexSQL.append(" ON [").append(TABLENAME).append("]").append(" (\"MOMENTID\");");
        String sql_index = indexSQL.toString();
        if (!TextUtils.isEmpty(sql_index)) {
            db.execSQL(sql_index);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MomentCommentDraft entity) {
        // Clearing drops values left from the previous draft bound to this reused statement, so
        // each null field below ends up as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves the key to SQLite, which assigns one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String momentid = entity.getMomentid();
        if (momentid != null) {
            stmt.bindString(2, momentid);
        }

        Integer flag = entity.getFlag();
        if (flag != null) {
            // The Integer flag is bound as a long and read back with getInt, so values must fit in
            // an int.
            stmt.bindLong(3, flag);
        }

        Integer commentid = entity.getCommentid();
        if (commentid != null) {
            stmt.bindLong(4, commentid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(6, timestamp);
        }

        String atUserName = entity.getAtUserName();
        if (atUserName != null) {
            stmt.bindString(7, atUserName);
        }

        String atNickName = entity.getAtNickName();
        if (atNickName != null) {
            // Parameter 8 is the last column; adding a column means extending createTable,
            // Properties and both readEntity overloads in the same order.
            stmt.bindString(8, atNickName);
        }
    }

    @Override
    public final Long getKey(MomentCommentDraft entity) {
        // Gives null both for a null entity and for a draft not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public final MomentCommentDraft readEntity(Cursor cursor, int offset) {
        // The arguments follow the column order 0 to 7; isNull guards keep NULL columns null
        // instead of reading them as 0 or an empty value.
        MomentCommentDraft entity = new MomentCommentDraft( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // momentid
            cursor.isNull(2) ? null : cursor.getInt(2), // flag
            cursor.isNull(3) ? null : cursor.getInt(3), // commentid
            cursor.isNull(4) ? null : cursor.getString(4), // content
            cursor.isNull(5) ? null : cursor.getLong(5), // timestamp
            cursor.isNull(6) ? null : cursor.getString(6), // atUserName
            cursor.isNull(7) ? null : cursor.getString(7) // atNickName
        );
        return entity;
    }

    @Override
    public final void readEntity(Cursor cursor, MomentCommentDraft entity, int offset) {
        // Refreshes all eight fields of the given draft, the id included, from the current cursor
        // row.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setMomentid(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setFlag(cursor.isNull(2) ? null : cursor.getInt(2));
        entity.setCommentid(cursor.isNull(3) ? null : cursor.getInt(3));
        entity.setContent(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setTimestamp(cursor.isNull(5) ? null : cursor.getLong(5));
        entity.setAtUserName(cursor.isNull(6) ? null : cursor.getString(6));
        entity.setAtNickName(cursor.isNull(7) ? null : cursor.getString(7));
     }

    @Override
    protected final Long updateKeyAfterInsert(MomentCommentDraft entity, long rowId) {
        // Writes the generated rowid back so the draft can be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key comes from column 0, _id.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows AbstractDao to change draft objects in place through the setter-based readEntity
        // overload.
        return true;
    }
}
