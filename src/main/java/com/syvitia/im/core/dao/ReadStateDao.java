/*
 * Maps ReadState entities to a four-column SQLite table through greenDAO, keyed by the text
 * CLIENT_MSG_ID column. createTable builds the schema, and bindValues writes an entity into a
 * statement. readKey and the two readEntity methods rebuild keys and entities from cursor rows,
 * using the column order of Properties. The key is a string the entity already carries, so
 * updateKeyAfterInsert ignores the SQLite row id and getKey returns the client message id.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.ReadState;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 *
 * DAO for table "READ_STATE".
 */
public class ReadStateDao extends AbstractDao {

    /**
     * Read by createTable as the name of the table it creates.
     */
    public static String TABLENAME = "READ_STATE";

    /**
     * Properties of entity ReadState.
     */
    public static class Properties {
        /**
         * RowId maps the unconstrained _ID column, while ClientMsgId carries the primary-key flag.
         * Ordinal n is cursor column n and bind index n+1, so ChatFriend (ordinal 2) binds at
         * index 3.
         */
        public final static Property RowId = new Property(0, Long.class, "_id", false, "_ID");
        public final static Property ClientMsgId = new Property(1, String.class, "clientMsgId", true, "CLIENT_MSG_ID");
        public final static Property ChatFriend = new Property(2, String.class, "chatFriend", false, "CHAT_FRIEND");
        public final static Property Resver = new Property(3, String.class, "resver", false, "RESVER");
    }

    public ReadStateDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     * It is always created with IF NOT EXISTS.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String tablename = TABLENAME;
        if (!TextUtils.isEmpty(tablename)) {
            TABLENAME = tablename;
        }
        // CLIENT_MSG_ID is TEXT PRIMARY KEY NOT NULL, so each client message id appears at most
        // once and an entity without one cannot be inserted.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + tablename + "\" (" + //
                "\"_ID\" INTEGER," + // 0: rowId
                "\"CLIENT_MSG_ID\" TEXT PRIMARY KEY NOT NULL ," + // 1: clientMsgId
                "\"CHAT_FRIEND\" TEXT," + // 2: chatFriend
                "\"RESVER\" TEXT);"; // 3: resver
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key comes from column 1 (CLIENT_MSG_ID), not column 0, because that text column is
        // the primary key.
        return cursor.isNull(1) ? null : cursor.getString(1);
    }

    @Override
    public final void readEntity(Cursor cursor, Object entity, int offset) {
        ReadState entityTmp = (ReadState) entity;
        entityTmp.set_id(cursor.isNull(0) ? null : cursor.getLong(0));
        entityTmp.setClientMsgId(cursor.isNull(1) ? null : cursor.getString(1));
        entityTmp.setChatFriend(cursor.isNull(2) ? null : cursor.getString(2));
        entityTmp.setResver(cursor.isNull(3) ? null : cursor.getString(3));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        ReadState entityTmp = (ReadState) entity;
        // Clearing first makes each null field bind as SQL NULL on the reused statement instead of
        // the previous entity's value.
        stmt.clearBindings();
        Long rowId = entityTmp.get_id();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        String clientMsgId = entityTmp.getClientMsgId();
        if (clientMsgId != null) {
            stmt.bindString(2, clientMsgId);
        }
        String chatFriend = entityTmp.getChatFriend();
        if (chatFriend != null) {
            stmt.bindString(3, chatFriend);
        }
        String resver = entityTmp.getResver();
        if (resver != null) {
            stmt.bindString(4, resver);
        }
    }

    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        ReadState entityTmp = (ReadState) entity;
        // The row id is ignored and the entity is left as it is; its client message id is returned
        // as the key of the new row.
        return entityTmp.getClientMsgId();
    }

    /** @inheritdoc */
    @Override
    public final Object getKey(Object entity) {
        ReadState entityTmp = (ReadState) entity;
        if (entityTmp != null) {
            return entityTmp.getClientMsgId();
        } else {
            return null;
        }
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // The four constructor arguments follow the column order 0 to 3, with NULL columns
        // becoming null fields.
        Object obj = new ReadState( //
                cursor.isNull(0) ? null : cursor.getLong(0), // rowId
                cursor.isNull(1) ? null : cursor.getString(1), // clientMsgId
                cursor.isNull(2) ? null : cursor.getString(2), // chatFriend
                cursor.isNull(3) ? null : cursor.getString(3) // resver
        );
        return obj;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
