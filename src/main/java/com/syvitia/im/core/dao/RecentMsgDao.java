/*
 * Maps RecentMsg entities to rows of a SQLite table through greenDAO's AbstractDao, which calls
 * the overrides below. createTable builds the table and its two indexes. bindValues fills an
 * insert or update statement from an entity. readKey and the two readEntity methods turn a cursor
 * row back into a key or an entity, and updateKeyAfterInsert copies the new row id into the
 * entity. The column order is shared by Properties, the CREATE TABLE text, the bind positions and
 * the cursor indexes, so a column has to be changed in all four together; executeSql runs any SQL
 * in a transaction and then empties the entity caches.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.concurrent.Callable;

public class RecentMsgDao extends AbstractDao {

    /**
     * Static and non-final; createTable builds the table, its index names and the index targets
     * from its current value, and executeSql uses it as the log tag.
     */
    public static String TABLENAME = "RECENT_MSG";

    /**
     * Properties of entity RecentMsg.<br/>
     * Can be used for referencing column names.
     */
	public static class Properties {
        /**
         * Each ordinal is the cursor column index used by readEntity, and bindValues binds at
         * ordinal plus one because SQLite statement parameters start at 1. For example,
         * NewSecretCount has ordinal 12, is read from column 12 and is bound at position 13.
         */
        public final static Property PrimaryKey = new Property(0, Long.class, "id", true, "_id");
        public final static Property ChatType = new Property(1, Integer.class, "chatType", false, "CHAT_TYPE");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property ClientMsgId = new Property(3, String.class, "clientMsgId", false, "CLIENT_MSG_ID");
        public final static Property MsgType = new Property(4, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property ChatDirection = new Property(5, Integer.class, "chatDirection", false,
                "CHAT_DIRECTION");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property Timestamp = new Property(8, Long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property NewCount = new Property(9, Integer.class, "newCount", false, "NEW_COUNT");
        /**
         * Booleans are kept in INTEGER columns as 1 or 0; see bindValues and readEntity.
         */
        public final static Property IsSecret = new Property(10, Boolean.class, "isSecret", false, "IS_SECRET");
        public final static Property IsNofity = new Property(11, Boolean.class, "isNofity", false, "IS_NOFITY");
		public final static Property NewSecretCount = new Property(12, Integer.class, "newSecretCount", false, "NEW_SECRET_COUNT");
    }


    public RecentMsgDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String tableName = TABLENAME;
		if (!TextUtils.isEmpty(tableName) ) {
			TABLENAME = tableName;
		}
        // Every statement here uses IF NOT EXISTS, so running createTable again leaves an existing
        // table and its indexes unchanged. Because _id is INTEGER PRIMARY KEY AUTOINCREMENT,
        // SQLite assigns it when the entity's id is null and does not reuse ids of deleted rows.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"CHAT_TYPE\" INTEGER,"
                + "\"USER_NAME\" TEXT,"
                + "\"CLIENT_MSG_ID\" TEXT,"
                + "\"MSG_TYPE\" INTEGER,"
                + "\"CHAT_DIRECTION\" INTEGER,"
                + "\"CONTENT\" TEXT,"
                + "\"STATUS\" INTEGER,"
                + "\"TIME_STAMP\" INTEGER,"
				+ "\"NEW_COUNT\" INTEGER,"
				+ "\"IS_SECRET\" INTEGER,"
				+ "\"IS_NOFITY\" INTEGER,"
				+ "\"NEW_SECRET_COUNT\" INTEGER" + ");";
		if (!TextUtils.isEmpty(sql)) {
			db.execSQL(sql);
		}


		// The unique index allows at most one row per pair of chat type and user name, so a second
		// plain insert for the same pair fails with a constraint error. SQLite treats NULLs as
		// distinct, so rows with a null chat type or user name are not limited this way. The table
		// name is appended to the index name, so each table name gets its own index.
		sql = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_RECENT_MSG_CHAT_TYPE_USER_NAME_" + tableName + " ON [" + tableName + "] (" +
				"\"CHAT_TYPE\"," + // 0: chatType
				"\"USER_NAME\"" + // 1: userName
				");";
		if (!TextUtils.isEmpty(sql)) {
			db.execSQL(sql);
		}

		// Plain index on TIME_STAMP, which serves queries that filter or sort rows by time.
		sql = "CREATE INDEX IF NOT EXISTS IDX_RECENT_MSG_TIME_STAMP_" + tableName + " ON [" + tableName + "] (" +
				"\"TIME_STAMP\"" + // 0: timeStamp
				");";
		if (!TextUtils.isEmpty(sql)) {
			db.execSQL(sql);
		}
    }

	/**
	 * greenDAO calls this after an insert with the row id SQLite assigned. Storing it in the
	 * entity lets later update and delete calls find the row, and the returned value becomes the
	 * key in the identity cache.
	 */
	@Override
	protected final Object updateKeyAfterInsert(Object entity, long rowId) {
		((RecentMsg) entity).setId(rowId);
		return rowId;
	}

	@Override
	public final Object getKey(Object o) {
		RecentMsg entity = (RecentMsg) o;
		// A null entity yields a null key instead of a NullPointerException.
		return entity != null ? entity.getId() : null;
	}

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        // The compiled statement is reused from one entity to the next, so its bindings are
        // cleared first. A null field is then simply left unbound and written as NULL, instead of
        // keeping the previous entity's value; a null id lets SQLite assign one.
        RecentMsg entity = (RecentMsg) o;
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer chatType = entity.getChatType();
        if (chatType != null) {
            stmt.bindLong(2, chatType);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }

        String clientMsgId = entity.getClientMsgId();
        if (clientMsgId != null) {
            stmt.bindString(4, clientMsgId);
        }

        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(5, msgType);
        }

        Integer chatDirection = entity.getChatDirection();
        if (chatDirection != null) {
            stmt.bindLong(6, chatDirection);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }

        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(9, timeStamp);
        }

        Integer newCount = entity.getNewCount();
        if (newCount != null) {
            stmt.bindLong(10, newCount);
        }

        Boolean isSecret = entity.getIsSecret();
        if (isSecret != null) {
            // true is stored as 1 and false as 0; readEntity reads any non-zero value back as
            // true.
            stmt.bindLong(11, isSecret ? 1L : 0L);
        }

        Boolean isNofity = entity.getIsNofity();
        if (isNofity != null) {
            stmt.bindLong(12, isNofity ? 1L : 0L);
        }

        Integer newSecretCount = entity.getNewSecretCount();
        if (newSecretCount != null) {
            stmt.bindLong(13, newSecretCount);
        }
    }

	/** @inheritdoc */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key is read from column 0, the _id column.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getInt or getLong return 0 for SQL
        // NULL and an absent value would otherwise come back as zero or false.
        RecentMsg entity = new RecentMsg( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getInt(1), // chatType
            cursor.isNull(2) ? null : cursor.getString(2), // userName
            cursor.isNull(3) ? null : cursor.getString(3), // clientMsgId
            cursor.isNull(4) ? null : cursor.getInt(4), // msgType
            cursor.isNull(5) ? null : cursor.getInt(5), // chatDirection
            cursor.isNull(6) ? null : cursor.getString(6), // content
            cursor.isNull(7) ? null : cursor.getInt(7), // status
            cursor.isNull(8) ? null : cursor.getLong(8), // timeStamp
            cursor.isNull(9) ? null : cursor.getInt(9), // newCount
            cursor.isNull(10) ? null : cursor.getShort(10) != 0, // isSecret
            cursor.isNull(11) ? null : cursor.getShort(11) != 0, // isNofity
            cursor.isNull(12) ? null :  cursor.getInt(12)// newSecretCount

        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, Object o, int offset) {
        // Refills an existing instance in place with the same column mapping, so callers holding
        // that object see the fresh values.
        RecentMsg entity = (RecentMsg) o;
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setChatType(cursor.isNull(1) ? null : cursor.getInt(1));
        entity.setUserName(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setClientMsgId(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setMsgType(cursor.isNull(4) ? null : cursor.getInt(4));
        entity.setChatDirection(cursor.isNull(5) ? null : cursor.getInt(5));
        entity.setContent(cursor.isNull(6) ? null : cursor.getString(6));
        entity.setStatus(cursor.isNull(7) ? null : cursor.getInt(7));
        entity.setTimeStamp(cursor.isNull(8) ? null : cursor.getLong(8));
        entity.setNewCount(cursor.isNull(9) ? null : cursor.getInt(9));
        entity.setIsSecret(cursor.isNull(10) ? null : cursor.getShort(10) != 0);
        entity.setIsNofity(cursor.isNull(11) ? null : cursor.getShort(11) != 0);
		entity.setNewSecretCount(cursor.isNull(12) ? null : cursor.getInt(12));
    }



	/**
	 * 执行自定义SQL
	 */
	public final int executeSql(final String sql) {
		// ret stays 0, and the callable returns 0 as well, so the result is 0 whether the SQL
		// succeeds or throws; a failure shows only in the log.
		int ret = 0;
		try{
			// callInTx commits when call returns and rolls back if it throws; the exception then
			// reaches the catch below.
			ret = getSession().callInTx(new Callable<Integer>() {
				@Override
				public final Integer call() throws Exception {
					getDatabase().execSQL(sql);
					return 0;
				}
			}).intValue();
		} catch (Exception e) {
			AppLogger.logError(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "'  ; e.getMessage = " + e.getMessage());
		}
		// Raw SQL can change rows behind the identity caches, so both are emptied, even after a
		// failure. Later loads then read current values from the database instead of returning
		// stale cached entities.
		if (identityScope != null) {
			identityScope.clear();
		}
		if (identityScopeLong != null) {
			identityScopeLong.clear();
		}
		return ret;
	}

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
