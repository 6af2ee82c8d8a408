/*
 * Maps SnsTranslation entities to a three-column table of id, translation and timestamp for the
 * greenDAO AbstractDao base class. bindValues writes an entity's fields into a prepared statement,
 * both readEntity variants read a cursor row back, and updateKeyAfterInsert stores the new row id
 * in the entity.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.syvitia.im.core.dao.model.SnsTranslation;

public final class SnsTranslationDao extends de.greenrobot.dao.AbstractDao {

    public static String TABLENAME = "SNS_TRANSLATION";

    /**
     * Properties of entity SnsTranslation, one per table column.
    */
    public static class Properties {
        /**
         * Ordinals double as cursor indices and sit one below the 1-based bind indices, e.g.
         * Timestamp is read from column 2 and bound at index 3.
         */
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Translation = new de.greenrobot.dao.Property(1, String.class, "translation", false, "TRANSLATION");
        public final static de.greenrobot.dao.Property Timestamp = new de.greenrobot.dao.Property(2, Long.class, "timestamp", false, "TIMESTAMP");
    }

    protected SnsTranslationDao() {
        super(null, null);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object iItemObj) {
        SnsTranslation item = (SnsTranslation) iItemObj;
        // Clears the previous entity's values from the reused statement so a null field here
        // becomes NULL instead of keeping an old value.
        stmt.clearBindings();
 
        Long Id = item.getId();
        // An unbound id stays NULL, leaving SQLite to choose the row id on insert.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String Translation = item.getTranslation();
        if (Translation != null) {
            stmt.bindString(2, Translation);
        }
 
        Long Timestamp = item.getTimestamp();
        if (Timestamp != null) {
            stmt.bindLong(3, Timestamp);
        }
    }

    @Override
    public final Object readKey(Cursor cursor, int iOffset) {
        // Column 0 holds the id; NULL gives a null key rather than 0.
        return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
    }
     
    @Override
    public final Object getKey(Object iItemObj) {
        SnsTranslation item = (SnsTranslation) iItemObj;
        if(item != null) {
            return item.getId();
        }
        return null;
    }
     
    @Override
    public final Object readEntity(Cursor cursor, int iOffset) {
        // Reads columns 0 to 2 by absolute index, so the cursor must start with id, translation
        // and timestamp in that order.
        SnsTranslation entity = new SnsTranslation( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // translation
            cursor.isNull(2) ? null : cursor.getLong(2) // timestamp
        );
        return entity;
    }
     
    @Override
    public final void readEntity(Cursor cursor, Object iEntityObj, int iOffset) {
        SnsTranslation entity = (SnsTranslation) iEntityObj;
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
    	entity.setTranslation(cursor.isNull(1) ? null : cursor.getString(1));
    	entity.setTimestamp(cursor.isNull(2) ? null : cursor.getLong(2));
     }
    
    @Override
    protected final Object updateKeyAfterInsert(Object iEntityObj, long iRowId) {
        SnsTranslation entity = (SnsTranslation) iEntityObj;
        // Writes the inserted row's id into the entity so later updates and deletes by key address
        // that row.
        entity.setId(iRowId);
        return iRowId;
    };

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
