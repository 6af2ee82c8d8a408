/*
 * Maps MomentTranslation entities to rows of a four-column SQLite table through greenDAO.
 * createTable builds the table and an index on TRANSID. bindValues writes an entity's fields into
 * a prepared statement, and readKey and the two readEntity methods turn cursor rows back into keys
 * or entities. The autoincrement _id column is the key: after an insert, updateKeyAfterInsert
 * copies the new row id into the entity, so getKey can return it for later updates and deletes.
 * Every method depends on the column order fixed by Properties and the CREATE TABLE statement.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.MomentTranslation;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 *
 * DAO for table "MOMENT_TRANSLATION".
 */
public class MomentTranslationDao extends AbstractDao {

    /**
     * Read by createTable for both the table name and the index name, so the index is named
     * IDX_MOMENT_TRANSLATION_TRANSID_MOMENT_TRANSLATION.
     */
    public static String TABLENAME = "MOMENT_TRANSLATION";

    /**
     * Properties of entity MomentTranslation.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column n and bind index n+1, so Transid (ordinal 1) is read with
         * getString(1) and bound at index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Transid = new Property(1, String.class, "transid", false, "TRANSID");
        public final static Property Translation = new Property(2, String.class, "translation", false, "TRANSLATION");
        public final static Property Timestamp = new Property(3, Long.class, "timestamp", false, "TIMESTAMP");
    }

    public MomentTranslationDao(DaoConfig config, MomentDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table and its index.
     * Both are always created with IF NOT EXISTS.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String tablename = TABLENAME;
        if (!TextUtils.isEmpty(tablename)) {
            TABLENAME = tablename;
        }
        // Column order here must match the Properties ordinals and the fixed cursor indices used
        // by the read methods.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + tablename + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TRANSID\" TEXT," + // 1: transid
                "\"TRANSLATION\" TEXT," + // 2: translation
                "\"TIMESTAMP\" INTEGER);"; // 3: timestamp
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        // CREATE INDEX
        String indexSql = "CREATE INDEX IF NOT EXISTS IDX_MOMENT_TRANSLATION_TRANSID_" + TABLENAME + " ON [" + TABLENAME + "] (\"TRANSID\");";
        if (!TextUtils.isEmpty(indexSql)) {
            db.execSQL(indexSql);
        }
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key is read from column 0 (_id), whatever the offset, so the row must start with
        // that column; a NULL there gives a null key.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    public final void readEntity(Cursor cursor, Object entity, int offset) {
        MomentTranslation entityTmp = (MomentTranslation) entity;
        entityTmp.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entityTmp.setTransid(cursor.isNull(1) ? null : cursor.getString(1));
        entityTmp.setTranslation(cursor.isNull(2) ? null : cursor.getString(2));
        entityTmp.setTimestamp(cursor.isNull(3) ? null : cursor.getLong(3));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        MomentTranslation entityTmp = (MomentTranslation) entity;
        // The statement is reused from call to call, so clearing it first makes each null field
        // bind as SQL NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        Long id = entityTmp.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String transid = entityTmp.getTransid();
        if (transid != null) {
            stmt.bindString(2, transid);
        }
        String translation = entityTmp.getTranslation();
        if (translation != null) {
            stmt.bindString(3, translation);
        }
        Long timestamp = entityTmp.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp);
        }
    }

    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        MomentTranslation entityTmp = (MomentTranslation) entity;
        // SQLite's new row id becomes the entity id; for example, rowId 7 is stored and returned,
        // so getKey later gives 7 for this entity.
        entityTmp.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final Object getKey(Object entity) {
        MomentTranslation entityTmp = (MomentTranslation) entity;
        if (entityTmp != null) {
            return entityTmp.getId();
        } else {
            return null;
        }
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the four-argument constructor, with NULL columns becoming
        // null fields.
        Object obj = new MomentTranslation( //
                cursor.isNull(0) ? null : cursor.getLong(0), // _id
                cursor.isNull(1) ? null : cursor.getString(1), // transid
                cursor.isNull(2) ? null : cursor.getString(2), // translation
                cursor.isNull(3) ? null : cursor.getLong(3) // timestamp
        );
        return obj;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
