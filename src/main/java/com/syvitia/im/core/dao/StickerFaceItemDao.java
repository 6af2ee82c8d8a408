/*
 * Maps StickerFaceItem rows (a face id, an item string, a config string and a lock flag) onto the
 * STICKER_FACE_ITEM table through greenDAO's AbstractDao. Entities pass through bindValues on the
 * way in and readEntity on the way out, and the row id from an insert becomes their key.
 * executeSql lets callers run arbitrary SQL on the table in a transaction. Afterwards it empties
 * the DAO's identity caches, because statements that bypass the DAO would otherwise leave cached
 * objects out of step with the rows.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.StickerFaceItem;
import com.syvitia.util.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.concurrent.Callable;

public class StickerFaceItemDao extends AbstractDao {

    public static String     TABLENAME   = "STICKER_FACE_ITEM";

    public static class Properties {

        /**
         * Property ordinals equal the cursor indexes used in readEntity; the statement parameter
         * in bindValues is the ordinal plus one, so Config (3) binds at 4.
         */
        public final static Property Id          = new Property(0, Long.class, "id", true, "_id");
        public final static Property FaceId      = new Property(1, Long.class, "faceId", false, "FACE_ID");
        public final static Property FaceItem    = new Property(2, String.class, "faceItem", false, "FACE_ITEM");
        public final static Property Config      = new Property(3, String.class, "config", false, "CONFIG");
        /**
         * The lock flag is an Integer stored in an INTEGER column; bindValues writes it with
         * bindLong and readEntity reads it with getInt, so any stored value, not only 0 or 1,
         * comes back unchanged.
         */
        public final static Property IsLock      = new Property(4, Integer.class, "isLock", false, "IS_LOCK");

    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String statementSql = null;
        if (!TextUtils.isEmpty(TABLENAME)) {
            TABLENAME = TABLENAME;
        }
        // IF NOT EXISTS is always used, so repeated calls leave an existing table and its data in
        // place.
        statementSql = createTableSql(true, TABLENAME);
        if (!TextUtils.isEmpty(statementSql)) {
            db.execSQL(statementSql);
        }
    }

    // The statement always carries IF NOT EXISTS; the flag is not consulted.
    public static String createTableSql(boolean ifNotExists, String table) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append("IF NOT EXISTS ");
        builder.append("\"").append(table).append("\" (");
        builder.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        // FACE_ID carries no UNIQUE constraint, so many item rows may share one face id, for
        // example three items with FACE_ID 7.
        builder.append("\"FACE_ID\" INTEGER,");
        // Each FACE_ITEM text may appear once; a second insert with the same non-null text fails
        // with a constraint error.
        builder.append("\"FACE_ITEM\" TEXT UNIQUE ,");
        builder.append("\"CONFIG\" TEXT,");
        builder.append("\"IS_LOCK\" INTEGER");
        builder.append(");");
        return builder.toString();
    }

    /**
     * Runs raw SQL through the session's callInTx and returns 0 whether the statement succeeds or throws; a
     * failure is only logged.
     */
    public final int executeSql(final String sql) {
        int retHandler;
        try {
            // callInTx runs the Callable inside a database transaction, so a statement that throws
            // rolls back its changes before the exception reaches the catch below.
            retHandler = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    getDatabase().execSQL(sql);
                    return 0;
                }
            }).intValue();
        } catch (Exception e) {
            retHandler = 0;
            AppLogger.log(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "'  ; e.getMessage = " + e.getMessage());
        }
        // Both caches are cleared whether or not the SQL succeeded, so the next load builds
        // entities from the current rows rather than from objects held before the raw statement
        // ran.
        if (this.identityScope != null) {
            this.identityScope.clear();
        }
        if (this.identityScopeLong != null) {
            this.identityScopeLong.clear();
        }
        return retHandler;
    }

 
    public StickerFaceItemDao(DaoConfig API, ContactDaoSession daoSession) {
        super(API, daoSession);
    }

    /**
     * Writes the SQLite row id into the entity as its id and returns it as the key greenDAO
     * records for this object.
     */
    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        ((StickerFaceItem) entity).setId(rowId);
        return rowId;
    }

 
    @Override
    public final Object getKey(Object entity) {
        StickerFaceItem stickerFaceItem = (StickerFaceItem) entity;
        return stickerFaceItem != null ? stickerFaceItem.getId() : null;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        StickerFaceItem stickerFaceItem = (StickerFaceItem) entity;
        // Bindings from the previous entity are cleared first; a null field is then left unbound,
        // so its column receives NULL.
        stmt.clearBindings();
        Long id = stickerFaceItem.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long faceId = stickerFaceItem.getFaceId();
        if (faceId != null) {
            stmt.bindLong(2, faceId);
        }

        String faceItem = stickerFaceItem.getFaceItem();
        if (faceItem != null) {
            stmt.bindString(3, faceItem);
        }

        String config = stickerFaceItem.getConfig();
        if (config != null) {
            stmt.bindString(4, config);
        }

        Integer isLock = stickerFaceItem.getIsLock();
        if (isLock != null) {
            stmt.bindLong(5, isLock);
        }
    }

    /**
     * Reads columns 0 to 4 in the Properties order and replaces each field, with NULL columns
     * becoming null fields.
     */
    @Override
    public final void readEntity(Cursor cursor, Object entity, int offset) {
        StickerFaceItem stickerFaceItem = (StickerFaceItem) entity;
        stickerFaceItem.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        stickerFaceItem.setFaceId(cursor.isNull(1) ? null : cursor.getLong(1));
        stickerFaceItem.setFaceItem(cursor.isNull(2) ? null : cursor.getString(2));
        stickerFaceItem.setConfig(cursor.isNull(3) ? null : cursor.getString(3));
        stickerFaceItem.setIsLock(cursor.isNull(4) ? null : cursor.getInt(4));
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        return new StickerFaceItem(
                cursor.isNull(0) ? null : cursor.getLong(0),
                cursor.isNull(1) ? null : cursor.getLong(1),
                cursor.isNull(2) ? null : cursor.getString(2),
                cursor.isNull(3) ? null : cursor.getString(3),
                cursor.isNull(4) ? null : cursor.getInt(4));
    }

    /**
     * Only the _id column at index 0 is read; a NULL there yields a null key.
     */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
