/*
 * Maps MomentMediaVideo rows of the MOMENT_MEDIA_VIDEO table to objects through greenDAO.
 * createTable builds a ten-column table with an autoincrement _id and an index on MOMENT_ID.
 * bindValues writes an entity into a statement, readEntity and readKey read one back from a
 * cursor, and updateKeyAfterInsert stores the new row id in the entity. All of them rely on the
 * column order given by Properties, so a column added in one place must be added in all.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.MomentMediaVideo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MomentMediaVideoDao extends AbstractDao {
    /**
     * Static and non-final; createTable reads it when it builds the table and the index name.
     */
    public static String TABLENAME = "MOMENT_MEDIA_VIDEO";


    /**
     * The ordinal is the cursor column and one less than the bind index. Property names use
     * underscores, matching entity accessors such as getClient_id, while the column names are
     * upper case.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MomentId = new Property(1, String.class, "momentId", false, "MOMENT_ID");
        public final static Property ClientId = new Property(2, String.class, "client_id", false, "CLIENT_ID");
        public final static Property MediaId = new Property(3, String.class, "media_id", false, "MEDIA_ID");
        public final static Property VideoPath = new Property(4, String.class, "video_path", false, "VIDEO_PATH");
        public final static Property VideoUrl = new Property(5, String.class, "video_url", false, "VIDEO_URL");
        public final static Property CurrentLen = new Property(6, Integer.class, "current_len", false, "CURRENT_LEN");
        public final static Property MaxLen = new Property(7, Integer.class, "max_len", false, "MAX_LEN");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property Timestamp = new Property(9, Long.class, "timestamp", false, "TIMESTAMP");
    }


    public MomentMediaVideoDao(DaoConfig config, MomentDaoSession daoSession) {
        super(config, daoSession);
    }

    // The table and its index are always created with IF NOT EXISTS; the flag is not used.
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String newTable = TABLENAME;
        if (!TextUtils.isEmpty(newTable)) {
            TABLENAME = newTable;
        }
        // IF NOT EXISTS leaves an existing table and its rows as they are and adds no columns to
        // it.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + newTable + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MOMENT_ID\" TEXT," + // 1: momentId
                "\"CLIENT_ID\" TEXT," + // 2: clientId
                "\"MEDIA_ID\" TEXT," + // 3: mediaId
                "\"VIDEO_PATH\" TEXT," + // 4: videoPath
                "\"VIDEO_URL\" TEXT," + // 5: videoUrl
                "\"CURRENT_LEN\" INTEGER," + // 6: currentLen
                "\"MAX_LEN\" INTEGER," + // 7: maxLen
                "\"STATUS\" INTEGER," + // 8: status
                "\"TIMESTAMP\" INTEGER);"; // 9: timestamp
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        // 创建索引
        sql = "CREATE INDEX IF NOT EXISTS " + "IDX_MOMENT_MEDIA_VIDEO_MOMENT_ID_" + TABLENAME +  " ON [" + TABLENAME + "]" +
                " (\"MOMENT_ID\");";
        // With the default name the index is IDX_MOMENT_MEDIA_VIDEO_MOMENT_ID_MOMENT_MEDIA_VIDEO,
        // serving lookups by moment.
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        MomentMediaVideo entity = (MomentMediaVideo) o;
        // Old bindings are cleared first because a null field is skipped and must end up NULL, not
        // keep the previous entity's value. Parameters run 1 to 10, one above each Property
        // ordinal, and a null id lets SQLite assign _id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String momentId = entity.getMomentId();
        if (momentId != null) {
            stmt.bindString(2, momentId);
        }

        String clientId = entity.getClient_id();
        if (clientId != null) {
            stmt.bindString(3, clientId);
        }

        String mediaId = entity.getMedia_id();
        if (mediaId != null) {
            stmt.bindString(4, mediaId);
        }

        String videoPath = entity.getVideo_path();
        if (videoPath != null) {
            stmt.bindString(5, videoPath);
        }

        String videoUrl = entity.getVideo_url();
        if (videoUrl != null) {
            stmt.bindString(6, videoUrl);
        }

        Integer currentLen = entity.getCurrent_len();
        if (currentLen != null) {
            stmt.bindLong(7, currentLen);
        }

        Integer maxLen = entity.getMax_len();
        if (maxLen != null) {
            stmt.bindLong(8, maxLen);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(10, timestamp);
        }
    }

    /** @inheritdoc */
    @Override
	public final Object getKey(Object o) {
        // Gives null for a null entity, otherwise its _id, which is itself null before insert.
        MomentMediaVideo entity = (MomentMediaVideo) o;
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Reads the fixed columns 0 to 9, so the cursor must start with the table's columns in
        // Properties order; NULL columns become null fields.
        MomentMediaVideo entity = new MomentMediaVideo(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getString(1), // momentId
                cursor.isNull(2) ? null : cursor.getString(2), // client_id
                cursor.isNull(3) ? null : cursor.getString(3), // media_id
                cursor.isNull(4) ? null : cursor.getString(4), // video_path
                cursor.isNull(5) ? null : cursor.getString(5), // video_url
                cursor.isNull(6) ? null : cursor.getInt(6), // current_len
                cursor.isNull(7) ? null : cursor.getInt(7), // max_len
                cursor.isNull(8) ? null : cursor.getInt(8), // status
                cursor.isNull(9) ? null : cursor.getLong(9) // timestamp
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, Object o, int offset) {
        MomentMediaVideo entity = (MomentMediaVideo) o;
        // Overwrites every field of the given object, nulls included, with the same mapping as the
        // constructor path.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setMomentId(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setClient_id(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setMedia_id(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setVideo_path(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setVideo_url(cursor.isNull(5) ? null : cursor.getString(5));
        entity.setCurrent_len(cursor.isNull(6) ? null : cursor.getInt(6));
        entity.setMax_len(cursor.isNull(7) ? null : cursor.getInt(7));
        entity.setStatus(cursor.isNull(8) ? null : cursor.getInt(8));
        entity.setTimestamp(cursor.isNull(9) ? null : cursor.getLong(9));
    }

    /** @inheritdoc */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key is the _id from column 0, or null when it is NULL.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    protected final Object updateKeyAfterInsert(Object o, long rowId) {
        ((MomentMediaVideo) o).setId(rowId);
        // After insert the SQLite row id equals _id, since _id is an INTEGER PRIMARY KEY; it is
        // set on the entity and returned as its key.
        return Long.valueOf(rowId);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
