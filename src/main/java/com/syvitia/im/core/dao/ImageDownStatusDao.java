/*
 * Maps ImageDownStatus rows, each holding a type, a URL, a status and a time, to the
 * IMAGE_DOWN_STATUS table through greenDAO's AbstractDao, under a MomentDaoSession instead of the
 * contact session. createTable takes its statement from createTableSql, which only builds the text
 * and can also be called on its own. No index is created, so several rows may share one URL.
 * bindValues and the readEntity methods use the same five-column order as Properties and the
 * CREATE statement.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.ImageDownStatus;

import de.greenrobot.dao.internal.DaoConfig;

public class ImageDownStatusDao extends de.greenrobot.dao.AbstractDao {

    public static String TABLENAME = "IMAGE_DOWN_STATUS";

    public static class Properties {
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Type = new de.greenrobot.dao.Property(1, Integer.class, "type", false, "TYPE");
        public final static de.greenrobot.dao.Property Url = new de.greenrobot.dao.Property(2, String.class, "url", false, "URL");
        public final static de.greenrobot.dao.Property Status = new de.greenrobot.dao.Property(3, Integer.class, "status", false, "STATUS");
        public final static de.greenrobot.dao.Property Time = new de.greenrobot.dao.Property(4, Long.class, "time", false, "TIME");
    }


    public ImageDownStatusDao(DaoConfig config, MomentDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String temptablename = TABLENAME;
        if (!TextUtils.isEmpty(temptablename)) {
            TABLENAME = temptablename;
        }

        // The table name is passed explicitly, so createTableSql can also build the statement for
        // another table name.
        String sql = createTableSql(true, temptablename);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    public static String createTableSql(boolean ifNotExists, String tablename) {
        // The text always contains IF NOT EXISTS, so running it on a database that already has the
        // table does nothing; _id AUTOINCREMENT gives new rows their ids.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + tablename
                   + "\" ("+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                   + "\"TYPE\" INTEGER,"
                   + "\"URL\" TEXT,"
                   + "\"STATUS\" INTEGER,"
                   + "\"TIME\" INTEGER);";

        return sql;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object object) {
        ImageDownStatus entity = (ImageDownStatus) object;

        // Clears the previous entity's bindings so null fields below are stored as SQL NULL.
        stmt.clearBindings();

        java.lang.Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, and SQLite then assigns a new row id.
            stmt.bindLong(1, id);
        }

        java.lang.Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        java.lang.Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }

        java.lang.Long time = entity.getTime();
        if (time != null) {
            // time is a Long and is stored as-is in the INTEGER column, so no precision is lost.
            stmt.bindLong(5, time);
        }
    }

    @Override
    protected final Object updateKeyAfterInsert(Object object, long rowId) {
        ImageDownStatus entity = (ImageDownStatus) object;
        // Gives the entity the row id SQLite assigned, so getKey returns it afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final void readEntity(Cursor cursor, Object object, int offset) {
        ImageDownStatus entity = (ImageDownStatus) object;

        // Column indices 0 to 4 follow the Properties ordinals; each NULL column becomes a null
        // field.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setType(cursor.isNull(1) ? null : cursor.getInt(1));
        entity.setUrl(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setStatus(cursor.isNull(3) ? null : cursor.getInt(3));
        entity.setTime(cursor.isNull(4) ? null : cursor.getLong(4));
    }

    @Override
    public final Object getKey(Object object) {
        ImageDownStatus entity = (ImageDownStatus) object;
        // Null for a null entity or one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        ImageDownStatus entity = new ImageDownStatus(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getInt(1), // type
            cursor.isNull(2) ? null : cursor.getString(2), // url
            cursor.isNull(3) ? null : cursor.getInt(3), // status
            cursor.isNull(4) ? null : cursor.getLong(4) // time
        );
        return entity;
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // Only the _id column is read; a NULL there gives a null key.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
