/*
 * Maps MomentMedia rows of the MOMENT_MEDIA table to objects through greenDAO. createTable builds
 * the table with an autoincrement _id and fourteen more columns, plus indexes on MOMENT_ID and
 * MEDIA_ID. bindValues writes an entity into a statement, readEntity and readKey turn a cursor row
 * back into one, and updateKeyAfterInsert copies the new row id into it. All of these depend on
 * the column order given by Properties. update3 changes rows directly with SQL inside a session
 * transaction and then calls refresh, which drops the cached entities so later loads see the new
 * values.
 */
package com.syvitia.im.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.concurrent.Callable;

public class MomentMediaDao extends AbstractDao {
    /**
     * Static and non-final, so createTable, the index names and update3's log message all use
     * whatever value it holds at call time.
     */
    public static String TABLENAME = "MOMENT_MEDIA";


    /**
     * Each Property's ordinal is the cursor column that readEntity reads and one less than the
     * statement index that bindValues binds, so the three must change together; _id is the only
     * primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MomentId = new Property(1, String.class, "momentId", false, "MOMENT_ID");
        public final static Property MediaId = new Property(2, String.class, "mediaId", false, "MEDIA_ID");
        public final static Property ClientId = new Property(3, String.class, "clientId", false, "CLIENT_ID");
        public final static Property FilePath = new Property(4, String.class, "filePath", false, "FILE_PATH");
        public final static Property UrlSmall = new Property(5, String.class, "urlSmall", false, "URL_SMALL");
        public final static Property UrlBig = new Property(6, String.class, "urlBig", false, "URL_BIG");
        public final static Property Type = new Property(7, Integer.class, "type", false, "TYPE");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property Timestamp = new Property(9, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property IsOriginal = new Property(10, Boolean.class, "isOriginal", false, "IS_ORIGINAL");
        public final static Property Width = new Property(11, Integer.class, "width", false, "WIDTH");
        public final static Property Heigth = new Property(12, Integer.class, "heigth", false, "HEIGTH");
        public final static Property UrlOriginal = new Property(13, String.class, "urlOriginal", false, "URL_ORIGINAL");
        public final static Property QualityType = new Property(14, Integer.class, "qualityType", false, "QUALITY_TYPE");
    }


    public MomentMediaDao(DaoConfig config, MomentDaoSession daoSession) {
        super(config, daoSession);
    }

    // The table and its indexes are always created with IF NOT EXISTS; the flag is not used.
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String newTable = TABLENAME;
        if (!TextUtils.isEmpty(newTable)) {
            TABLENAME = newTable;
        }
        // With IF NOT EXISTS, running this on a database that already has the table leaves the
        // table and its rows untouched, so no column is added to an existing table.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + newTable + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MOMENT_ID\" TEXT," + // 1: momentId
                "\"MEDIA_ID\" TEXT," + // 2: mediaId
                "\"CLIENT_ID\" TEXT," + // 3: clientId
                "\"FILE_PATH\" TEXT," + // 4: filePath
                "\"URL_SMALL\" TEXT," + // 5: urlSmall
                "\"URL_BIG\" TEXT," + // 6: urlBig
                "\"TYPE\" INTEGER," + // 7: type
                "\"STATUS\" INTEGER," + // 8: status
                "\"TIMESTAMP\" INTEGER," + // 9: timestamp
                "\"IS_ORIGINAL\" INTEGER," + // 10: isOriginal
                "\"WIDTH\" INTEGER," + // 11: width
                "\"HEIGTH\" INTEGER," + // 12: heigth
                "\"URL_ORIGINAL\" TEXT," + // 13: urlOriginal
                "\"QUALITY_TYPE\" INTEGER);"; // 14: qualityType
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        // 创建索引
        sql = "CREATE INDEX IF NOT EXISTS " + "IDX_MOMENT_MEDIA_MOMENT_ID_" + TABLENAME +  " ON [" + TABLENAME + "]" +
                " (\"MOMENT_ID\");";
        // The index name carries the table name as a suffix, so with the default name it is
        // IDX_MOMENT_MEDIA_MOMENT_ID_MOMENT_MEDIA; lookups by MOMENT_ID can use it.
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        // 创建索引
        sql = "CREATE INDEX IF NOT EXISTS " + "IDX_MOMENT_MEDIA_MEDIA_ID_" + TABLENAME +  " ON [" + TABLENAME + "]" +
                " (\"MEDIA_ID\");";
        // A second index serves lookups by MEDIA_ID; with the default table name it is
        // IDX_MOMENT_MEDIA_MEDIA_ID_MOMENT_MEDIA.
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * Binds fields to statement parameters 1 to 15, one above each Property ordinal. clearBindings
     * runs first because a statement can be reused: a null field is skipped, and without the clear
     * it would keep the previous entity's value instead of becoming NULL. A null id leaves _id
     * unbound, so SQLite assigns the next autoincrement value.
     */
    @Override
	protected final void bindValues(SQLiteStatement stmt, Object o) {
        MomentMedia entity = (MomentMedia) o;
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String momentId = entity.getMomentId();
        if (momentId != null) {
            stmt.bindString(2, momentId);
        }

        String mediaId = entity.getMediaId();
        if (mediaId != null) {
            stmt.bindString(3, mediaId);
        }

        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(4, clientId);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }

        String urlSmall = entity.getUrlSmall();
        if (urlSmall != null) {
            stmt.bindString(6, urlSmall);
        }

        String urlBig = entity.getUrlBig();
        if (urlBig != null) {
            stmt.bindString(7, urlBig);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(10, timestamp);
        }

        Boolean isOriginal = entity.getIsOriginal();
        if (isOriginal != null) {
            // The boolean is stored as INTEGER 1 or 0; readEntity turns any nonzero value back
            // into true.
            stmt.bindLong(11, isOriginal ? 1L: 0L);
        }

        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(12, width);
        }

        Integer heigth = entity.getHeigth();
        if (heigth != null) {
            stmt.bindLong(13, heigth);
        }

        String urlOriginal = entity.getUrlOriginal();
        if (urlOriginal != null) {
            stmt.bindString(14, urlOriginal);
        }

        Integer qualityType = entity.getQualityType();
        if (qualityType != null) {
            stmt.bindLong(15, qualityType);
        }
    }

    /**
     * Gives the entity's _id, which is still null for an entity not yet inserted, and null when
     * the entity itself is null.
     */
    @Override
	public final Object getKey(Object o) {
        MomentMedia entity = (MomentMedia) o;
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Reads the fixed columns 0 to 14, so the cursor must hold the table's columns in
        // Properties order starting at column 0. Each SQL NULL becomes a Java null rather than 0
        // or false, which matches bindValues leaving null fields unbound.
        MomentMedia entity = new MomentMedia(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getString(1), // momentId
                cursor.isNull(2) ? null : cursor.getString(2), // mediaId
                cursor.isNull(3) ? null : cursor.getString(3), // clientId
                cursor.isNull(4) ? null : cursor.getString(4), // filePath
                cursor.isNull(5) ? null : cursor.getString(5), // urlSmall
                cursor.isNull(6) ? null : cursor.getString(6), // urlBig
                cursor.isNull(7) ? null : cursor.getInt(7), // type
                cursor.isNull(8) ? null : cursor.getInt(8), // status
                cursor.isNull(9) ? null : cursor.getLong(9), // timestamp
                cursor.isNull(10) ? null : cursor.getShort(10) != 0, // isOriginal
                cursor.isNull(11) ? null : cursor.getInt(11), // width
                cursor.isNull(12) ? null : cursor.getInt(12), // heigth
                cursor.isNull(13) ? null : cursor.getString(13), // urlOriginal
                cursor.isNull(14) ? null : cursor.getInt(14) // qualityType
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, Object o, int offset) {
        MomentMedia entity = (MomentMedia) o;
        // Fills an existing object with the same column mapping as the constructor path above,
        // overwriting every field and setting null where a column is NULL.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setMomentId(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setMediaId(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setClientId(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setFilePath(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setUrlSmall(cursor.isNull(5) ? null : cursor.getString(5));
        entity.setUrlBig(cursor.isNull(6) ? null : cursor.getString(6));
        entity.setType(cursor.isNull(7) ? null : cursor.getInt(7));
        entity.setStatus(cursor.isNull(8) ? null : cursor.getInt(8));
        entity.setTimestamp(cursor.isNull(9) ? null : cursor.getLong(9));
        entity.setIsOriginal(cursor.isNull(10) ? null : cursor.getShort(10) != 0);
        entity.setWidth(cursor.isNull(11) ? null : cursor.getInt(11));
        entity.setHeigth(cursor.isNull(12) ? null : cursor.getInt(12));
        entity.setUrlOriginal(cursor.isNull(13) ? null : cursor.getString(13));
        entity.setQualityType(cursor.isNull(14) ? null : cursor.getInt(14));
    }

    /** @inheritdoc */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key is the _id in column 0, or null if that column is NULL.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    protected final Object updateKeyAfterInsert(Object o, long rowId) {
        ((MomentMedia) o).setId(rowId);
        // The row id SQLite reports after the insert equals _id, since _id is an INTEGER PRIMARY
        // KEY; it is written into the entity and returned as its key.
        return Long.valueOf(rowId);
    }

    /**
     * 批量update
     *
     * @param values ContentValues数据
     * @param whereClause where条件的语句,比如"field1=? and field2=?"
     * @param whereArgs where条件的值数组
     * @return 更新的条目
     */
    public final int update3(
            final ContentValues values, final String whereClause, final String[] whereArgs) {
        // Stays 0 when the transaction throws, the same result as a where clause that matches no
        // rows; the error is only logged.
        int count = 0;

        try {
            // callInTx runs the update in a session transaction and passes its row count back; an
            // exception from it lands in the catch below. For example, values with STATUS=2,
            // whereClause "MOMENT_ID=?" and whereArgs {"m1"} set STATUS on every row of moment m1
            // and return how many rows changed.
            count = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    int ret = 0;
                    // The table name comes from getTablename(), not from TABLENAME.
                    String table = getTablename();

                    SQLiteDatabase db = getDatabase();
                    ret = db.update(table, values, whereClause, whereArgs);

                    return ret;
                }
            });
        } catch (Exception e) {
            AppLogger.logError(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
        }

        // Runs whether or not the update succeeded. The raw update does not go through greenDAO's
        // entity cache, so cached MomentMedia objects would keep old field values; clearing the
        // cache makes the next load read the rows again.
        refresh();

        return count;
    }

    /**
     * 刷新
     */
    public final void refresh() {
        // Each of identityScope and identityScopeLong is cleared only when it is set, and a null one is skipped.
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
