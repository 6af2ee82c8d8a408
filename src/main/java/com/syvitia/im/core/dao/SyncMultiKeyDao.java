/*
 * Maps SyncMultiKey entities to rows of a SQLite table through greenDAO's AbstractDao, following
 * the same pattern as the single-key table but with an extra text column, STR_KEY, between CMD_ID
 * and the two counters. createTable builds the table and a three-column unique index. bindValues
 * writes an entity into a statement, and the readEntity and readKey methods rebuild entities from
 * cursor rows. Because STR_KEY sits at position 3, the counters use ordinals 4 and 5, cursor
 * indexes 4 and 5, and bind indexes 5 and 6.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.SyncMultiKey;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SyncMultiKeyDao extends AbstractDao<SyncMultiKey, Long> {

    /**
     * Mutable static name used by createTable for the table and as the suffix of the index name.
     */
    public static String TABLENAME = "SYNC_MULTI_KEY";

    /**
     * Properties of entity SyncMultiKey.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Integer.class, "userId", false, "USER_ID");
        public final static Property CmdId = new Property(2, Integer.class, "cmdId", false, "CMD_ID");
        /**
         * STR_KEY is the only String-typed property; it is what lets one user and command pair own
         * several rows.
         */
        public final static Property StrKey = new Property(3, String.class, "strKey", false, "STR_KEY");
        public final static Property CurrKey = new Property(4, Integer.class, "currKey", false, "CURR_KEY");
        public final static Property MaxKey = new Property(5, Integer.class, "maxKey", false, "MAX_KEY");
    }


    public SyncMultiKeyDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        TABLENAME = (TextUtils.isEmpty(TABLENAME))?TABLENAME:TABLENAME ;
        // IF NOT EXISTS makes both statements no-ops on a database that already has this table or
        // index.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"CMD_ID\" INTEGER," + // 2: cmdId
                "\"STR_KEY\" TEXT," + // 3: strKey
                "\"CURR_KEY\" INTEGER," + // 4: currKey
                "\"MAX_KEY\" INTEGER);"; // 5: maxKey
        if (!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
        // Add Indexes
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_SYNC_MULTI_KEY_USER_ID_CMD_ID_STR_KEY_" + TABLENAME
                + " ON [" + TABLENAME + "] ("
                + "\"USER_ID\","
                + "\"CMD_ID\","
                + "\"STR_KEY\""
                + ");";
        // The unique index spans (USER_ID, CMD_ID, STR_KEY), so one pair can have many rows as
        // long as each has a different strKey. Inserting a second row with the same three values
        // fails with a constraint error. SQLite treats NULLs as distinct, so rows whose STR_KEY is
        // null are not limited by the index.
        if (!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
    }

    @Override
    public final Long getKey(SyncMultiKey entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncMultiKey entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values; each
        // null field stays unbound and is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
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

        String strKey = entity.getStrKey();
        if (strKey != null) {
            // Bind indexes are one-based: strKey has ordinal 3 and binds at 4, and it is bound as
            // text, unlike the other columns, which are bound as long.
            stmt.bindString(4, strKey);
        }

        Integer currKey = entity.getCurrKey();
        if (currKey != null) {
            // currKey and maxKey bind at 5 and 6 because of the STR_KEY column before them.
            stmt.bindLong(5, currKey);
        }

        Integer maxKey = entity.getMaxKey();
        if (maxKey != null) {
            stmt.bindLong(6, maxKey);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(SyncMultiKey entity, long rowId) {
        // Stores the rowid that SQLite generated in the entity so it can be updated or deleted by
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final SyncMultiKey readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, and each NULL column becomes a null field instead of a
        // number or an empty string.
        SyncMultiKey entity = new SyncMultiKey(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getInt(1), // userId
                cursor.isNull(2) ? null : cursor.getInt(2), // cmdId
                cursor.isNull(3) ? null : cursor.getString(3), // strKey
                cursor.isNull(4) ? null : cursor.getInt(4), // currKey
                cursor.isNull(5) ? null : cursor.getInt(5) // maxKey
        );
        return entity;
    }

    @Override
    public final void readEntity(Cursor cursor, SyncMultiKey entity, int offset) {
        // Fills an existing entity in place with the same column-to-field mapping as the
        // constructor form.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setUserId(cursor.isNull(1) ? null : cursor.getInt(1));
        entity.setCmdId(cursor.isNull(2) ? null : cursor.getInt(2));
        entity.setStrKey(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setCurrKey(cursor.isNull(4) ? null : cursor.getInt(4));
        entity.setMaxKey(cursor.isNull(5) ? null : cursor.getInt(5));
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
