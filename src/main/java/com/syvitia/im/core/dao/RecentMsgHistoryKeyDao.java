/*
 * Maps RecentMsgHistoryKey entities to a four-column SQLite table for greenDAO's AbstractDao.
 * createTable runs the statement returned by buildCreateTableSql, which can also produce the same
 * layout under another table name. bindValues writes an entity into a statement, while readKey and
 * the two readEntity methods read a cursor row back. The order of Properties, the CREATE TABLE
 * text, the bind positions and the cursor indexes must stay in step.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.RecentMsgHistoryKey;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class RecentMsgHistoryKeyDao extends AbstractDao {

    /**
     * Static and non-final; createTable builds the table under whatever value it holds at call
     * time.
     */
    public static String TABLENAME = "RECENT_MSG_HISTORY_KEY";

    /**
     * Properties of entity RecentMsgHistoryKey.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are cursor column indexes, and binding uses ordinal plus one. For example,
         * I_BEGIN_SEQ has ordinal 3, is read from column 3 and is bound at position 4.
         */
        public final static Property PrimaryKey = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property IUid = new Property(2, Long.class, "iUid", false, "I_UID");
        public final static Property IBeginSeq = new Property(3, Long.class, "iBeginSeq", false, "I_BEGIN_SEQ");
    }


    public RecentMsgHistoryKeyDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String tableName = TABLENAME;
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = buildCreateTableSql(true, TABLENAME);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * Builds the statement for any table name, quoted as an identifier, and always includes IF NOT
     * EXISTS, so running it on an existing table changes nothing. No unique or secondary index is
     * created, so several rows may share a user name and uid.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        return "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"USER_NAME\" TEXT,"
                + "\"I_UID\" INTEGER,"
                + "\"I_BEGIN_SEQ\" INTEGER" + ");";
    }


    /**
     * Copies the id that AUTOINCREMENT assigned into the entity, so later updates and deletes
     * target this row and the identity cache is keyed by it.
     */
    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        ((RecentMsgHistoryKey) entity).setId(rowId);
        return rowId;
    }

    @Override
    public final Object getKey(Object o) {
        RecentMsgHistoryKey entity = (RecentMsgHistoryKey) o;
        return entity != null ? entity.getId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        RecentMsgHistoryKey entity = (RecentMsgHistoryKey) o;
        // Clearing first keeps a reused statement from carrying over an earlier entity's value
        // where this entity's field is null; such parameters stay unbound and are written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }

        Long iUid = entity.getIUid();
        if (iUid != null) {
            stmt.bindLong(3, iUid);
        }

        Long iBeginSeq = entity.getIBeginSeq();
        if (iBeginSeq != null) {
            stmt.bindLong(4, iBeginSeq);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key is read from column 0, the _id column.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as a null Long rather than the 0 that getLong would
        // return.
        RecentMsgHistoryKey entity = new RecentMsgHistoryKey( //
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getString(1), // userName
                cursor.isNull(2) ? null : cursor.getLong(2), // iUid
                cursor.isNull(3) ? null : cursor.getLong(3) // iBeginSeq

        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void readEntity(Cursor cursor, Object o, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructor
        // form above.
        RecentMsgHistoryKey entity = (RecentMsgHistoryKey) o;
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setUserName(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setIUid(cursor.isNull(2) ? null : cursor.getLong(2));
        entity.setIBeginSeq(cursor.isNull(3) ? null : cursor.getLong(3));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
