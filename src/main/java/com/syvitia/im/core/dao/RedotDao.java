/*
 * Maps Redot entities to a five-column SQLite table for greenDAO's AbstractDao, under an
 * AccountDaoSession. Its key is REDOT_ID, declared INTEGER PRIMARY KEY, while _ID is an ordinary
 * nullable column. createTable builds the table, and bindValues writes an entity into a statement.
 * readKey and the two readEntity methods read a cursor row back, and updateKeyAfterInsert stores
 * the new row id as the redot id.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.Redot;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class RedotDao extends AbstractDao {

    public static String TABLENAME = "REDOT";

    /**
     * Properties of entity Redot.<br/>
     * Can be used for referencing column names.
     */
	public static class Properties {
        /**
         * RowId is not the key: it maps the plain _ID column at index 0. RedotId, at index 1, is
         * the primary key, which is why readKey and getKey use it.
         */
        public final static Property RowId = new Property(0, Long.class, "_id", false, "_ID");
        public final static Property RedotId = new Property(1, Long.class, "redotId", true,  "REDOT_ID");
        public final static Property ParentId = new Property(2, Long.class, "parentId", false, "PARENT_ID");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property Reserve = new Property(4, String.class, "reserve", false, "RESERVE");
    }


    public RedotDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String tableName = TABLENAME;
		if (!TextUtils.isEmpty(tableName) ) {
			TABLENAME = tableName;
		}
        // REDOT_ID as INTEGER PRIMARY KEY aliases SQLite's rowid. A given value is stored as is,
        // and a null one gets an id chosen by SQLite. Without AUTOINCREMENT, the id of a deleted
        // row may be handed out again. A plain insert with an existing REDOT_ID fails with a
        // constraint error.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" ("
                + "\"_ID\" INTEGER,"
                + "\"REDOT_ID\" INTEGER PRIMARY KEY ,"
                + "\"PARENT_ID\" INTEGER,"
                + "\"STATUS\" INTEGER,"
                + "\"RESERVE\" TEXT" + ");";
		if (!TextUtils.isEmpty(sql)) {
			db.execSQL(sql);
		}
    }
	/**
	 * Since REDOT_ID is the rowid, the row id of a new row equals its REDOT_ID. Inserting with
	 * redotId 42 gives rowId 42, and a null redotId is filled with the id SQLite picked.
	 */
	@Override
	protected final Object updateKeyAfterInsert(Object entity, long rowId) {
		((Redot) entity).setRedotId(rowId);
		return rowId;
	}

	@Override
	public final Object getKey(Object o) {
		Redot entity = (Redot) o;
		return entity != null ? entity.getRedotId() : null;
	}

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        Redot entity = (Redot) o;
        // Cleared first so a reused statement leaves null fields unbound, which writes NULL,
        // instead of keeping the previous entity's values.
        stmt.clearBindings();

        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long redotId = entity.getRedotId();
        if (redotId != null) {
            stmt.bindLong(2, redotId);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }

        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(5, reserve);
        }
    }

	/** @inheritdoc */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key comes from column 1, REDOT_ID, not from the _ID column at index 0.
        return cursor.isNull(1) ? null : cursor.getLong(1);
    }

    /** @inheritdoc */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        Redot entity = new Redot( //
            cursor.isNull(0) ? null : cursor.getLong(0), // rowId
            cursor.isNull(1) ? null : cursor.getLong(1), // redotId
            cursor.isNull(2) ? null : cursor.getLong(2), // parentId
            cursor.isNull(3) ? null : cursor.getInt(3), // status
            cursor.isNull(4) ? null : cursor.getString(4) // reserve
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, Object o, int offset) {
        Redot entity = (Redot) o;
    	// Refills an existing instance in place: column 0 goes to _id and column 1 to redotId,
    	// matching the constructor order above.
    	entity.set_id(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setRedotId(cursor.isNull(1) ? null : cursor.getLong(1));
        entity.setParentId(cursor.isNull(2) ? null : cursor.getLong(2));
        entity.setStatus(cursor.isNull(3) ? null : cursor.getInt(3));
        entity.setReserve(cursor.isNull(4) ? null : cursor.getString(4));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
