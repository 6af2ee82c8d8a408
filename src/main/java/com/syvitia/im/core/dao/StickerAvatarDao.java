/*
 * Maps StickerAvatar objects onto the STICKER_AVATAR SQLite table through greenDAO's AbstractDao.
 * createTable builds the table; bindValues writes an entity into a prepared statement; readEntity
 * and readKey rebuild objects and keys from cursor rows. updateKeyAfterInsert copies the row id
 * SQLite assigns back into the entity, and getKey reads that id for later updates and deletes.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.StickerAvatar;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class StickerAvatarDao extends AbstractDao {

    /**
     * The field is not final, so reassigning it before createTable changes the table name placed
     * in the generated SQL.
     */
    public static String     TABLENAME   = "STICKER_AVATAR";

    public static class Properties {

        /**
         * Ordinals 0 and 1 follow the column order in createTableSql and the cursor indexes read
         * below; the true flag marks _id as the primary key.
         */
        public final static Property Id         = new Property(0, Long.class, "id", true, "_id");
        public final static Property AvatarPath = new Property(1, String.class, "avatarPath", false, "AVATAR_PATH");
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String statementSql = null;
        if (!TextUtils.isEmpty(TABLENAME)) {
            TABLENAME = TABLENAME;
        }
        // Passes true whatever ifNotExists holds, so running this against a database that already
        // has the table keeps the table and its rows.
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
        builder.append("\"AVATAR_PATH\" TEXT");
        builder.append(");");
        return builder.toString();
    }

    public StickerAvatarDao(DaoConfig API, ContactDaoSession daoSession) {
        super(API, daoSession);
    }

    /**
     * Stores the new row id in the entity so later updates and deletes by key find this row; the
     * first insert into a new table gets id 1.
     */
    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        ((StickerAvatar) entity).setId(rowId);
        return rowId;
    }

    @Override
    public final Object getKey(Object entity) {
        StickerAvatar stickerAvatar = (StickerAvatar) entity;
        return stickerAvatar != null ? stickerAvatar.getId() : null;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        StickerAvatar stickerAvatar = (StickerAvatar) entity;
        // Clearing first keeps values bound for an earlier entity off this statement; a null field
        // stays unbound and is written as NULL, and a NULL _id lets SQLite choose the next id.
        stmt.clearBindings();
        Long id = stickerAvatar.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String path = stickerAvatar.getAvatarPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
    }

    /**
     * Columns are read at fixed positions 0 and 1, so the cursor must list _id and then
     * AVATAR_PATH.
     */
    @Override
    public final void readEntity(Cursor cursor, Object entity, int offset) {
        StickerAvatar stickerAvatar = (StickerAvatar) entity;
        stickerAvatar.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        stickerAvatar.setAvatarPath(cursor.isNull(1) ? null : cursor.getString(1));
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        return new StickerAvatar(cursor.isNull(0) ? null : cursor.getLong(0), cursor.isNull(1) ? null : cursor.getString(1));
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
