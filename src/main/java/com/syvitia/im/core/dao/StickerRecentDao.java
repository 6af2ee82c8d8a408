/*
 * Maps StickerRecent objects to rows of a SQLite table through greenDAO's AbstractDao. Properties,
 * the DDL from getCreateTableSql, both readEntity methods and bindValues all use the same ten
 * columns in one fixed order. A column's Properties ordinal is its cursor index in readEntity and
 * one less than its bind index in bindValues. Changing a column therefore means changing all four
 * places together. On insert, bindValues fills the statement and updateKeyAfterInsert copies the
 * new row id back onto the entity.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.StickerRecent;

import de.greenrobot.dao.internal.DaoConfig;

/**
 表情表DAO
 */
public class StickerRecentDao extends de.greenrobot.dao.AbstractDao {

    /**
     * Name of the table that createTable creates; it is public and not final, so assigning it
     * elsewhere changes the table createTable targets.
     */
    public static String TABLENAME = "STICKER_RECENT";

    /**
     * Each Property gives the column ordinal, the Java type, the property name, whether it is the
     * primary key and the SQL column name; only Id is flagged as key.
     */
    public static class Properties {
        public static final de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public static final de.greenrobot.dao.Property EmojiType = new de.greenrobot.dao.Property(1, Integer.class, "emojiType", false, "EMOJI_TYPE");
        public static final de.greenrobot.dao.Property EmojiName = new de.greenrobot.dao.Property(2, String.class, "emojiName", false, "EMOJI_NAME");
        public static final de.greenrobot.dao.Property EmojiResId = new de.greenrobot.dao.Property(3, Integer.class, "emojiResId", false, "EMOJI_RES_ID");
        public static final de.greenrobot.dao.Property EmojiPath = new de.greenrobot.dao.Property(4, String.class, "emojiPath", false, "EMOJI_PATH");
        public static final de.greenrobot.dao.Property EmojiThumbPath = new de.greenrobot.dao.Property(5, String.class, "emojiThumbPath", false, "EMOJI_THUMB_PATH");
        public static final de.greenrobot.dao.Property EmojiUrl = new de.greenrobot.dao.Property(6, String.class, "emojiUrl", false, "EMOJI_URL");
        public static final de.greenrobot.dao.Property EmojiMd5 = new de.greenrobot.dao.Property(7, String.class, "emojiMd5", false, "EMOJI_MD5");
        /**
         * Declared Boolean but stored as an INTEGER column holding 0 or 1, as bindValues and
         * readEntity convert it.
         */
        public static final de.greenrobot.dao.Property IsGif = new de.greenrobot.dao.Property(8, Boolean.class, "isGif", false, "IS_GIF");
        public static final de.greenrobot.dao.Property StickerId = new de.greenrobot.dao.Property(9, Long.class, "stickerId", false, "STICKER_ID");
    }


    public StickerRecentDao(DaoConfig stickerGroupConfig, ContactDaoSession daoSession) {
        super(stickerGroupConfig, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        if(!TextUtils.isEmpty(StickerRecentDao.TABLENAME)){
            TABLENAME=StickerRecentDao.TABLENAME;
        }
        // The generated SQL always contains IF NOT EXISTS, so running this against a database that
        // already has the table leaves the table and its rows as they are.
        String sql=StickerRecentDao.getCreateTableSql(true,TABLENAME);
        if(!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * Quotes the table name and lists the columns in Properties order; for "STICKER_RECENT" the
     * result starts with CREATE TABLE IF NOT EXISTS "STICKER_RECENT" ("_id" INTEGER PRIMARY KEY
     * AUTOINCREMENT.
     */
    public static String getCreateTableSql(boolean ifNotExists,String tableName){
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE TABLE ");
        sqlBuilder.append("IF NOT EXISTS ");

        sqlBuilder.append("\"").append(tableName).append("\" (");
        // Because _id is an INTEGER PRIMARY KEY, it is the SQLite rowid: an insert that leaves it
        // NULL gets the next id assigned by SQLite.
        sqlBuilder.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");// 0: id
        sqlBuilder.append("\"EMOJI_TYPE\" INTEGER,");// 1: emojiType
        sqlBuilder.append("\"EMOJI_NAME\" TEXT,");// 2: emojiName
        sqlBuilder.append("\"EMOJI_RES_ID\" INTEGER,");// 3: emojiResId
        sqlBuilder.append("\"EMOJI_PATH\" TEXT,");// 4: emojiPath
        sqlBuilder.append("\"EMOJI_THUMB_PATH\" TEXT,");// 5: emojiThumbPath
        sqlBuilder.append("\"EMOJI_URL\" TEXT,");// 6: emojiUrl
        sqlBuilder.append("\"EMOJI_MD5\" TEXT,");// 7: emojiMd5
        sqlBuilder.append("\"IS_GIF\" INTEGER,");// 8: isGif
        sqlBuilder.append("\"STICKER_ID\" INTEGER);");// 9: stickerId
        return sqlBuilder.toString();
    }

    @Override
    public final Object getKey(Object entity) {
        StickerRecent ownId = (StickerRecent)entity;
        return ownId != null ? ownId.getId() : null;
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key is the _id value in cursor column 0, or null when that column is NULL.
        return cursor.isNull(0) ? null: cursor.getLong(0);
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Builds a new entity from cursor columns 0 to 9 in the constructor's parameter order; a
        // NULL column becomes null, and column 8 becomes true for any nonzero value, so a stored 1
        // reads as true.
        return new StickerRecent(
                cursor.isNull(0) ? null:cursor.getLong(0),
                cursor.isNull(1) ? null:cursor.getInt(1),
                cursor.isNull(2) ? null:cursor.getString(2),
                cursor.isNull(3) ? null:cursor.getInt(3),
                cursor.isNull(4) ? null:cursor.getString(4),
                cursor.isNull(5) ? null:cursor.getString(5),
                cursor.isNull(6) ? null:cursor.getString(6),
                cursor.isNull(7) ? null:cursor.getString(7),
                cursor.isNull(8) ? null:cursor.getShort(8) != 0,
                cursor.isNull(9) ? null:cursor.getLong(9)
        );
    }

    @Override
    public final void readEntity(Cursor cursor, Object entity, int offset) {
        // Overwrites every field of an existing entity, including setting a field to null when its
        // column is NULL.
        StickerRecent ownCid = (StickerRecent)entity;
        ownCid.setId(cursor.isNull(0) ? null:cursor.getLong(0));
        ownCid.setEmojiType(cursor.isNull(1) ? null:cursor.getInt(1));
        ownCid.setEmojiName(cursor.isNull(2) ? null:cursor.getString(2));
        ownCid.setEmojiResId(cursor.isNull(3) ? null:cursor.getInt(3));
        ownCid.setEmojiPath(cursor.isNull(4) ? null:cursor.getString(4));
        ownCid.setEmojiThumbPath(cursor.isNull(5) ? null:cursor.getString(5));
        ownCid.setEmojiUrl(cursor.isNull(6) ? null:cursor.getString(6));
        ownCid.setEmojiMd5(cursor.isNull(7) ? null:cursor.getString(7));
        ownCid.setIsGif(cursor.isNull(8) ? null:cursor.getShort(8) != 0);
        ownCid.setStickerId(cursor.isNull(9) ? null:cursor.getLong(9));
    }

    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        StickerRecent ownCid = (StickerRecent) entity;
        // rowId is the value SQLite assigned to _id, so an insert that returns 7 leaves the entity
        // with id 7 and 7 as its key.
        ownCid.setId(rowId);
        return Long.valueOf(rowId);
    }

    /**
     * Binds the entity's values to the statement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        StickerRecent ownCid = (StickerRecent)entity;
        // Resets every parameter to NULL first, so an unset field is written as NULL rather than a
        // value left from the previous entity bound to this reused statement.
        stmt.clearBindings();

        // getId has no default, so a new entity leaves parameter 1 NULL and SQLite assigns the id.
        Long id=ownCid.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // getEmojiType returns 0 when unset, so this check always passes and a missing type is
        // stored as 0, not NULL; the same holds for emojiResId, isGif and stickerId below.
        Integer emojiType = ownCid.getEmojiType();
        if (emojiType != null) {
            stmt.bindLong(2, emojiType);
        }

        String emojiName = ownCid.getEmojiName();
        if (emojiName != null) {
            stmt.bindString(3, emojiName);
        }


        Integer emojiResId = ownCid.getEmojiResId();
        if (emojiResId != null) {
            stmt.bindLong(4, emojiResId);
        }

        String emojiPath = ownCid.getEmojiPath();
        if (emojiPath != null) {
            stmt.bindString(5, emojiPath);
        }

        String emojiThumbPath = ownCid.getEmojiThumbPath();
        if (emojiThumbPath != null) {
            stmt.bindString(6, emojiThumbPath);
        }

        String emojiUrl = ownCid.getEmojiUrl();
        if (emojiUrl != null) {
            stmt.bindString(7, emojiUrl);
        }

        String emojiMd5 = ownCid.getEmojiMd5();
        if (emojiMd5 != null) {
            stmt.bindString(8, emojiMd5);
        }

        Boolean isGif = ownCid.getIsGif();
        if (isGif != null) {
            // Stores true as 1 and false as 0, which readEntity turns back into a Boolean with !=
            // 0.
            stmt.bindLong(9, isGif ? 1l: 0l);
        }

        Long stickerId = ownCid.getStickerId();
        if (stickerId != null) {
            stmt.bindLong(10, stickerId);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
