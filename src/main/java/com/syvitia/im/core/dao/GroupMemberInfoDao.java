/*
 * Maps GroupMemberInfo entities to rows of the GROUP_MEMBER_INFO SQLite table through greenDAO's
 * AbstractDao. createTable sets up the table plus a unique index on room id and user name.
 * bindValues writes an entity's fifteen fields into a statement, and the two readEntity methods
 * and readKey turn cursor rows back into entities or keys. Column order is shared by Properties,
 * the CREATE TABLE text, the 1-based bind positions and the 0-based cursor indices, so a new
 * column must take the same position in all four. After an insert the base class calls
 * updateKeyAfterInsert so the entity carries its row id, which getKey then reports.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.GroupMemberInfo;

import de.greenrobot.dao.internal.DaoConfig;

public class GroupMemberInfoDao extends de.greenrobot.dao.AbstractDao {

    /**
     * Not final, so the name used by createTable for both the table and the index suffix can be
     * reassigned before the table is created.
     */
    public static String TABLENAME = "GROUP_MEMBER_INFO";

    /**
     * 这里定义了数据库表的每一列的信息 特别注意：类型要和数据库字段类型相同
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, matching the cursor index read in readEntity;
         * only Id is flagged as primary key, and it maps to SQLite's _id column.
         */
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property RoomId = new de.greenrobot.dao.Property(1, Long.class, "roomId", false, "ROOM_ID");
        public final static de.greenrobot.dao.Property Type = new de.greenrobot.dao.Property(2, Integer.class, "type", false, "TYPE");
        public final static de.greenrobot.dao.Property UserName = new de.greenrobot.dao.Property(3, String.class, "userName", false, "USER_NAME");
        public final static de.greenrobot.dao.Property NickName = new de.greenrobot.dao.Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static de.greenrobot.dao.Property Flag = new de.greenrobot.dao.Property(5, Integer.class, "flag", false, "FLAG");
        public final static de.greenrobot.dao.Property PcSmallImgUrl = new de.greenrobot.dao.Property(6, String.class, "pcSmallImgUrl", false, "PC_SMALL_IMG_URL");
        public final static de.greenrobot.dao.Property ModType = new de.greenrobot.dao.Property(7, Integer.class, "modType", false, "MOD_TYPE");
        public final static de.greenrobot.dao.Property Sex = new de.greenrobot.dao.Property(8, Integer.class, "sex", false, "SEX");
        public final static de.greenrobot.dao.Property BirthYear = new de.greenrobot.dao.Property(9, Integer.class, "birthYear", false, "BIRTH_YEAR");
        public final static de.greenrobot.dao.Property BirthMonth = new de.greenrobot.dao.Property(10, Integer.class, "birthMonth", false, "BIRTH_MONTH");
        public final static de.greenrobot.dao.Property BirthDay = new de.greenrobot.dao.Property(11, Integer.class, "birthDay", false, "BIRTH_DAY");
        public final static de.greenrobot.dao.Property PcCity = new de.greenrobot.dao.Property(12, String.class, "pcCity", false, "PC_CITY");
        public final static de.greenrobot.dao.Property PyInitial = new de.greenrobot.dao.Property(13, String.class, "pyInitial", false, "PY_INITIAL");
        public final static de.greenrobot.dao.Property QuanPin = new de.greenrobot.dao.Property(14, String.class, "quanPin", false, "QUAN_PIN");
    }


    public GroupMemberInfoDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
    }

    /** 创建表 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String temptablename = TABLENAME;
        if (!TextUtils.isEmpty(temptablename)) {
            TABLENAME = temptablename;
        }

        // IF NOT EXISTS turns a repeated call on an existing database into a no-op instead of an
        // error, and AUTOINCREMENT lets SQLite pick _id for rows inserted with a null key.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + temptablename
                + "\" ("+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"ROOM_ID\" INTEGER,"
                + "\"TYPE\" INTEGER,"
                + "\"USER_NAME\" TEXT,"
                + "\"NICK_NAME\" TEXT,"
                + "\"FLAG\" INTEGER,"
                + "\"PC_SMALL_IMG_URL\" TEXT,"
                + "\"MOD_TYPE\" INTEGER,"
                + "\"SEX\" INTEGER,"
                + "\"BIRTH_YEAR\" INTEGER,"
                + "\"BIRTH_MONTH\" INTEGER,"
                + "\"BIRTH_DAY\" INTEGER,"
                + "\"PC_CITY\" TEXT,"
                + "\"PY_INITIAL\" TEXT,"
                + "\"QUAN_PIN\" TEXT);";

        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }

        // The index name ends with the table name, giving
        // IDX_GROUP_MEMBER_INFO_ROOM_ID_USER_NAME_GROUP_MEMBER_INFO by default; inserting a second
        // row with the same room id and user name fails the constraint, while SQLite treats NULLs
        // as distinct, so rows with a null user name never clash.
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_GROUP_MEMBER_INFO_ROOM_ID_USER_NAME_" + TABLENAME +" ON ["+ TABLENAME +"]"+" (\""+"ROOM_ID"+"\",\""+"USER_NAME"+"\");";
        if (!TextUtils.isEmpty(sql))
        {
            db.execSQL(sql);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object object) {
        GroupMemberInfo entity = (GroupMemberInfo) object;

        // The statement is reused between entities, so old bindings are cleared first; any field
        // left unbound below is then written as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();

        // A null id leaves _id unbound, so SQLite assigns a new row id on insert.
        java.lang.Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        java.lang.Long roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindLong(2, roomId);
        }

        java.lang.Integer type = entity.getType();
        if (type != null) {
            // Integer fields go through bindLong because SQLite stores every INTEGER column as a
            // 64-bit value.
            stmt.bindLong(3, type);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }

        java.lang.Integer flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(6, flag);
        }

        String pcSmallImgUrl = entity.getPcSmallImgUrl();
        if (pcSmallImgUrl != null) {
            stmt.bindString(7, pcSmallImgUrl);
        }

        java.lang.Integer modType = entity.getModType();
        if (modType != null) {
            stmt.bindLong(8, modType);
        }

        java.lang.Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(9, sex);
        }

        java.lang.Integer birthYear = entity.getBirthYear();
        if (birthYear != null) {
            stmt.bindLong(10, birthYear);
        }

        java.lang.Integer birthMonth = entity.getBirthMonth();
        if (birthMonth != null) {
            stmt.bindLong(11, birthMonth);
        }

        java.lang.Integer birthDay = entity.getBirthDay();
        if (birthDay != null) {
            stmt.bindLong(12, birthDay);
        }

        String pcCity = entity.getPcCity();
        if (pcCity != null) {
            stmt.bindString(13, pcCity);
        }

        String pyInitial = entity.getPyInitial();
        if (pyInitial != null) {
            stmt.bindString(14, pyInitial);
        }

        String quanPin = entity.getQuanPin();
        if (quanPin != null) {
            stmt.bindString(15, quanPin);
        }
    }

    @Override
    protected final Object updateKeyAfterInsert(Object object, long rowId) {
        GroupMemberInfo entity = (GroupMemberInfo) object;
        // Copies the id SQLite assigned back into the entity so later updates and deletes can find
        // the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final void readEntity(Cursor cursor, Object object, int offset) {
        GroupMemberInfo entity = (GroupMemberInfo) object;

        // Fills an existing entity in place; each NULL column becomes a null field rather than 0
        // or an empty string.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setRoomId(cursor.isNull(1) ? null : cursor.getLong(1));
        entity.setType(cursor.isNull(2) ? null : cursor.getInt(2));
        entity.setUserName(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setNickName(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setFlag(cursor.isNull(5) ? null : cursor.getInt(5));
        entity.setPcSmallImgUrl(cursor.isNull(6) ? null : cursor.getString(6));
        entity.setModType(cursor.isNull(7) ? null : cursor.getInt(7));
        entity.setSex(cursor.isNull(8) ? null : cursor.getInt(8));
        entity.setBirthYear(cursor.isNull(9) ? null : cursor.getInt(9));
        entity.setBirthMonth(cursor.isNull(10) ? null : cursor.getInt(10));
        entity.setBirthDay(cursor.isNull(11) ? null : cursor.getInt(11));
        entity.setPcCity(cursor.isNull(12) ? null : cursor.getString(12));
        entity.setPyInitial(cursor.isNull(13) ? null : cursor.getString(13));
        entity.setQuanPin(cursor.isNull(14) ? null : cursor.getString(14));
    }

    @Override
    public final Object getKey(Object object) {
        GroupMemberInfo entity = (GroupMemberInfo) object;
        // Returns null both for a null entity and for one not yet inserted, since its id is still
        // null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity, passing the fifteen columns in the constructor's argument order,
        // which must match the column order.
        GroupMemberInfo entity = new GroupMemberInfo(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getLong(1), // roomId
                cursor.isNull(2) ? null : cursor.getInt(2), // type
                cursor.isNull(3) ? null : cursor.getString(3), // userName
                cursor.isNull(4) ? null : cursor.getString(4), // nickName
                cursor.isNull(5) ? null : cursor.getInt(5), // flag
                cursor.isNull(6) ? null : cursor.getString(6), // pcSmallImgUrl
                cursor.isNull(7) ? null : cursor.getInt(7), // modType
                cursor.isNull(8) ? null : cursor.getInt(8), // sex
                cursor.isNull(9) ? null : cursor.getInt(9), // birthYear
                cursor.isNull(10) ? null : cursor.getInt(10), // birthMonth
                cursor.isNull(11) ? null : cursor.getInt(11), // birthDay
                cursor.isNull(12) ? null : cursor.getString(12), // pcCity
                cursor.isNull(13) ? null : cursor.getString(13), // pyInitial
                cursor.isNull(14) ? null : cursor.getString(14) // quanPin
        );
        return entity;
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // Reads only the _id column, giving null when the row has no id.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on rows of this table.
        return true;
    }
}
