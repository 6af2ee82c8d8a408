/*
 * Stores MsgCount entities in a seven-column SQLite table through greenDAO, with an autoincrement
 * _id key and a unique index on USER_NAME. createTable sets up the schema, and bindValues moves
 * entity fields into an insert or update statement. readKey and the two readEntity methods rebuild
 * keys or entities from cursor rows. updateKeyAfterInsert writes the generated row id back into
 * the entity so getKey can identify the row later. Every method relies on the same fixed column
 * order, from _id at 0 to STATUS at 6.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.MsgCount;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 *
 * DAO for table "MSG_COUNT".
 */
public class MsgCountDao extends AbstractDao {

    /**
     * Read by createTable both for the table and inside the index name.
     */
    public static String TABLENAME = "MSG_COUNT";

    /**
     * Properties of entity MsgCount.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column n and bind index n+1; for example, MsgCount (ordinal 5) is
         * read with getInt(5) and bound at index 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Category = new Property(1, String.class, "category", false, "CATEGORY");
        public final static Property UserName = new Property(2, Integer.class, "userName", false, "USER_NAME");
        public final static Property BeginMsgId = new Property(3, Integer.class, "beginMsgId", false, "BEGIN_MSG_ID");
        public final static Property EndMsgId = new Property(4, Integer.class, "endMsgId", false, "END_MSG_ID");
        public final static Property MsgCount = new Property(5, Integer.class, "msgCount", false, "MSG_COUNT");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
    }

    public MsgCountDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table and its index.
     * Both are always created with IF NOT EXISTS.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String tablename = TABLENAME;
        if (!TextUtils.isEmpty(tablename)) {
            TABLENAME = tablename;
        }
        // Column order must stay in step with the Properties ordinals and the cursor indices in
        // the read methods.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + tablename + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CATEGORY\" TEXT," + // 1: category
                "\"USER_NAME\" INTEGER," + // 2: userName
                "\"BEGIN_MSG_ID\" INTEGER," + // 3: beginMsgId
                "\"END_MSG_ID\" INTEGER," + // 4: endMsgId
                "\"MSG_COUNT\" INTEGER," + // 5: msgCount
                "\"STATUS\" INTEGER);"; // 6: status
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        // CREATE INDEX
        String indexSql = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_MSG_COUNT_USER_NAME_" + TABLENAME + " ON [" + TABLENAME + "] (\"USER_NAME\");";
        if (!TextUtils.isEmpty(indexSql)) {
            db.execSQL(indexSql);
        }
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key is read from column 0 (_id) no matter what the offset is; a NULL there gives a
        // null key.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    public final void readEntity(Cursor cursor, Object entity, int offset) {
        MsgCount entityTmp = (MsgCount) entity;
        entityTmp.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entityTmp.setCategory(cursor.isNull(1) ? null : cursor.getString(1));
        // Integer columns come back boxed, so a NULL stays null instead of becoming 0.
        entityTmp.setUserName(cursor.isNull(2) ? null : cursor.getInt(2));
        entityTmp.setBeginMsgId(cursor.isNull(3) ? null : cursor.getInt(3));
        entityTmp.setEndMsgId(cursor.isNull(4) ? null : cursor.getInt(4));
        entityTmp.setMsgCount(cursor.isNull(5) ? null : cursor.getInt(5));
        entityTmp.setStatus(cursor.isNull(6) ? null : cursor.getInt(6));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        MsgCount entityTmp = (MsgCount) entity;
        // Clearing the reused statement first makes each field left null bind as SQL NULL, not as
        // the previous entity's value.
        stmt.clearBindings();
        Long id = entityTmp.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String category = entityTmp.getCategory();
        if (category != null) {
            stmt.bindString(2, category);
        }
        Integer userName = entityTmp.getUserName();
        if (userName != null) {
            // The Integer is widened to long for bindLong and stored as an SQLite INTEGER.
            stmt.bindLong(3, userName);
        }
        Integer beginMsgId = entityTmp.getBeginMsgId();
        if (beginMsgId != null) {
            stmt.bindLong(4, beginMsgId);
        }
        Integer endMsgId = entityTmp.getEndMsgId();
        if (endMsgId != null) {
            stmt.bindLong(5, endMsgId);
        }
        Integer msgCount = entityTmp.getMsgCount();
        if (msgCount != null) {
            stmt.bindLong(6, msgCount);
        }
        Integer status = entityTmp.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
    }

    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        MsgCount entityTmp = (MsgCount) entity;
        // For example, rowId 12 is set as the entity id and returned as its key.
        entityTmp.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final Object getKey(Object entity) {
        MsgCount entityTmp = (MsgCount) entity;
        if (entityTmp != null) {
            return entityTmp.getId();
        } else {
            return null;
        }
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // The seven constructor arguments follow the column order 0 to 6; NULL columns become null
        // fields.
        Object obj = new MsgCount( //
                cursor.isNull(0) ? null : cursor.getLong(0), // _id
                cursor.isNull(1) ? null : cursor.getString(1), // category
                cursor.isNull(2) ? null : cursor.getInt(2), // userName
                cursor.isNull(3) ? null : cursor.getInt(3), // beginMsgId
                cursor.isNull(4) ? null : cursor.getInt(4), // endMsgId
                cursor.isNull(5) ? null : cursor.getInt(5), // msgCount
                cursor.isNull(6) ? null : cursor.getInt(6) // status
        );
        return obj;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update these entities in place by their key.
        return true;
    }
}
