/*
 * Maps ChatMsg entities to rows of a SQLite table through greenDAO. Four places follow the same
 * 41-column order: the Properties ordinals, the column order in the CREATE TABLE statement, the
 * 1-based bind positions in bindValues, and the cursor indexes in both readEntity methods, so a
 * column added or moved must change all four together. The table name lives in the static
 * TABLENAME, which createTable and dropTable overwrite; that one value is shared by every instance
 * and feeds the index name and the log messages. execSql runs raw SQL in a session transaction and
 * then empties the identity caches so later loads re-read rows.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.concurrent.Callable;

/**
 * DAO for ChatMsg keyed by the Long row id in _id; entities can be updated in place, and raw SQL
 * goes through execSql so the caches are reset afterwards.
 */
public class ChatMsgDao extends AbstractDao {
	
	/**
	 * Shared by all instances and replaced by createTable and dropTable whenever they get a
	 * non-empty name; the index name and the error logs read it at call time, so pointing it at
	 * another table affects every user of this class.
	 */
	public static String TABLENAME = "CHAT_MSG";
	
	/**
	 * The session passed here is the one getSession returns, and execSql runs its transactions
	 * through it.
	 */
	public ChatMsgDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }
	
	/** Properties of entity ChatMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property is (ordinal, Java type, field name, primary-key flag, column name). The
         * ordinal equals the cursor column read in readEntity and is one less than the bind
         * position in bindValues: Content has ordinal 9, is bound at 10 and read from column 9.
         * Only Id is the primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key1 = new Property(1, String.class, "key1", false, "KEY1");
        public final static Property Key2 = new Property(2, String.class, "key2", false, "KEY2");
        public final static Property ServerMsgID = new Property(3, Integer.class, "serverMsgID", false, "SERVER_MSG_ID");
        public final static Property ClientMsgID = new Property(4, String.class, "clientMsgID", false, "CLIENT_MSG_ID");
        public final static Property Seq = new Property(5, Long.class, "seq", false, "SEQ");
        public final static Property MsgType = new Property(6, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property ChatFriend = new Property(7, String.class, "chatFriend", false, "CHAT_FRIEND");
        public final static Property ChatDirection = new Property(8, Integer.class, "chatDirection", false, "CHAT_DIRECTION");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property FilePath = new Property(10, String.class, "filePath", false, "FILE_PATH");
        public final static Property Url = new Property(11, String.class, "url", false, "URL");
        public final static Property Length = new Property(12, Integer.class, "length", false, "LENGTH");
        public final static Property Width = new Property(13, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(14, Integer.class, "height", false, "HEIGHT");
        public final static Property TimeStamp = new Property(15, Long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Md5 = new Property(16, String.class, "md5", false, "MD5");
        public final static Property Status = new Property(17, Integer.class, "status", false, "STATUS");
        public final static Property ShowStatus = new Property(18, Integer.class, "showStatus", false, "SHOW_STATUS");
        /**
         * Boolean properties are stored as INTEGER 1 or 0 and read back as true for any non-zero
         * value.
         */
        public final static Property OfflineBefore = new Property(19, Boolean.class, "offlineBefore", false, "OFFLINE_BEFORE");
        public final static Property Secret = new Property(20, Boolean.class, "secret", false, "SECRET");
        public final static Property DestroyDuration = new Property(21, Integer.class, "destroyDuration", false, "DESTROY_DURATION");
        public final static Property DestroyTime = new Property(22, Long.class, "destroyTime", false, "DESTROY_TIME");
        public final static Property OtherRead = new Property(23, Boolean.class, "otherRead", false, "OTHER_READ");
        public final static Property CopyEnable = new Property(24, Boolean.class, "copyEnable", false, "COPY_ENABLE");
        public final static Property ResereStr1 = new Property(25, String.class, "resereStr1", false, "RESERE_STR1");
        public final static Property ResereStr2 = new Property(26, String.class, "resereStr2", false, "RESERE_STR2");
        public final static Property ResereStr3 = new Property(27, String.class, "resereStr3", false, "RESERE_STR3");
        public final static Property ResereStr4 = new Property(28, String.class, "resereStr4", false, "RESERE_STR4");
        public final static Property ResereInt1 = new Property(29, Integer.class, "resereInt1", false, "RESERE_INT1");
        public final static Property ResereInt2 = new Property(30, Integer.class, "resereInt2", false, "RESERE_INT2");
        public final static Property ResereInt3 = new Property(31, Integer.class, "resereInt3", false, "RESERE_INT3");
        public final static Property ResereInt4 = new Property(32, Integer.class, "resereInt4", false, "RESERE_INT4");
        public final static Property Ext = new Property(33, String.class, "ext", false, "EXT");
        public final static Property MTranslation = new Property(34, String.class, "mTranslation", false, "M_TRANSLATION");
        public final static Property GroupMemberName = new Property(35, String.class, "groupMemberName", false, "GROUP_MEMBER_NAME");
        public final static Property GroupMemberDisplayName = new Property(36, String.class, "groupMemberDisplayName", false, "GROUP_MEMBER_DISPLAY_NAME");
        public final static Property SourceSeq = new Property(37, Long.class, "sourceSeq", false, "SOURCE_SEQ");
        public final static Property SourceUserName = new Property(38, String.class, "sourceUserName", false, "SOURCE_USER_NAME");
        public final static Property SourceServerMsgID = new Property(39, Integer.class, "sourceServerMsgID", false, "SOURCE_SERVER_MSG_ID");
        public final static Property IsGif = new Property(40, Integer.class, "isGif", false, "IS_GIF");
    };
	
	/**
	 * Called after an insert with the new row id. Writing it into the entity means a ChatMsg
	 * inserted with a null id takes the value AUTOINCREMENT assigned; for example, row 57 makes
	 * getId() return 57.
	 */
	@Override
	protected final Object updateKeyAfterInsert(Object entity, long row) {
		((ChatMsg) entity).setId(row);
        return row;
	}

	/**
	 * Returns the entity's id as its key, or null when the entity itself is null.
	 */
	@Override
	public final Object getKey(Object entity) {
		ChatMsg item = (ChatMsg) entity;
        if(item != null) {
            return item.getId();
        } else {
            return null;
        }
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Object entity) {
		ChatMsg chatMsg = (ChatMsg) entity;
    	
        // The statement is reused across entities, so bindings are cleared first. A column skipped
        // below for a null value must not keep the value bound for the previous entity; it is
        // written as NULL instead.
        stmt.clearBindings();
        Long id = chatMsg.getId();
        if (id != null) {
            // Positions are 1-based, one above each Property ordinal. A null id leaves _id NULL,
            // so SQLite assigns the next AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }
 
        String key1 = chatMsg.getKey1();
        if (key1 != null) {
            stmt.bindString(2, key1);
        }
 
        String key2 = chatMsg.getKey2();
        if (key2 != null) {
            stmt.bindString(3, key2);
        }
 
        Integer serverMsgID = chatMsg.getServerMsgID();
        if (serverMsgID != null) {
            // Integer values are widened to long, the only integer binding SQLiteStatement offers.
            stmt.bindLong(4, serverMsgID);
        }
 
        String clientMsgID = chatMsg.getClientMsgID();
        if (clientMsgID != null) {
            stmt.bindString(5, clientMsgID);
        }
 
        Long seq = chatMsg.getSeq();
        if (seq != null) {
            stmt.bindLong(6, seq);
        }
 
        Integer msgType = chatMsg.getMsgType();
        if (msgType != null) {
            stmt.bindLong(7, msgType);
        }
 
        String chatfriend = chatMsg.getChatFriend();
        if (chatfriend != null) {
            stmt.bindString(8, chatfriend);
        }
 
        Integer chatDirection = chatMsg.getChatDirection();
        if (chatDirection != null) {
            stmt.bindLong(9, chatDirection);
        }
 
        String content = chatMsg.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
 
        String filePath = chatMsg.getFilePath();
        if (filePath != null) {
            stmt.bindString(11, filePath);
        }
 
        String url = chatMsg.getUrl();
        if (url != null) {
            stmt.bindString(12, url);
        }
 
        Integer length = chatMsg.getLength();
        if (length != null) {
            stmt.bindLong(13, length);
        }
 
        Integer width = chatMsg.getWidth();
        if (width != null) {
            stmt.bindLong(14,width);
        }
 
        Integer height = chatMsg.getHeight();
        if (height != null) {
            stmt.bindLong(15, height);
        }
 
        Long timeStamp = chatMsg.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(16, timeStamp);
        }
 
        String md5 = chatMsg.getMd5();
        if (md5 != null) {
            stmt.bindString(17, md5);
        }
 
        Integer status = chatMsg.getStatus();
        if (status != null) {
            stmt.bindLong(18, status);
        }
 
        Integer showStatus = chatMsg.getShowStatus();
        if (showStatus != null) {
            stmt.bindLong(19, showStatus);
        }
 
        Boolean offlineBefore = chatMsg.getOfflineBefore();
     	if (offlineBefore != null) {
         // true is stored as 1 and false as 0; readEntity turns any non-zero value back into true.
         stmt.bindLong(20, offlineBefore ? 1l : 0l);
     	}

     	Boolean secret = chatMsg.getSecret();
     	if (secret != null) {
         stmt.bindLong(21, secret ? 1l : 0l);
     	}
     	
	     Integer destroyDuration = chatMsg.getDestroyDuration();
	     if (destroyDuration != null) {
	        stmt.bindLong(22, destroyDuration);
	    }

	    Long destroyTime = chatMsg.getDestroyTime();
	    if (destroyTime != null) {
	        stmt.bindLong(23, destroyTime);
	    }
	    
	    Boolean otherRead = chatMsg.getOtherRead();
     	if (otherRead != null) {
         stmt.bindLong(24, otherRead ? 1l : 0l);
     	}

     	Boolean copyEnable = chatMsg.getCopyEnable();
     	if (copyEnable != null) {
         stmt.bindLong(25, copyEnable ? 1l : 0l);
     	}
     	
     	String resereStr1 = chatMsg.getResereStr1();
        if (resereStr1 != null) {
            stmt.bindString(26, resereStr1);
        }
 
        String resereStr2 = chatMsg.getResereStr2();
        if (resereStr2 != null) {
        	stmt.bindString(27, resereStr2);
        }
 
        String resereStr3 = chatMsg.getResereStr3();
        if (resereStr3 != null) {
        	stmt.bindString(28, resereStr3);
        }
 
        String resereStr4 = chatMsg.getResereStr4();
        if (resereStr4 != null) {
        	stmt.bindString(29, resereStr4);
        }
     	
     	Integer resereInt1 = chatMsg.getResereInt1();
        if (resereInt1 != null) {
        	stmt.bindLong(30, resereInt1);
        }
 
        Integer resereInt2 = chatMsg.getResereInt2();
        if (resereInt2 != null) {
        	stmt.bindLong(31, resereInt2);
        }
 
        Integer resereInt3 = chatMsg.getResereInt3();
        if (resereInt3 != null) {
        	stmt.bindLong(32, resereInt3);
        }
 
        Integer resereInt4 = chatMsg.getResereInt4();
        if (resereInt4 != null) {
        	stmt.bindLong(33, resereInt4);
        }
        
        String ext = chatMsg.getExt();
        if (ext != null) {
            stmt.bindString(34, ext);
        }
 
        String mTranslation = chatMsg.getMTranslation();
        if (mTranslation != null) {
        	stmt.bindString(35, mTranslation);
        }
        
        String groupMemberName = chatMsg.getGroupMemberName();
        if (groupMemberName != null) {
        	stmt.bindString(36, groupMemberName);
        }

        String groupMemberDisplayName = chatMsg.getGroupMemberDisplayName();
        if (groupMemberDisplayName != null) {
        	stmt.bindString(37, groupMemberDisplayName);
        }

        Long sourceSeq = chatMsg.getSourceSeq();
        if (sourceSeq != null) {
            stmt.bindLong(38, sourceSeq);
        }

        String sourceUserName = chatMsg.getSourceUserName();
        if (sourceUserName != null) {
            stmt.bindString(39, sourceUserName);
        }

        Integer sourceServerMsgID = chatMsg.getSourceServerMsgID();
        if (sourceServerMsgID != null) {
            stmt.bindLong(40, sourceServerMsgID);
        }

        Integer isGif = chatMsg.getIsGif();
        if (isGif != null) {
            // IS_GIF at position 41 is the last of the 41 columns. A new column would take bind
            // position 42 and cursor index 41, and would also need a new Property, a CREATE TABLE
            // entry and a constructor argument.
            stmt.bindLong(41, isGif);
        }

	}

	/**
	 * Reads the key from column 0 whatever index is passed, returning null when _id is NULL.
	 */
	@Override
	public final Object readKey(Cursor cursor, int index) {
		return cursor.isNull(0) ? null : cursor.getLong(0);
	}
	
	/**
	 * Overwrites every field of an existing ChatMsg from columns 0 to 40 of the current cursor
	 * row. The int argument does not shift the columns, so the cursor must start with these 41
	 * columns in Properties order. NULL columns become null fields rather than 0 or false.
	 */
	@Override
	public final void readEntity(Cursor cursor, Object object, int defValue) {
		ChatMsg chatMsg = (ChatMsg) object;
        chatMsg.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        chatMsg.setKey1(cursor.isNull(1) ? null : cursor.getString(1));
        chatMsg.setKey2(cursor.isNull(2) ? null : cursor.getString(2));
        chatMsg.setServerMsgID(cursor.isNull(3) ? null : cursor.getInt(3));
        chatMsg.setClientMsgID(cursor.isNull(4) ? null : cursor.getString(4));
        chatMsg.setSeq(cursor.isNull(5) ? null : cursor.getLong(5));
        chatMsg.setMsgType(cursor.isNull(6) ? null : cursor.getInt(6));
        chatMsg.setChatFriend(cursor.isNull(7) ? null : cursor.getString(7));
        chatMsg.setChatDirection(cursor.isNull(8) ? null : cursor.getInt(8));
        chatMsg.setContent(cursor.isNull(9) ? null : cursor.getString(9));
        chatMsg.setFilePath(cursor.isNull(10) ? null : cursor.getString(10));
        chatMsg.setUrl(cursor.isNull(11) ? null : cursor.getString(11));
        chatMsg.setLength(cursor.isNull(12) ? null : cursor.getInt(12));
        chatMsg.setWidth(cursor.isNull(13) ? null : cursor.getInt(13));
        chatMsg.setHeight(cursor.isNull(14) ? null : cursor.getInt(14));
        chatMsg.setTimeStamp(cursor.isNull(15) ? null : cursor.getLong(15));
        chatMsg.setMd5(cursor.isNull(16) ? null : cursor.getString(16));
        chatMsg.setStatus(cursor.isNull(17) ? null : cursor.getInt(17));
        chatMsg.setShowStatus(cursor.isNull(18) ? null : cursor.getInt(18));
        // getShort(...) != 0 maps a stored 1 to true and 0 to false, while NULL stays null, so all
        // three states survive a round trip through bindValues.
        chatMsg.setOfflineBefore(cursor.isNull(19) ? null : cursor.getShort(19) != 0);
        chatMsg.setSecret(cursor.isNull(20) ? null : cursor.getShort(20) != 0);
        chatMsg.setDestroyDuration(cursor.isNull(21) ? null : cursor.getInt(21));
        chatMsg.setDestroyTime(cursor.isNull(22) ? null : cursor.getLong(22));
        chatMsg.setOtherRead(cursor.isNull(23) ? null : cursor.getShort(23) != 0);
        chatMsg.setCopyEnable(cursor.isNull(24) ? null : cursor.getShort(24) != 0);
        chatMsg.setResereStr1(cursor.isNull(25) ? null : cursor.getString(25));
        chatMsg.setResereStr2(cursor.isNull(26) ? null : cursor.getString(26));
        chatMsg.setResereStr3(cursor.isNull(27) ? null : cursor.getString(27));
        chatMsg.setResereStr4(cursor.isNull(28) ? null : cursor.getString(28));
        chatMsg.setResereInt1(cursor.isNull(29) ? null : cursor.getInt(29));
        chatMsg.setResereInt2(cursor.isNull(30) ? null : cursor.getInt(30));
        chatMsg.setResereInt3(cursor.isNull(31) ? null : cursor.getInt(31));
        chatMsg.setResereInt4(cursor.isNull(32) ? null : cursor.getInt(32));
        chatMsg.setExt(cursor.isNull(33) ? null : cursor.getString(33));
        chatMsg.setMTranslation(cursor.isNull(34) ? null : cursor.getString(34));
        chatMsg.setGroupMemberName(cursor.isNull(35) ? null : cursor.getString(35));
        chatMsg.setGroupMemberDisplayName(cursor.isNull(36) ? null : cursor.getString(36));
        chatMsg.setSourceSeq(cursor.isNull(37) ? null : cursor.getLong(37));
        chatMsg.setSourceUserName(cursor.isNull(38) ? null : cursor.getString(38));
        chatMsg.setSourceServerMsgID(cursor.isNull(39) ? null : cursor.getInt(39));
        chatMsg.setIsGif(cursor.isNull(40) ? null: cursor.getInt(40));
	}

	/**
	 * Builds a new ChatMsg through its 41-argument constructor, whose parameter order must match
	 * the column order; each column is read exactly as in the method above.
	 */
	@Override
	public final Object readEntity(Cursor cursor, int defValue) {
		return new ChatMsg(
				cursor.isNull(0) ? null : cursor.getLong(0),
	    		cursor.isNull(1) ? null : cursor.getString(1),
	    		cursor.isNull(2) ? null : cursor.getString(2),
	    		cursor.isNull(3) ? null : cursor.getInt(3),
	    		cursor.isNull(4) ? null : cursor.getString(4),
	    		cursor.isNull(5) ? null : cursor.getLong(5),
	    		cursor.isNull(6) ? null : cursor.getInt(6),
			    cursor.isNull(7) ? null : cursor.getString(7),
			    cursor.isNull(8) ? null : cursor.getInt(8),
			    cursor.isNull(9) ? null : cursor.getString(9),
			    cursor.isNull(10) ? null : cursor.getString(10),
			    cursor.isNull(11) ? null : cursor.getString(11),
			    cursor.isNull(12) ? null : cursor.getInt(12),
			    cursor.isNull(13) ? null : cursor.getInt(13),
			    cursor.isNull(14) ? null : cursor.getInt(14),
			    cursor.isNull(15) ? null : cursor.getLong(15),
			    cursor.isNull(16) ? null : cursor.getString(16),
			    cursor.isNull(17) ? null : cursor.getInt(17),
			    cursor.isNull(18) ? null : cursor.getInt(18),
			    cursor.isNull(19) ? null : cursor.getShort(19) != 0,
			    cursor.isNull(20) ? null : cursor.getShort(20) != 0,
			    cursor.isNull(21) ? null : cursor.getInt(21),
			    cursor.isNull(22) ? null : cursor.getLong(22),
			    cursor.isNull(23) ? null : cursor.getShort(23) != 0,
			    cursor.isNull(24) ? null : cursor.getShort(24) != 0,
			    cursor.isNull(25) ? null : cursor.getString(25),
			    cursor.isNull(26) ? null : cursor.getString(26),
			    cursor.isNull(27) ? null : cursor.getString(27),
			    cursor.isNull(28) ? null : cursor.getString(28),
			    cursor.isNull(29) ? null : cursor.getInt(29),
			    cursor.isNull(30) ? null : cursor.getInt(30),
				cursor.isNull(31) ? null : cursor.getInt(31),
				cursor.isNull(32) ? null : cursor.getInt(32),
				cursor.isNull(33) ? null : cursor.getString(33),
				cursor.isNull(34) ? null : cursor.getString(34),
				cursor.isNull(35) ? null : cursor.getString(35),
				cursor.isNull(36) ? null : cursor.getString(36),
				cursor.isNull(37) ? null : cursor.getLong(37),
				cursor.isNull(38) ? null : cursor.getString(38),
				cursor.isNull(39) ? null : cursor.getInt(39),
				cursor.isNull(40) ? null : cursor.getInt(40));
	}
	
	/** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists is not passed on: the table is created under the current TABLENAME, and the
        // statement always uses IF NOT EXISTS.
        createTable(db, true, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists, String tableName) {
    	// A non-empty name becomes the shared TABLENAME before the SQL is built, so the index
    	// below and later log messages refer to it. An empty or null name leaves TABLENAME as it
    	// was.
    	if (!TextUtils.isEmpty(tableName))
    		TABLENAME = tableName;
        // IF NOT EXISTS makes the call repeatable. An existing table keeps its columns unchanged,
        // so columns added here reach only tables created afterwards.
        String builder = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY1\" TEXT," + // 1: key1
                "\"KEY2\" TEXT," + // 2: key2
                "\"SERVER_MSG_ID\" INTEGER," + // 3: serverMsgID
                "\"CLIENT_MSG_ID\" TEXT," + // 4: clientMsgID
                "\"SEQ\" INTEGER," + // 5: seq
                "\"MSG_TYPE\" INTEGER," + // 6: msgType
                "\"CHAT_FRIEND\" TEXT," + // 7: chatFriend
                "\"CHAT_DIRECTION\" INTEGER," + // 8: chatDirection
                "\"CONTENT\" TEXT," + // 9: content
                "\"FILE_PATH\" TEXT," + // 10: filePath
                "\"URL\" TEXT," + // 11: url
                "\"LENGTH\" INTEGER," + // 12: length
                "\"WIDTH\" INTEGER," + // 13: width
                "\"HEIGHT\" INTEGER," + // 14: height
                "\"TIME_STAMP\" INTEGER," + // 15: timeStamp
                "\"MD5\" TEXT," + // 16: md5
                "\"STATUS\" INTEGER," + // 17: status
                "\"SHOW_STATUS\" INTEGER," + // 18: showStatus
                "\"OFFLINE_BEFORE\" INTEGER," + // 19: offlineBefore
                "\"SECRET\" INTEGER," + // 20: secret
                "\"DESTROY_DURATION\" INTEGER," + // 21: destroyDuration
                "\"DESTROY_TIME\" INTEGER," + // 22: destroyTime
                "\"OTHER_READ\" INTEGER," + // 23: otherRead
                "\"COPY_ENABLE\" INTEGER," + // 24: copyEnable
                "\"RESERE_STR1\" TEXT," + // 25: resereStr1
                "\"RESERE_STR2\" TEXT," + // 26: resereStr2
                "\"RESERE_STR3\" TEXT," + // 27: resereStr3
                "\"RESERE_STR4\" TEXT," + // 28: resereStr4
                "\"RESERE_INT1\" INTEGER," + // 29: resereInt1
				"\"RESERE_INT2\" INTEGER," + // 30: resereInt2
                "\"RESERE_INT3\" INTEGER," + // 31: resereInt3
                "\"RESERE_INT4\" INTEGER," + // 32: resereInt4
			    "\"EXT\" TEXT," + // 33: ext
			    "\"M_TRANSLATION\" TEXT," + // 34: mTranslation
			    "\"GROUP_MEMBER_NAME\" TEXT," + // 35: groupMemberName
			    "\"GROUP_MEMBER_DISPLAY_NAME\" TEXT," + // 36: groupMemberDisplayName
			    "\"SOURCE_SEQ\" INTEGER," + // 37: origin seq
			    "\"SOURCE_USER_NAME\" TEXT," + // 38: origin userName
			    "\"SOURCE_SERVER_MSG_ID\" INTEGER," + // 39: origin serverMsgID
			    "\"IS_GIF\" INTEGER);";
        if (!TextUtils.isEmpty(builder))
        	db.execSQL(builder);
        // The unique index on CLIENT_MSG_ID makes a second row with the same client message id
        // fail with a constraint error, while SQLite still allows many rows with NULL there. The
        // table name is appended so each table gets its own index; table CHAT_MSG, for example,
        // gets IDX_CHAT_MSG_CLIENT_MSG_ID_CHAT_MSG.
        String idx = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_CHAT_MSG_CLIENT_MSG_ID_" + TABLENAME + " ON ["+ TABLENAME +"] (" + //
                "\"CLIENT_MSG_ID\");";
        if (!TextUtils.isEmpty(idx))
        	db.execSQL(idx);
    }
    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists, String tableName) {
    	// As in createTable, a non-empty name also replaces the shared TABLENAME. ifExists is not
    	// read; the statement always uses IF EXISTS, so dropping a missing table does nothing.
    	if (!TextUtils.isEmpty(tableName))
    		TABLENAME = tableName;
        String sql = "DROP TABLE IF EXISTS \"" + tableName + "\"";
        db.execSQL(sql);
    }

    /**
     * sql 的执行操作，出错时记录日志
     */
    public final int execSql(final String sql) {
        // Stays 0 whether the statement succeeds or throws, because the callable also returns 0,
        // so callers cannot tell success from failure by the result.
        int number = 0;
        try {
        	// callInTx wraps the statement in a transaction on the session; an exception ends it
        	// without committing and is caught below.
        	number = getSession().callInTx(new Callable<Integer>() {
        		@Override
        		public Integer call() throws Exception{
        			// The SQL text runs exactly as given, with no bound arguments.
        			getDatabase().execSQL(sql);
                    return 0;
        		}
        	});
        } catch (Exception e) {
        	// Failures are logged with the table name and the full SQL and are not rethrown, so
        	// the caches below are still cleared.
        	AppLogger.logError(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "'  ; e.getMessage = " + e.getMessage());
        }
        // Raw SQL can change or delete rows behind the identity cache, so cached entities are
        // dropped and later loads read fresh rows. This happens after a failed statement too.
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
        	identityScopeLong.clear();
        }

        return number;
    }

    /**
     * Returning true lets greenDAO update existing rows, matched by id, through its update calls.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
