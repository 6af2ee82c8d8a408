/*
 * Maps GroupSetting rows, each a key/value item tied to a group user name, to the GROUP_SETTING
 * table through greenDAO's AbstractDao, with the same bind and read pattern used for the member
 * table. createTable adds a unique index so one group user name holds at most one row per non-null
 * item key. queryByGroupUserName reuses a lazily built query for lookups by group user name.
 * execSql runs arbitrary SQL in a transaction and then clears the identity caches, so entities
 * loaded afterwards reflect what that SQL changed.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.GroupSetting;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;
import java.util.concurrent.Callable;

public class GroupSettingDao extends de.greenrobot.dao.AbstractDao {

    public static String TABLENAME = "GROUP_SETTING";

    /**
     * 这里定义了数据库表的每一列的信息 特别注意：类型要和数据库字段类型相同
     */
    public static class Properties {
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property ItemKey = new de.greenrobot.dao.Property(1, String.class, "itemKey", false, "ITEM_KEY");
        public final static de.greenrobot.dao.Property GroupUserName = new de.greenrobot.dao.Property(2, String.class, "groupUserName", false, "GROUP_USER_NAME");
        public final static de.greenrobot.dao.Property ItemValue = new de.greenrobot.dao.Property(3, String.class, "itemValue", false, "ITEM_VALUE");
    }

    /**
     * Built on the first call to queryByGroupUserName and reused afterwards; creation is guarded
     * by this object's lock.
     */
    private de.greenrobot.dao.query.Query<com.syvitia.im.core.dao.model.GroupSetting> groupSettingQuery;

    public GroupSettingDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
    }

    /** 创建表 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String temptablename = TABLENAME;
        if (!TextUtils.isEmpty(temptablename)) {
            TABLENAME = temptablename;
        }

        String sql = "CREATE TABLE IF NOT EXISTS \"" + temptablename
                + "\" ("+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"ITEM_KEY\" TEXT,"
                + "\"GROUP_USER_NAME\" TEXT,"
                + "\"ITEM_VALUE\" TEXT);";

        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }

        // With the default name the index is
        // IDX_GROUP_SETTING_ITEM_KEY_GROUP_USER_NAME_GROUP_SETTING; a duplicate (item key, group
        // user name) pair makes the insert fail.
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_GROUP_SETTING_ITEM_KEY_GROUP_USER_NAME_" + TABLENAME +" ON ["+ TABLENAME +"]"+" (\""+"ITEM_KEY"+"\",\""+"GROUP_USER_NAME"+"\");";
        if (!TextUtils.isEmpty(sql))
        {
            db.execSQL(sql);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object object) {
        GroupSetting entity = (GroupSetting) object;

        // Clears the previous entity's values so null fields below end up as SQL NULL.
        stmt.clearBindings();

        java.lang.Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(2, itemKey);
        }

        String groupUserName = entity.getGroupUserName();
        if (groupUserName != null) {
            stmt.bindString(3, groupUserName);
        }

        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
    }

    @Override
    protected final Object updateKeyAfterInsert(Object object, long rowId) {
        GroupSetting entity = (GroupSetting) object;
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final void readEntity(Cursor cursor, Object object, int offset) {
        GroupSetting entity = (GroupSetting) object;

        // Column indices 0 to 3 follow the Properties ordinals; NULL columns become null fields.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setItemKey(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setGroupUserName(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setItemValue(cursor.isNull(3) ? null : cursor.getString(3));
    }

    @Override
    public final Object getKey(Object object) {
        GroupSetting entity = (GroupSetting) object;
        return entity != null ? entity.getId() : null;
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        GroupSetting entity = new GroupSetting(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getString(1), // itemKey
                cursor.isNull(2) ? null : cursor.getString(2), // groupUserName
                cursor.isNull(3) ? null : cursor.getString(3) // itemValue
        );
        return entity;
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    public final List<GroupSetting> queryByGroupUserName(String userName) {
        // The lock stops two threads from both finding the query null and building it twice.
        synchronized (this) {
            if (groupSettingQuery == null) {
                de.greenrobot.dao.query.QueryBuilder queryBuilder = de.greenrobot.dao.query.QueryBuilder.internalCreate(this);
                // eq(null) only reserves parameter slot 0; the real value is set on each call.
                queryBuilder.where(Properties.GroupUserName.eq(null));
                groupSettingQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread copy, so setting the parameter here does not
        // change the query another thread is running.
        de.greenrobot.dao.query.Query<com.syvitia.im.core.dao.model.GroupSetting> query = groupSettingQuery.forCurrentThread();
        // A null userName binds NULL, and GROUP_USER_NAME = NULL is never true in SQL, so that
        // call returns an empty list.
        query.setParameter(0, userName);
        return query.list();
    }

    public final int execSql(final String sql){
        int result = 0;
        try{
            // callInTx wraps the statement in a transaction, so it is rolled back if execSQL
            // throws.
            result = getSession().callInTx(new Callable<Integer>() {
                public Integer call() throws Exception {
                    getDatabase().execSQL(sql);
                    return 0;
                }
            }).intValue();
        }catch(Exception e){
            // Failures are only logged with the table name, the SQL text and the exception
            // message; nothing is rethrown.
            AppLogger.logError(TABLENAME,"updateException '"+TABLENAME+"' sql = '"+sql +"'  ; e.getMessage = "+e.getMessage());
        }

        // Cached entities may no longer match rows the raw SQL changed, so both identity scopes
        // are cleared to force later loads to re-read the database.
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
        // The value is 0 whether the SQL ran or failed; a failure shows only in the log.
        return result;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
