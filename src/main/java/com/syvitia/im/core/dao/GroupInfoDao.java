/*
 * Maps GroupInfo entities onto the GROUP_INFO table through greenDAO's AbstractDao. The primary
 * key is the text column GROUP_USER_NAME, not the _ID integer column. createTable builds the
 * eighteen-column table, bindValues writes an entity's fields to statement positions 1 to 18, and
 * the two readEntity methods read columns 0 to 17 back, all in Properties order. getKey, readKey
 * and updateKeyAfterInsert all use groupUserName, and attachEntity hands each attached entity the
 * session this DAO was built with.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.GroupInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GroupInfoDao extends de.greenrobot.dao.AbstractDao {

    public static String TABLENAME = "GROUP_INFO";

    /**
     * Properties of entity GroupInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to an ordinary _ID integer column and is not the key; GroupUserName at ordinal 1
         * is the primary key. Each ordinal is also the cursor column index, and ordinal plus one
         * is the bind position, so this list, the CREATE statement and the three mapping methods
         * must change together.
         */
        public final static Property Id = new Property(0, Long.class, "_id", false, "_ID");
        public final static Property GroupUserName = new Property(1, String.class, "groupUserName", true, "GROUP_USER_NAME");
        public final static Property GroupId = new Property(2, Long.class, "groupId", false, "GROUP_ID");
        public final static Property GroupType = new Property(3, Integer.class, "groupType", false, "GROUP_TYPE");
        public final static Property GroupNickName = new Property(4, String.class, "groupNickName", false, "GROUP_NICK_NAME");
        public final static Property TpyInitial = new Property(5, String.class, "tPYInitial", false, "T_PYINITIAL");
        public final static Property QuanPin = new Property(6, String.class, "quanPin", false, "QUAN_PIN");
        public final static Property Topic = new Property(7, String.class, "topic", false, "TOPIC");
        public final static Property BitMask = new Property(8, Long.class, "bitMask", false, "BIT_MASK");
        public final static Property BitVal = new Property(9, Long.class, "bitVal", false, "BIT_VAL");
        public final static Property ContactType = new Property(10, Long.class, "contactType", false, "CONTACT_TYPE");
        public final static Property PcAddress = new Property(11, String.class, "pcAddress", false, "PC_ADDRESS");
        public final static Property RoomMemberCount = new Property(12, Long.class, "roomMemberCount", false, "ROOM_MEMBER_COUNT");
        public final static Property PcChatRoomOwner = new Property(13, String.class, "pcChatRoomOwner", false, "PC_CHAT_ROOM_OWNER");
        public final static Property MaxMemberCount = new Property(14, Long.class, "maxMemberCount", false, "MAX_MEMBER_COUNT");
        public final static Property JoinTime = new Property(15, Long.class, "joinTime", false, "JOIN_TIME");
        public final static Property MemberMaxSeq = new Property(16, Long.class, "memberMaxSeq", false, "MEMBER_MAX_SEQ");
        public final static Property Status = new Property(17, Integer.class, "status", false, "STATUS");
    }

    /**
     * Kept so that attachEntity can pass the session to each entity this DAO attaches.
     */
    private ContactDaoSession daoSession;

    public GroupInfoDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * The key comes from the entity itself, so the SQLite row id is not used and the entity is
     * left unchanged; the returned groupUserName is the key greenDAO caches the entity under.
     */
    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        return ((GroupInfo) entity).getGroupUserName();
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The table is always created with IF NOT EXISTS.
        String constraint = "IF NOT EXISTS ";
        String tableName = TABLENAME;
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }

        // GROUP_USER_NAME is declared TEXT PRIMARY KEY NOT NULL, so a second plain insert with the
        // same name fails. _ID gets no automatic value and holds whatever the entity supplies, or
        // NULL.
        String sql = "CREATE TABLE "
                + constraint
                + "\""
                + TABLENAME
                + "\" ("
                +
                "\"_ID\" INTEGER," + // 0: _id
                "\"GROUP_USER_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 1: groupUserName
                "\"GROUP_ID\" INTEGER," + // 2: groupId
                "\"GROUP_TYPE\" INTEGER," + // 3: groupType
                "\"GROUP_NICK_NAME\" TEXT," + // 4: groupNickName
                "\"T_PYINITIAL\" TEXT," + // 5: tPYInitial
                "\"QUAN_PIN\" TEXT," + // 6: quanPin
                "\"TOPIC\" TEXT," + // 7: topic
                "\"BIT_MASK\" INTEGER," + // 8: bitMask
                "\"BIT_VAL\" INTEGER," + // 9: bitVal
                "\"CONTACT_TYPE\" INTEGER," + // 10: contactType
                "\"PC_ADDRESS\" TEXT," + // 11: pcAddress
                "\"ROOM_MEMBER_COUNT\" INTEGER," + // 12: roomMemberCount
                "\"PC_CHAT_ROOM_OWNER\" TEXT," + // 13: pcChatRoomOwner
                "\"MAX_MEMBER_COUNT\" INTEGER," + // 14: maxMemberCount
                "\"JOIN_TIME\" INTEGER," + // 15: joinTime
                "\"MEMBER_MAX_SEQ\" INTEGER," + // 16: memberMaxSeq
                "\"STATUS\" INTEGER);"; // 17: status
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }

    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object _e) {
        GroupInfo entity = (GroupInfo) _e;
        // The statement is reused between entities, so clearing here makes every null field below
        // bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        // A null groupUserName leaves position 2 NULL, which the NOT NULL primary key rejects when
        // the row is written.
        String groupUserName = entity.getGroupUserName();
        if (groupUserName != null) {
            stmt.bindString(2, groupUserName);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(3, groupId);
        }

        // groupType and status are Integers: they are widened to long for bindLong here and read
        // back with getInt, so the stored values always fit an int.
        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(4, groupType);
        }

        String groupNickName = entity.getGroupNickName();
        if (groupNickName != null) {
            stmt.bindString(5, groupNickName);
        }

        String tPYInitial = entity.getTPYInitial();
        if (tPYInitial != null) {
            stmt.bindString(6, tPYInitial);
        }

        String quanPin = entity.getQuanPin();
        if (quanPin != null) {
            stmt.bindString(7, quanPin);
        }

        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(8, topic);
        }

        Long bitMask = entity.getBitMask();
        if (bitMask != null) {
            stmt.bindLong(9, bitMask);
        }

        Long bitVal = entity.getBitVal();
        if (bitVal != null) {
            stmt.bindLong(10, bitVal);
        }

        Long contactType = entity.getContactType();
        if (contactType != null) {
            stmt.bindLong(11, contactType);
        }

        String pcAddress = entity.getPcAddress();
        if (pcAddress != null) {
            stmt.bindString(12, pcAddress);
        }

        Long roomMemberCount = entity.getRoomMemberCount();
        if (roomMemberCount != null) {
            stmt.bindLong(13, roomMemberCount);
        }

        String pcChatRoomOwner = entity.getPcChatRoomOwner();
        if (pcChatRoomOwner != null) {
            stmt.bindString(14, pcChatRoomOwner);
        }

        Long maxMemberCount = entity.getMaxMemberCount();
        if (maxMemberCount != null) {
            stmt.bindLong(15, maxMemberCount);
        }

        Long joinTime = entity.getJoinTime();
        if (joinTime != null) {
            stmt.bindLong(16, joinTime);
        }

        Long memberMaxSeq = entity.getMemberMaxSeq();
        if (memberMaxSeq != null) {
            stmt.bindLong(17, memberMaxSeq);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(18, status);
        }
    }

    /**
     * Returns null for a null entity; otherwise it returns groupUserName, which is itself null for
     * an entity that has no name yet.
     */
    @Override
    public final Object getKey(Object entity) {
        GroupInfo e = (GroupInfo) entity;
        return e != null ? e.getGroupUserName() : null;

    }

    /**
     * Column indexes are absolute, 0 to 17, so the cursor must start with the table's columns in
     * Properties order; each NULL column becomes a null field rather than 0.
     */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        GroupInfo entity = new GroupInfo(
                cursor.isNull(0) ? null : cursor.getLong(0), // _id
                cursor.isNull(1) ? null : cursor.getString(1), // groupUserName
                cursor.isNull(2) ? null : cursor.getLong(2), // groupId
                cursor.isNull(3) ? null : cursor.getInt(3), // groupType
                cursor.isNull(4) ? null : cursor.getString(4), // groupNickName
                cursor.isNull(5) ? null : cursor.getString(5), // tPYInitial
                cursor.isNull(6) ? null : cursor.getString(6), // quanPin
                cursor.isNull(7) ? null : cursor.getString(7), // topic
                cursor.isNull(8) ? null : cursor.getLong(8), // bitMask
                cursor.isNull(9) ? null : cursor.getLong(9), // bitVal
                cursor.isNull(10) ? null : cursor.getLong(10), // contactType
                cursor.isNull(11) ? null : cursor.getString(11), // pcAddress
                cursor.isNull(12) ? null : cursor.getLong(12), // roomMemberCount
                cursor.isNull(13) ? null : cursor.getString(13), // pcChatRoomOwner
                cursor.isNull(14) ? null : cursor.getLong(14), // maxMemberCount
                cursor.isNull(15) ? null : cursor.getLong(15), // joinTime
                cursor.isNull(16) ? null : cursor.getLong(16), // memberMaxSeq
                cursor.isNull(17) ? null : cursor.getInt(17) // status
        );
        return entity;
    }

    /**
     * Overwrites every field of the given entity in place from the same column layout, including
     * the key and any fields that are NULL in the row.
     */
    @Override
    public final void readEntity(Cursor cursor, Object e, int offset) {
        GroupInfo entity = (GroupInfo) e;
        entity.set_id(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setGroupUserName(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setGroupId(cursor.isNull(2) ? null : cursor.getLong(2));
        entity.setGroupType(cursor.isNull(3) ? null : cursor.getInt(3));
        entity.setGroupNickName(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setTPYInitial(cursor.isNull(5) ? null : cursor.getString(5));
        entity.setQuanPin(cursor.isNull(6) ? null : cursor.getString(6));
        entity.setTopic(cursor.isNull(7) ? null : cursor.getString(7));
        entity.setBitMask(cursor.isNull(8) ? null : cursor.getLong(8));
        entity.setBitVal(cursor.isNull(9) ? null : cursor.getLong(9));
        entity.setContactType(cursor.isNull(10) ? null : cursor.getLong(10));
        entity.setPcAddress(cursor.isNull(11) ? null : cursor.getString(11));
        entity.setRoomMemberCount(cursor.isNull(12) ? null : cursor.getLong(12));
        entity.setPcChatRoomOwner(cursor.isNull(13) ? null : cursor.getString(13));
        entity.setMaxMemberCount(cursor.isNull(14) ? null : cursor.getLong(14));
        entity.setJoinTime(cursor.isNull(15) ? null : cursor.getLong(15));
        entity.setMemberMaxSeq(cursor.isNull(16) ? null : cursor.getLong(16));
        entity.setStatus(cursor.isNull(17) ? null : cursor.getInt(17));
    }

    /**
     * Reads the key from column 1, not column 0, because GROUP_USER_NAME is the primary key and
     * _ID is an ordinary column.
     */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(1) ? null : cursor.getString(1);
    }

    /**
     * The base attach runs first, then the entity receives this DAO's session, so an entity that
     * passes through this DAO carries the session it came from.
     */
    @Override
    protected final void attachEntity(Object e) {
        super.attachEntity(e);
        ((GroupInfo) e).__setDaoSession(daoSession);

    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
