/*
 * Maps SyncKeyInfo entities to rows of a SQLite table through greenDAO's AbstractDao. createTable
 * builds the table and its unique index, bindValues writes an entity into an insert or update
 * statement, and the readEntity and readKey methods turn cursor rows back into entities. Column
 * positions are shared by the Properties ordinals, the CREATE TABLE column order and the cursor
 * indexes, and they are shifted by one in the bind indexes, so all of these must change together.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.SyncKeyInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SyncKeyInfoDao extends AbstractDao<SyncKeyInfo, Long> {

    /**
     * Mutable static name used by createTable for the table and as the suffix of the index name,
     * so a different value yields a separately named index.
     */
    public static String TABLENAME = "SYNC_KEY_INFO";

    /**
     * Properties of entity SyncKeyInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in the table and its cursor index; only _id is
         * flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Integer.class, "userId", false, "USER_ID");
        public final static Property CmdId = new Property(2, Integer.class, "cmdId", false, "CMD_ID");
        public final static Property CurrKey = new Property(3, Integer.class, "currKey", false, "CURR_KEY");
        public final static Property MaxKey = new Property(4, Integer.class, "maxKey", false, "MAX_KEY");
    }


    public SyncKeyInfoDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        TABLENAME = (TextUtils.isEmpty(TABLENAME))?TABLENAME:TABLENAME ;
        // Both statements use IF NOT EXISTS, so calling this when the table or index already
        // exists leaves it untouched.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"CMD_ID\" INTEGER," + // 2: cmdId
                "\"CURR_KEY\" INTEGER," + // 3: currKey
                "\"MAX_KEY\" INTEGER);"; // 4: maxKey
        if (!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
        // Add Indexes
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_SYNC_KEY_INFO_USER_ID_CMD_ID_" + TABLENAME
                + " ON [" + TABLENAME + "] ("
                + "\"USER_ID\","
                + "\"CMD_ID\""
                + ");";
        // The unique index allows at most one row per (USER_ID, CMD_ID) pair, so inserting a
        // second row for the same pair fails with a constraint error; SQLite treats NULLs as
        // distinct, so rows with a null in either column are not limited.
        if (!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
    }

    @Override
    public final Long getKey(SyncKeyInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncKeyInfo entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values; a
        // null field is left unbound and is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so ordinal n binds at n + 1; for example, userId
            // (ordinal 1) binds at 2. A null id leaves _id NULL, and SQLite then assigns the next
            // AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }

        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        Integer cmdId = entity.getCmdId();
        if (cmdId != null) {
            stmt.bindLong(3, cmdId);
        }

        Integer currKey = entity.getCurrKey();
        if (currKey != null) {
            stmt.bindLong(4, currKey);
        }

        Integer maxKey = entity.getMaxKey();
        if (maxKey != null) {
            stmt.bindLong(5, maxKey);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(SyncKeyInfo entity, long rowId) {
        // Copies the rowid that SQLite assigned back into the entity, so later updates and deletes
        // can find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final SyncKeyInfo readEntity(Cursor cursor, int offset) {
        // isNull is checked before each read, so a NULL column becomes a null field instead of a
        // number.
        SyncKeyInfo entity = new SyncKeyInfo(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getInt(1), // userId
                cursor.isNull(2) ? null : cursor.getInt(2), // cmdId
                cursor.isNull(3) ? null : cursor.getInt(3), // currKey
                cursor.isNull(4) ? null : cursor.getInt(4) // maxKey
        );
        return entity;
    }

    @Override
    public final void readEntity(Cursor cursor, SyncKeyInfo entity, int offset) {
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setUserId(cursor.isNull(1) ? null : cursor.getInt(1));
        entity.setCmdId(cursor.isNull(2) ? null : cursor.getInt(2));
        entity.setCurrKey(cursor.isNull(3) ? null : cursor.getInt(3));
        entity.setMaxKey(cursor.isNull(4) ? null : cursor.getInt(4));
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows in place from changed entities.
        return true;
    }
}
