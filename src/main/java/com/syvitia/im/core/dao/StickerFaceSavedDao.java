/*
 * Maps StickerFaceSaved objects onto the STICKER_FACE_SAVED table, using the FACE_PATH text rather
 * than a row id as the entity key. createTable builds the table plus an index on ADD_TIME.
 * bindValues and readEntity convert between entity fields and columns, storing the Boolean flag as
 * 1 or 0. executeSql runs raw SQL in a transaction and then clears the identity caches so later
 * loads read from the database.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.StickerFaceSaved;
import com.syvitia.util.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.concurrent.Callable;

public class StickerFaceSavedDao extends AbstractDao {

    public static String     TABLENAME   = "STICKER_FACE_SAVED";

    public static class Properties {

        /**
         * The _id property is not the primary key here: it maps to an ordinary INTEGER column
         * named _ID and is never filled from the insert row id.
         */
        public final static Property Id          = new Property(0, Long.class, "_id", false, "_ID");
        /**
         * The true flag makes FacePath the primary key, matching the TEXT PRIMARY KEY column and
         * the key returned by getKey and readKey.
         */
        public final static Property FacePath    = new Property(1, String.class, "facePath", true, "FACE_PATH");
        public final static Property IsAddToSticker = new Property(2, Boolean.class, "isAddToSticker", false, "IS_ADD_TO_STICKER");
        public final static Property AddTime     = new Property(3, Long.class, "addTime", false, "ADD_TIME");
        public final static Property SingleFramePath   = new Property(4, String.class, "singleFramePath", false, "SINGLE_FRAME_PATH");
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String statementSql = null;
        String sql = null;
        if (!TextUtils.isEmpty(TABLENAME)) {
            TABLENAME = TABLENAME;
        }
        statementSql = createTableSql(true, TABLENAME);
        if (!TextUtils.isEmpty(statementSql)) {
            db.execSQL(statementSql);
        }
        // The index name ends with the table name; for the default it reads
        // IDX_STICKER_FACE_SAVED_ADD_TIME_STICKER_FACE_SAVED. This lets each differently named
        // table get its own index on ADD_TIME.
        sql = "CREATE INDEX IF NOT EXISTS IDX_STICKER_FACE_SAVED_ADD_TIME_"+TABLENAME+" ON [" + TABLENAME + "] (\"ADD_TIME\");";
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    // The statement always carries IF NOT EXISTS; the flag is not consulted.
    public static String createTableSql(boolean ifNotExists, String table) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append("IF NOT EXISTS ");
        builder.append("\"").append(table).append("\" (");
        builder.append("\"_ID\" INTEGER,");
        // As a NOT NULL primary key, FACE_PATH must be set; an entity whose path is null leaves
        // parameter 2 unbound, so its insert fails on the NOT NULL constraint.
        builder.append("\"FACE_PATH\" TEXT PRIMARY KEY NOT NULL ,");
        builder.append("\"IS_ADD_TO_STICKER\" INTEGER,");
        builder.append("\"ADD_TIME\" INTEGER,");
        builder.append("\"SINGLE_FRAME_PATH\" TEXT");
        builder.append(");");
        return builder.toString();
    }

    /**
     * Returns 0 whether the SQL succeeds or throws through the session's callInTx; a failure is only logged.
     */
    public final int executeSql(final String sql) {
        int retHandler;
        try {
            // The Callable runs inside callInTx's transaction, so a failing statement is rolled
            // back before the catch logs it.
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
        // Cached entities are dropped even after a failure, so no object loaded before the raw SQL
        // is served from the cache afterwards.
        if (this.identityScope != null) {
            this.identityScope.clear();
        }
        if (this.identityScopeLong != null) {
            this.identityScopeLong.clear();
        }
        return retHandler;
    }

    public StickerFaceSavedDao(DaoConfig API, ContactDaoSession daoSession) {
        super(API, daoSession);
    }

    /**
     * The row id is ignored; the key is the entity's own face path, because FACE_PATH, not a row
     * id, identifies the row.
     */
    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        return ((StickerFaceSaved) entity).getFacePath();
    }

    @Override
    public final Object getKey(Object entity) {
        StickerFaceSaved stickerFaceSaved = (StickerFaceSaved) entity;
        return stickerFaceSaved != null ? stickerFaceSaved.getFacePath() : null;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        StickerFaceSaved stickerFaceSaved = (StickerFaceSaved) entity;
        stmt.clearBindings();
        Long _id = stickerFaceSaved.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String facePath = stickerFaceSaved.getFacePath();
        if (facePath != null) {
            stmt.bindString(2, facePath);
        }

        // The Boolean is stored as 1 for true and 0 for false; a null flag leaves parameter 3
        // unbound and stores NULL.
        Boolean isAddToSticker = stickerFaceSaved.getIsAddToSticker();
        if (isAddToSticker != null) {
            stmt.bindLong(3, isAddToSticker ? 1 : 0);
        }

        Long addTime = stickerFaceSaved.getAddTime();
        if (addTime != null) {
            stmt.bindLong(4, addTime);
        }

        String singleFramePath = stickerFaceSaved.getSingleFramePath();
        if (singleFramePath != null) {
            stmt.bindString(5, singleFramePath);
        }
    }

    @Override
    public final void readEntity(Cursor cursor, Object entity, int offset) {
        StickerFaceSaved stickerFaceSaved = (StickerFaceSaved) entity;
        stickerFaceSaved.set_id(cursor.isNull(0) ? null : cursor.getLong(0));
        stickerFaceSaved.setFacePath(cursor.isNull(1) ? null : cursor.getString(1));
        // Any nonzero stored value reads as true; for example, 1 and 2 both become true, 0 becomes
        // false and NULL stays null.
        stickerFaceSaved.setIsAddToSticker(cursor.isNull(2) ? null : cursor.getShort(2) != 0);
        stickerFaceSaved.setAddTime(cursor.isNull(3) ? null : cursor.getLong(3));
        stickerFaceSaved.setSingleFramePath(cursor.isNull(4) ? null : cursor.getString(4));
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        return new StickerFaceSaved(
                cursor.isNull(0) ? null : cursor.getLong(0),
                cursor.isNull(1) ? null : cursor.getString(1),
                cursor.isNull(2) ? null : cursor.getShort(2) != 0,
                cursor.isNull(3) ? null : cursor.getLong(3),
                cursor.isNull(4) ? null : cursor.getString(4));
    }

    /**
     * The key comes from column 1, FACE_PATH, to match the path returned by getKey, not from the
     * _ID column at index 0.
     */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(1) ? null : cursor.getString(1);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
