/*
 * Maps StickerFace objects, each holding a face id, two icon strings and a name, onto the
 * STICKER_FACE table through greenDAO's AbstractDao. The statement parameter for each property is
 * its ordinal plus one, and the cursor index equals the ordinal, so columns 0 to 4 follow the
 * Properties order. The row id from an insert becomes the entity key and is read back by getKey
 * and readKey.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.StickerFace;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class StickerFaceDao extends AbstractDao {

    public static String     TABLENAME   = "STICKER_FACE";

    public static class Properties {

        /**
         * Only Id is flagged as the primary key; FaceId is an ordinary nullable Long column whose
         * uniqueness comes from the table definition.
         */
        public final static Property Id          = new Property(0, Long.class, "id", true, "_id");
        public final static Property FaceId      = new Property(1, Long.class, "faceId", false, "FACE_ID");
        public final static Property IconChosen  = new Property(2, String.class, "iconChosen", false, "ICON_CHOSEN");
        public final static Property IconUnChosen = new Property(3, String.class, "iconUnChosen", false, "ICON_UN_CHOSEN");
        public final static Property FaceName    = new Property(4, String.class, "faceName", false, "FACE_NAME");
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String statementSql = null;
        if (!TextUtils.isEmpty(TABLENAME)) {
            TABLENAME = TABLENAME;
        }
        // The true argument makes the CREATE statement a no-op when the table already exists, so
        // this can run on every database open.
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
        // UNIQUE makes a second row with an already stored non-null FACE_ID fail with a constraint
        // error, while SQLite still accepts several rows whose FACE_ID is NULL.
        builder.append("\"FACE_ID\" INTEGER UNIQUE ,");
        builder.append("\"ICON_CHOSEN\" TEXT,");
        builder.append("\"ICON_UN_CHOSEN\" TEXT,");
        builder.append("\"FACE_NAME\" TEXT");
        builder.append(");");
        return builder.toString();
    }

    public StickerFaceDao(DaoConfig API, ContactDaoSession daoSession) {
        super(API, daoSession);
    }

    /**
     * The SQLite row id becomes the entity's id; for example, with ids 1 to 3 already used, the
     * next insert sets id 4.
     */
    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        ((StickerFace) entity).setId(rowId);
        return rowId;
    }

    @Override
    public final Object getKey(Object entity) {
        StickerFace stickerFace = (StickerFace) entity;
        return stickerFace != null ? stickerFace.getId() : null;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        StickerFace stickerFace = (StickerFace) entity;
        // Statements are reused across entities, so bindings are cleared before use. Each null
        // getter result leaves its parameter unbound and stored as NULL; for example, an unnamed
        // face stores NULL in FACE_NAME.
        stmt.clearBindings();
        Long id = stickerFace.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long faceId = stickerFace.getFaceId();
        if (faceId != null) {
            stmt.bindLong(2, faceId);
        }

        String iconChosen = stickerFace.getIconChosen();
        if (iconChosen != null) {
            stmt.bindString(3, iconChosen);
        }

        String iconUnChosen = stickerFace.getIconUnChosen();
        if (iconUnChosen != null) {
            stmt.bindString(4, iconUnChosen);
        }

        String faceName = stickerFace.getFaceName();
        if (faceName != null) {
            stmt.bindString(5, faceName);
        }
    }

    /**
     * Overwrites every field of the existing object, turning a NULL column into a null field
     * rather than keeping the old value.
     */
    @Override
    public final void readEntity(Cursor cursor, Object entity, int offset) {
        StickerFace stickerFace = (StickerFace) entity;
        stickerFace.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        stickerFace.setFaceId(cursor.isNull(1) ? null : cursor.getLong(1));
        stickerFace.setIconChosen(cursor.isNull(2) ? null : cursor.getString(2));
        stickerFace.setIconUnChosen(cursor.isNull(3) ? null : cursor.getString(3));
        stickerFace.setFaceName(cursor.isNull(4) ? null : cursor.getString(4));
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        return new StickerFace(
                cursor.isNull(0) ? null : cursor.getLong(0),
                cursor.isNull(1) ? null : cursor.getLong(1),
                cursor.isNull(2) ? null : cursor.getString(2),
                cursor.isNull(3) ? null : cursor.getString(3),
                cursor.isNull(4) ? null : cursor.getString(4));
    }

    /**
     * The key is the _id column at cursor index 0, which is null only when that column holds NULL.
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
