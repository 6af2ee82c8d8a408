/*
 * Maps FriendSetting entities onto the FRIEND_SETTING SQLite table through greenDAO's AbstractDao.
 * createTable builds the table and a unique index over item key and friend name. bindValues and
 * the two readEntity methods convert between entity fields and columns in Properties order. The
 * key is the AUTOINCREMENT _id, which is written back into the entity after insert.
 * findByFriendName reuses one lazily built query across calls, and executeUpdate runs raw SQL in a
 * transaction and then empties the DAO's identity caches so later loads read the table again.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.FriendSetting;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.concurrent.Callable;

public class FriendSettingDao extends de.greenrobot.dao.AbstractDao {

    public static String TABLENAME = "FRIEND_SETTING";

    /**
     * Properties of entity FriendSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor column index read in readEntity, and ordinal plus one is the
         * bind position in bindValues, so reordering these needs matching changes in both methods
         * and in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemKey = new Property(1, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property FriendName = new Property(2, String.class, "friendName", false, "FRIEND_NAME");
        public final static Property ItemValue = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
    }

    /**
     * Built once on first use and shared by all callers; each call takes a per-thread copy before
     * it binds its parameter.
     */
    private Query<FriendSetting> friendNameQuery;

    public FriendSettingDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Copies the SQLite row id into the entity, so a FriendSetting inserted with a null id holds
     * its AUTOINCREMENT key afterwards.
     */
    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        ((FriendSetting) entity).setId(rowId);
        return rowId;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The table and index are always created with IF NOT EXISTS.
        String constraint = "IF NOT EXISTS ";
        String tableName = TABLENAME;
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }

        String table_sql = "CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ITEM_KEY\" TEXT," + // 1: itemKey
                "\"FRIEND_NAME\" TEXT," + // 2: friendName
                "\"ITEM_VALUE\" TEXT);"; // 3: itemValue

        if (!TextUtils.isEmpty(table_sql)) {
           db.execSQL(table_sql);
        }
        // Makes the pair (ITEM_KEY, FRIEND_NAME) unique, so a second plain insert for the same
        // pair fails; rows with NULL in either column never collide, because SQLite treats NULLs
        // as distinct in unique indexes.
        String unique_sql = "CREATE UNIQUE INDEX " + constraint + "IDX_FRIEND_SETTING_ITEM_KEY_FRIEND_NAME_" + TABLENAME + " ON ["
                + TABLENAME + "] (\"ITEM_KEY\",\"FRIEND_NAME\");";
        if (!TextUtils.isEmpty(unique_sql)) {
            db.execSQL(unique_sql);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object _e) {
        FriendSetting entity = (FriendSetting) _e;
        // The statement is reused between entities, and a null field below is skipped; clearing
        // first makes that field bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves position 1 NULL, so SQLite assigns the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(2, itemKey);
        }

        String friendName = entity.getFriendName();
        if (friendName != null) {
            stmt.bindString(3, friendName);
        }

        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
    }

    @Override
    public final Object getKey(Object entity) {
        FriendSetting e = (FriendSetting) entity;
        return e != null ? e.getId() : null;

    }

    /**
     * Column indexes are absolute, 0 to 3, so the cursor must start with the four columns in
     * Properties order; a NULL column becomes a null field.
     */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        FriendSetting entity = new FriendSetting(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getString(1), // itemKey
                cursor.isNull(2) ? null : cursor.getString(2), // friendName
                cursor.isNull(3) ? null : cursor.getString(3) // itemValue
        );
        return entity;
    }

    @Override
    public final void readEntity(Cursor cursor, Object e, int offset) {
        FriendSetting entity = (FriendSetting) e;
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setItemKey(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setFriendName(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setItemValue(cursor.isNull(3) ? null : cursor.getString(3));
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    public final List<FriendSetting> findByFriendName(String friendName) {
        // The lock guards only the lazy creation, so two threads never build the query twice;
        // eq(null) is a placeholder that setParameter replaces on each call.
        synchronized (this) {
            if (friendNameQuery == null) {
                QueryBuilder queryBuilder = QueryBuilder.internalCreate(this);
                queryBuilder.where(Properties.FriendName.eq(null));
                friendNameQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy, so setting parameter 0 does not race
        // with other threads that use the shared query.
        Query<FriendSetting> query = friendNameQuery.forCurrentThread();
        query.setParameter(0, friendName);
        return query.list();
    }

    /**
     * 数据提交到数据库
     */
    public final int executeUpdate(final String sql) {
        // 0 on success, -1 if the SQL throws. The exception is logged together with the SQL text
        // and is not rethrown.
        int result = 0;
        try {
            // callInTx commits only if call returns normally; an exception from execSQL rolls the
            // transaction back and reaches the catch below.
            result = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    getDatabase().execSQL(sql);
                    return 0;
                }
            });
        } catch (Exception e) {
            AppLogger.logError(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "' " + " ; e.getMessage = " + e.getMessage());
            result = -1;
        }
        // Raw SQL bypasses the entity caches, so both identity scopes are emptied whether or not
        // the statement succeeded; otherwise a later load could return a cached object that no
        // longer matches its row.
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
        return result;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
