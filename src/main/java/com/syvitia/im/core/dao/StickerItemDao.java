/*
 * Stores StickerItem objects as rows of a six-column SQLite table through greenDAO's base-class
 * hooks. createTable makes the table plus a unique index on MD5. bindValues writes fields into a
 * statement at ordinal plus one, the readEntity methods and readKey read them back from the same
 * cursor positions, and updateKeyAfterInsert stores the new row id. Column order in Properties, in
 * the CREATE TABLE list, in the bind indexes and in the cursor indexes must stay in step.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.StickerItem;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The base class is used as a raw type, so each hook casts Object to StickerItem itself.
 */
public class StickerItemDao extends de.greenrobot.dao.AbstractDao {
    
    /**
     * Public, static and not final; it names both the table and, as a suffix, its MD5 index.
     */
    public static String TABLENAME="STICKER_ITEM";

    public StickerItemDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Properties of entity StickerItem, one per table column.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor index and ordinal plus one is the bind index; for example,
         * FilePath is read from column 5 and bound at 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");

        public final static Property Md5 = new Property(1, String.class, "md5", false, "MD5");

        public final static Property GroupId = new Property(2, Long.class, "groupId", false, "GROUP_ID");

        public final static Property Name = new Property(3, String.class, "name", false, "NAME");

        public final static Property ThumbPath = new Property(4, String.class, "thumbPath", false, "THUMB_PATH");

        public final static Property FilePath = new Property(5, String.class, "filePath", false, "FILE_PATH");
    }
    
    /** Always creates the table and its unique MD5 index with IF NOT EXISTS, whatever the flag says. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String tableName = TABLENAME;
        if(!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // IF NOT EXISTS means an existing table keeps its current columns, and the ifNotExists
        // argument is not read.
        String createSQL = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"MD5\" TEXT,"
                + "\"GROUP_ID\" INTEGER,"
                + "\"NAME\" TEXT,"
                + "\"THUMB_PATH\" TEXT,"
                + "\"FILE_PATH\" TEXT);";
        if (!TextUtils.isEmpty(createSQL)) {
            db.execSQL(createSQL);
        }
        // The unique index makes inserting a second item with the same non-null MD5 fail, while
        // rows with NULL MD5 are not limited by it. With TABLENAME unchanged, the index is named
        // IDX_STICKER_ITEM_MD5_STICKER_ITEM.
        String indexSQL = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_STICKER_ITEM_MD5_" + TABLENAME
                + " ON ["+TABLENAME+"] (\"MD5\");";
        if (!TextUtils.isEmpty(indexSQL)) {
            db.execSQL(indexSQL);
        }
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // Reads _id from column 0 without adding offset, and a NULL value gives null.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        StickerItem entity = (StickerItem) o;
        // Clearing first makes each null field go to the database as NULL rather than as a value
        // left from an earlier binding.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }
        
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(3, groupId);
        }
        
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(5, thumbPath);
        }
        
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(6, filePath);
        }
    }

    @Override
    public final Object getKey(Object entity) {
        StickerItem stickerItem = (StickerItem)entity;
        Object id = null;
        if (stickerItem != null) {
            id = stickerItem.getId();
        }
        return id;
    }

	@Override
	public final Object readEntity(Cursor cursor, int offset) {
		// Constructor arguments follow column order 0 to 5, and each isNull check turns a NULL
		// column into a null field.
		StickerItem item = new StickerItem(
				cursor.isNull(0) ? null : cursor.getLong(0),
				cursor.isNull(1) ? null : cursor.getString(1),
				cursor.isNull(2) ? null : cursor.getLong(2),
				cursor.isNull(3) ? null : cursor.getString(3),
				cursor.isNull(4) ? null : cursor.getString(4),
				cursor.isNull(5) ? null : cursor.getString(5));
		return item;
	}

	@Override
	public final void readEntity(Cursor cursor, Object entity, int offset) {
		// Overwrites all six fields of an existing StickerItem, id included.
		StickerItem item = (StickerItem)entity;
		item.setId(cursor.isNull(0) ? null : cursor.getLong(0));
		item.setMd5(cursor.isNull(1) ? null : cursor.getString(1));
		item.setGroupId(cursor.isNull(2) ? null : cursor.getLong(2));
		item.setName(cursor.isNull(3) ? null : cursor.getString(3));
		item.setThumbPath(cursor.isNull(4) ? null : cursor.getString(4));
		item.setFilePath(cursor.isNull(5) ? null : cursor.getString(5));
	}

    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        StickerItem info = (StickerItem) entity;
        // Puts the row id SQLite assigned onto the entity and returns it as the entity's key.
        info.setId(rowId);
        return rowId;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
