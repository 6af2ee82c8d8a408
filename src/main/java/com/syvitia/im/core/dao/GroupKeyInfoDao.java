/*
 * Maps GroupKeyInfo entities onto the GROUP_KEY_INFO table through greenDAO's AbstractDao. The key
 * is an AUTOINCREMENT _id, which updateKeyAfterInsert writes back into the entity after insert.
 * createTable also adds a unique index over room id and type, so each room holds at most one row
 * per type, except for rows with NULL in those columns. bindValues and the two readEntity methods
 * convert the eight fields to and from columns in Properties order.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.GroupKeyInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GroupKeyInfoDao extends de.greenrobot.dao.AbstractDao {

    public static String TABLENAME = "GROUP_KEY_INFO";

    /**
     * Properties of entity GroupKeyInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor column index, and ordinal plus one is the bind position, so
         * this order, the CREATE statement and the three mapping methods must match.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RoomId = new Property(1, Long.class, "roomId", false, "ROOM_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property MaxMemberSeq = new Property(3, Long.class, "maxMemberSeq", false, "MAX_MEMBER_SEQ");
        public final static Property CurMemberKey = new Property(4, Long.class, "curMemberKey", false, "CUR_MEMBER_KEY");
        public final static Property Count = new Property(5, Long.class, "count", false, "COUNT");
        public final static Property ResetFlag = new Property(6, Integer.class, "resetFlag", false, "RESET_FLAG");
        public final static Property Flag = new Property(7, Long.class, "flag", false, "FLAG");
    }

    public GroupKeyInfoDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Stores the new row id in the entity, so a GroupKeyInfo inserted with a null id holds its key
     * afterwards.
     */
    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        ((GroupKeyInfo) entity).setId(rowId);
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
                "\"ROOM_ID\" INTEGER," + // 1: roomId
                "\"TYPE\" INTEGER," + // 2: type
                "\"MAX_MEMBER_SEQ\" INTEGER," + // 3: maxMemberSeq
                "\"CUR_MEMBER_KEY\" INTEGER," + // 4: curMemberKey
                "\"COUNT\" INTEGER," + // 5: count
                "\"RESET_FLAG\" INTEGER," + // 6: resetFlag
                "\"FLAG\" INTEGER);"; // 7: flag
        if (!TextUtils.isEmpty(table_sql)) {
           db.execSQL(table_sql);
        }
        // The pair (ROOM_ID, TYPE) is unique, so a second plain insert for the same room and type
        // fails; rows with NULL in either column never collide, because SQLite treats NULLs as
        // distinct.
        String unique_sql = "CREATE UNIQUE INDEX " + constraint + "IDX_GROUP_KEY_INFO_ROOM_ID_TYPE_" + TABLENAME + " ON ["
                + TABLENAME + "] (\"ROOM_ID\",\"TYPE\");";
        if (!TextUtils.isEmpty(unique_sql)) {
            db.execSQL(unique_sql);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object _e) {
        GroupKeyInfo entity = (GroupKeyInfo) _e;
        // The statement is reused between entities, so clearing makes each null field below bind
        // as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves position 1 NULL, so SQLite assigns the next AUTOINCREMENT value; a set
        // id is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindLong(2, roomId);
        }

        // type and resetFlag are Integers: they are widened for bindLong here and read back with
        // getInt.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }

        Long maxMemberSeq = entity.getMaxMemberSeq();
        if (maxMemberSeq != null) {
            stmt.bindLong(4, maxMemberSeq);
        }

        Long curMemberKey = entity.getCurMemberKey();
        if (curMemberKey != null) {
            stmt.bindLong(5, curMemberKey);
        }

        Long count = entity.getCount();
        if (count != null) {
            stmt.bindLong(6, count);
        }

        Integer resetFlag = entity.getResetFlag();
        if (resetFlag != null) {
            stmt.bindLong(7, resetFlag);
        }

        Long flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(8, flag);
        }
    }

    @Override
    public final Object getKey(Object entity) {
        GroupKeyInfo e = (GroupKeyInfo) entity;
        return e != null ? e.getId() : null;

    }

    /**
     * Column indexes are absolute, 0 to 7, so the cursor must start with the eight columns in
     * Properties order; a NULL column becomes a null field.
     */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        GroupKeyInfo entity = new GroupKeyInfo(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getLong(1), // roomId
                cursor.isNull(2) ? null : cursor.getInt(2), // type
                cursor.isNull(3) ? null : cursor.getLong(3), // maxMemberSeq
                cursor.isNull(4) ? null : cursor.getLong(4), // curMemberKey
                cursor.isNull(5) ? null : cursor.getLong(5), // count
                cursor.isNull(6) ? null : cursor.getInt(6), // resetFlag
                cursor.isNull(7) ? null : cursor.getLong(7) // flag
        );
        return entity;
    }

    /**
     * Overwrites every field of the given entity in place from the same column layout, including
     * the id.
     */
    @Override
    public final void readEntity(Cursor cursor, Object e, int offset) {
        GroupKeyInfo entity = (GroupKeyInfo) e;
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setRoomId(cursor.isNull(1) ? null : cursor.getLong(1));
        entity.setType(cursor.isNull(2) ? null : cursor.getInt(2));
        entity.setMaxMemberSeq(cursor.isNull(3) ? null : cursor.getLong(3));
        entity.setCurMemberKey(cursor.isNull(4) ? null : cursor.getLong(4));
        entity.setCount(cursor.isNull(5) ? null : cursor.getLong(5));
        entity.setResetFlag(cursor.isNull(6) ? null : cursor.getInt(6));
        entity.setFlag(cursor.isNull(7) ? null : cursor.getLong(7));
    }

    /**
     * The key is column 0, the _id, the same value getKey returns from the entity.
     */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
