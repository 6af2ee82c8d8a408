/*
 * Maps Moment entities to and from rows of a SQLite table named by the static TABLENAME, on top of
 * greenDAO's AbstractDao. createTable builds the 29-column table and three single-column indexes.
 * Each Properties ordinal is the cursor column index that both readEntity methods read from, and
 * that ordinal plus one is the parameter index bindValues binds to, so all three must stay in
 * step. On insert the base class binds through bindValues and then stores the generated row id
 * with updateKeyAfterInsert. updateRows writes raw ContentValues inside a session transaction and
 * then empties the identity scopes, so later loads go back to the database.
 */
package com.syvitia.im.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.concurrent.Callable;

/** 
 * DAO for table "MOMENT".
*/
public class MomentDao extends AbstractDao {
	
	/**
	 * Public, static and not final, so its value at the moment createTable runs names the table
	 * and suffixes each index name; updateRows also uses it in its log tag and message. With
	 * "MOMENT" the first index is IDX_MOMENT_MOMENT_ID_MOMENT.
	 */
	public static String TABLENAME = "MOMENT";

	/**
	 * Each Property holds its ordinal, Java type, field name, primary-key flag and column name.
	 * The ordinal matches the column's position in the CREATE TABLE statement and its index in the
	 * readEntity methods. SQLiteStatement bind indexes start at 1, so bindValues uses ordinal + 1.
	 * Only Id is flagged as the primary key, and it maps to "_id".
	 */
	public static class Properties {
		/**
		 * Id is a Long, not a long, so a Moment that has not been inserted can carry null.
		 * bindValues then leaves parameter 1 as NULL, and the INTEGER PRIMARY KEY AUTOINCREMENT
		 * column gets a new id from SQLite.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property MomentId = new Property(1, String.class, "momentId", false, "MOMENT_ID");
		public final static Property ClientId = new Property(2, String.class, "clientId", false, "CLIENT_ID");
		public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
		public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
		public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
		public final static Property MediaCount = new Property(6, Integer.class, "mediaCount", false, "MEDIA_COUNT");
		public final static Property CommentCount = new Property(7, Integer.class, "commentCount", false, "COMMENT_COUNT");
		public final static Property LikeCount = new Property(8, Integer.class, "likeCount", false, "LIKE_COUNT");
		public final static Property LikeFlag = new Property(9, Integer.class, "likeFlag", false, "LIKE_FLAG");
		public final static Property Privacy = new Property(10, Integer.class, "privacy", false, "PRIVACY");
		public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
		/**
		 * Timestamp is the only non-key Long field. It is stored as INTEGER and read back with
		 * getLong, so the full 64-bit value survives, while the Integer fields go through getInt.
		 */
		public final static Property Timestamp = new Property(12, Long.class, "timestamp", false, "TIMESTAMP");
		/**
		 * Longitude and Latitude map to REAL columns and are bound with bindDouble and read with
		 * getDouble.
		 */
		public final static Property Longitude = new Property(13, Double.class, "longitude", false, "LONGITUDE");
		public final static Property Latitude = new Property(14, Double.class, "latitude", false, "LATITUDE");
		public final static Property Address = new Property(15, String.class, "address", false, "ADDRESS");
		public final static Property AtUser = new Property(16, String.class, "atUser", false, "AT_USER");
		public final static Property Type = new Property(17, Integer.class, "type", false, "TYPE");
		public final static Property ReadCount = new Property(18, Integer.class, "readCount", false, "READ_COUNT");
		public final static Property MobileType = new Property(19, String.class, "mobileType", false, "MOBILE_TYPE");
		public final static Property Network = new Property(20, Integer.class, "network", false, "NETWORK");
		public final static Property Sex = new Property(21, Integer.class, "sex", false, "SEX");
		public final static Property Age = new Property(22, Integer.class, "age", false, "AGE");
		public final static Property HtmlUrl = new Property(23, String.class, "htmlUrl", false, "HTML_URL");
		public final static Property HtmlTitle = new Property(24, String.class, "htmlTitle", false, "HTML_TITLE");
		public final static Property HtmlImage = new Property(25, String.class, "htmlImage", false, "HTML_IMAGE");
		public final static Property GroupId = new Property(26, String.class, "groupId", false, "GROUP_ID");
		public final static Property ShareAppInfo = new Property(27, String.class, "shareAppInfo", false, "SHARE_APP_INFO");
		public final static Property HtmlHost = new Property(28, String.class, "htmlHost", false, "HTML_HOST");
	};


	/**
	 * The session passed here is the one getSession() returns when updateRows runs its
	 * transaction.
	 */
	public MomentDao(DaoConfig db, MomentDaoSession daoSession) {
        super(db, daoSession);
    }
    
    /** Creates the underlying database table and its indexes; IF NOT EXISTS is always used. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
    	// The name is taken from TABLENAME at call time, so assigning TABLENAME before calling
    	// createTable creates a table under that other name.
    	String tableName = TABLENAME;
    	if (!TextUtils.isEmpty(tableName)) {
        	TABLENAME = tableName;
    	}
        
        // Column order here must match the Properties ordinals and the positional reads and binds
        // below. A new column goes at the end, as ordinal 29 and bind index 30, in all four
        // places. Because IF NOT EXISTS is used, an existing table is left as it is and will not
        // gain the new column.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MOMENT_ID\" TEXT," + // 1: momentId
                "\"CLIENT_ID\" TEXT," + // 2: clientId
                "\"USER_NAME\" TEXT," + // 3: userName
                "\"NICK_NAME\" TEXT," + // 4: nickName
                "\"CONTENT\" TEXT," + // 5: content
                "\"MEDIA_COUNT\" INTEGER," + // 6: mediaCount
                "\"COMMENT_COUNT\" INTEGER," + // 7: commentCount
                "\"LIKE_COUNT\" INTEGER," + // 8: likeCount
                "\"LIKE_FLAG\" INTEGER," + // 9: likeFlag
                "\"PRIVACY\" INTEGER," + // 10: privacy
                "\"STATUS\" INTEGER," + // 11: status
                "\"TIMESTAMP\" INTEGER," + // 12: timestamp
                "\"LONGITUDE\" REAL," + // 13: longitude
                "\"LATITUDE\" REAL," + // 14: latitude
                "\"ADDRESS\" TEXT," + // 15: address
                "\"AT_USER\" TEXT," + // 16: atUser
                "\"TYPE\" INTEGER," + // 17: type
                "\"READ_COUNT\" INTEGER," + // 18: readCount
                "\"MOBILE_TYPE\" TEXT," + // 19: mobileType
                "\"NETWORK\" INTEGER," + // 20: network
                "\"SEX\" INTEGER," + // 21: sex
                "\"AGE\" INTEGER," + // 22: age
                "\"HTML_URL\" TEXT," + // 23: htmlUrl
                "\"HTML_TITLE\" TEXT," + // 24: htmlTitle
                "\"HTML_IMAGE\" TEXT," + // 25: htmlImage
                "\"GROUP_ID\" TEXT," + // 26: groupId
                "\"SHARE_APP_INFO\" TEXT," + // 27: shareAppInfo
                "\"HTML_HOST\" TEXT" + // 28: htmlHost
                ");";
        if (!TextUtils.isEmpty(sql)) {
        	db.execSQL(sql);
		}
        
        // Add Indexes
        String sqlContactMomentId = "CREATE INDEX IF NOT EXISTS IDX_MOMENT_MOMENT_ID_" + TABLENAME + " ON [" + TABLENAME  + "] (\"MOMENT_ID\");";
        if (!TextUtils.isEmpty(sqlContactMomentId)) {
        	db.execSQL(sqlContactMomentId);
		}

        // Indexes CLIENT_ID the same way; rerunning createTable leaves an existing index alone.
        String sqlContactClientId = "CREATE INDEX IF NOT EXISTS IDX_MOMENT_CLIENT_ID_" + TABLENAME + " ON [" + TABLENAME  + "] (\"CLIENT_ID\");";
        if (!TextUtils.isEmpty(sqlContactClientId)) {
        	db.execSQL(sqlContactClientId);
		}

        // Third and last index, on USER_NAME; MOMENT_ID, CLIENT_ID and USER_NAME are the only
        // indexed columns.
        String sqlContactUserName = "CREATE INDEX IF NOT EXISTS IDX_MOMENT_USER_NAME_" + TABLENAME + " ON [" + TABLENAME  + "] (\"USER_NAME\");";
        if (!TextUtils.isEmpty(sqlContactUserName)) {
        	db.execSQL(sqlContactUserName);
		}

    }
    
    /** Reads the primary key; columns are always read from index 0. */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // isNull is checked first because getLong on a NULL cell does not give null, and a missing
        // key must come back as null rather than as a number.
        return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
    }    
    
    /** Returns the primary key of the given entity, or null. */
    @Override
    public final Object getKey(Object entity) {
        Moment ContactsEntity = (Moment) entity;
        // A null entity yields a null key instead of throwing after the cast.
        return ContactsEntity != null ? ContactsEntity.getId() : null;
    }
    
    /** Stores the row id of a newly inserted entity as its primary key. */
    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        Moment contactsEntity = (Moment) entity;
        // Writing the row id back into the entity lets later key-based calls on the same object,
        // such as updates or deletes, find its row. The returned value is the primitive rowId
        // boxed to Long.
        contactsEntity.setId(Long.valueOf(rowId));
        return rowId;
    }    
    
    /** Creates a new entity from the current cursor row. */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Arguments are positional, so their order must match the Moment constructor's parameter
        // order exactly. Each numeric column is null-checked so that a NULL cell becomes a null
        // field rather than a zero.
        return new Moment(
            cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)), // id
            cursor.isNull(1) ? null : cursor.getString(1), // momentId
            cursor.isNull(2) ? null : cursor.getString(2), // clientId
            cursor.isNull(3) ? null : cursor.getString(3), // userName
            cursor.isNull(4) ? null : cursor.getString(4), // nickName
            cursor.isNull(5) ? null : cursor.getString(5), // content
            cursor.isNull(6) ? null : Integer.valueOf(cursor.getInt(6)), // mediaCount
            cursor.isNull(7) ? null : Integer.valueOf(cursor.getInt(7)), // commentCount
            cursor.isNull(8) ? null : Integer.valueOf(cursor.getInt(8)), // likeCount
            cursor.isNull(9) ? null : Integer.valueOf(cursor.getInt(9)), // likeFlag
            cursor.isNull(10) ? null : Integer.valueOf(cursor.getInt(10)), // privacy
            cursor.isNull(11) ? null : Integer.valueOf(cursor.getInt(11)), // status
            cursor.isNull(12) ? null : Long.valueOf(cursor.getLong(12)), // timestamp
            cursor.isNull(13) ? null : Double.valueOf(cursor.getDouble(13)), // longitude
            cursor.isNull(14) ? null : Double.valueOf(cursor.getDouble(14)), // latitude
            cursor.isNull(15) ? null : cursor.getString(15), // address
            cursor.isNull(16) ? null : cursor.getString(16), // atUser
            cursor.isNull(17) ? null : Integer.valueOf(cursor.getInt(17)), // type
            cursor.isNull(18) ? null : Integer.valueOf(cursor.getInt(18)), // readCount
            cursor.isNull(19) ? null : cursor.getString(19), // mobileType
            cursor.isNull(20) ? null : Integer.valueOf(cursor.getInt(20)), // network
            cursor.isNull(21) ? null : Integer.valueOf(cursor.getInt(21)), // sex
            cursor.isNull(22) ? null : Integer.valueOf(cursor.getInt(22)), // age
            cursor.isNull(23) ? null : cursor.getString(23), // htmlUrl
            cursor.isNull(24) ? null : cursor.getString(24), // htmlTitle
            cursor.isNull(25) ? null : cursor.getString(25), // htmlImage
            cursor.isNull(26) ? null : cursor.getString(26), // groupId
            cursor.isNull(27) ? null : cursor.getString(27), // shareAppInfo
            cursor.isNull(28) ? null : cursor.getString(28) // htmlHost
        );
    }
     
    /** Fills an existing entity from the current cursor row. */
    @Override
    public final void readEntity(Cursor cursor, Object object, int offset) {
        // Every one of the 29 fields is overwritten, so a field whose column is NULL is set to
        // null instead of keeping its previous value.
        Moment contactEntity = (Moment) object;
        contactEntity.setId(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
        contactEntity.setMomentId(cursor.isNull(1) ? null : cursor.getString(1));
        contactEntity.setClientId(cursor.isNull(2) ? null : cursor.getString(2));
        contactEntity.setUserName(cursor.isNull(3) ? null : cursor.getString(3));
        contactEntity.setNickName(cursor.isNull(4) ? null : cursor.getString(4));
        contactEntity.setContent(cursor.isNull(5) ? null : cursor.getString(5));
        contactEntity.setMediaCount(cursor.isNull(6) ? null : Integer.valueOf(cursor.getInt(6)));
        contactEntity.setCommentCount(cursor.isNull(7) ? null : Integer.valueOf(cursor.getInt(7)));
        contactEntity.setLikeCount(cursor.isNull(8) ? null : Integer.valueOf(cursor.getInt(8)));
        contactEntity.setLikeFlag(cursor.isNull(9) ? null : Integer.valueOf(cursor.getInt(9)));
        contactEntity.setPrivacy(cursor.isNull(10) ? null : Integer.valueOf(cursor.getInt(10)));
        contactEntity.setStatus(cursor.isNull(11) ? null : Integer.valueOf(cursor.getInt(11)));
        contactEntity.setTimestamp(cursor.isNull(12) ? null : Long.valueOf(cursor.getLong(12)));
        contactEntity.setLongitude(cursor.isNull(13) ? null : Double.valueOf(cursor.getDouble(13)));
        contactEntity.setLatitude(cursor.isNull(14) ? null : Double.valueOf(cursor.getDouble(14)));
        contactEntity.setAddress(cursor.isNull(15) ? null : cursor.getString(15));
        contactEntity.setAtUser(cursor.isNull(16) ? null : cursor.getString(16));
        contactEntity.setType(cursor.isNull(17) ? null : Integer.valueOf(cursor.getInt(17)));
        contactEntity.setReadCount(cursor.isNull(18) ? null : Integer.valueOf(cursor.getInt(18)));
        contactEntity.setMobileType(cursor.isNull(19) ? null : cursor.getString(19));
        contactEntity.setNetwork(cursor.isNull(20) ? null : Integer.valueOf(cursor.getInt(20)));
        contactEntity.setSex(cursor.isNull(21) ? null : Integer.valueOf(cursor.getInt(21)));
        contactEntity.setAge(cursor.isNull(22) ? null : Integer.valueOf(cursor.getInt(22)));
        contactEntity.setHtmlUrl(cursor.isNull(23) ? null : cursor.getString(23));
        contactEntity.setHtmlTitle(cursor.isNull(24) ? null : cursor.getString(24));
        contactEntity.setHtmlImage(cursor.isNull(25) ? null : cursor.getString(25));
        contactEntity.setGroupId(cursor.isNull(26) ? null : cursor.getString(26));
        contactEntity.setShareAppInfo(cursor.isNull(27) ? null : cursor.getString(27));
        contactEntity.setHtmlHost(cursor.isNull(28) ? null : cursor.getString(28));
     }
    
    /** Binds the entity's values to the insert/update statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Object entity) {
        // The statement is reused across entities, and null fields below are skipped instead of
        // bound. Without clearing first, a value bound for the previous entity would stay at that
        // index and be written for this one.
        stmt.clearBindings();
 
        Moment contactEntity = (Moment) entity;
 
        // A null id leaves index 1 as NULL, so an insert gets a fresh id from AUTOINCREMENT.
        Long id = contactEntity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String momentId = contactEntity.getMomentId();
        if (momentId != null) {
            // From here on each field is bound only when non-null, and a skipped index stays NULL
            // after clearBindings. For example, momentId "m1" is bound at index 2, while a null
            // clientId leaves index 3 as NULL.
            stmt.bindString(2, momentId);
        }
 
        String clientId = contactEntity.getClientId();
        if (clientId != null) {
            stmt.bindString(3, clientId);
        } 

 
        String userName = contactEntity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }

        String nickName = contactEntity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        } 

 
        String content = contactEntity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        } 
 
        Integer mediaCount = contactEntity.getMediaCount();
        if (mediaCount != null) {
            // Integer fields are unboxed and widened to long for bindLong; readEntity narrows them
            // back with getInt.
            stmt.bindLong(7, mediaCount);
        } 
        Integer commentCount = contactEntity.getCommentCount();
        if (commentCount != null) {
            stmt.bindLong(8, commentCount);
        } 
 
        Integer likeCount = contactEntity.getLikeCount();
        if (likeCount != null) {
            stmt.bindLong(9, likeCount);
        } 
        
        Integer likeFlag = contactEntity.getLikeFlag();
        if (likeFlag != null) {
            stmt.bindLong(10, likeFlag);
        } 
        
        Integer privacy = contactEntity.getPrivacy();
        if (privacy != null) {
            stmt.bindLong(11, privacy);
        } 
        Integer status = contactEntity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        } 
        Long timestamp = contactEntity.getTimestamp();
        if (timestamp != null) {
            // The timestamp is bound as a full long, matching the getLong read at column 12.
            stmt.bindLong(13, timestamp);
        } 
        Double longitude = contactEntity.getLongitude();
        if (longitude != null) {
            // Doubles are unboxed for bindDouble; a null coordinate stays NULL instead of becoming
            // 0.0.
            stmt.bindDouble(14, longitude);
        } 
        Double latitude = contactEntity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(15, latitude);
        }
        String address = contactEntity.getAddress();
        if (address != null) {
            stmt.bindString(16, address);
        } 
        String atUser = contactEntity.getAtUser();
        if (atUser != null) {
            stmt.bindString(17, atUser);
        }
 
        Integer type = contactEntity.getType();
        if (type != null) {
            stmt.bindLong(18, type);
        }
        
        Integer readCount = contactEntity.getReadCount();
        if (readCount != null) {
            stmt.bindLong(19, readCount);
        }
        
        String mobileType = contactEntity.getMobileType();
        if (mobileType != null) {
            stmt.bindString(20, mobileType);
        }  
        
        Integer network = contactEntity.getNetwork();
        if (network != null) {
            stmt.bindLong(21, network);
        } 
        
        Integer sex = contactEntity.getSex();
        if (sex != null) {
            stmt.bindLong(22, sex);
        } 
        
        Integer age = contactEntity.getAge();
        if (age != null) {
            stmt.bindLong(23, age);
        }
        
        String htmlUrl = contactEntity.getHtmlUrl();
        if (htmlUrl != null) {
            stmt.bindString(24, htmlUrl);
        }
 
        String htmlTitle = contactEntity.getHtmlTitle();
        if (htmlTitle != null) {
            stmt.bindString(25, htmlTitle);
        }
 
        String htmlImage = contactEntity.getHtmlImage();
        if (htmlImage != null) {
            stmt.bindString(26, htmlImage);
        }
        
        String groupId = contactEntity.getGroupId();
        if (groupId != null) {
            stmt.bindString(27, groupId);
        }        
        String shareAppInfo = contactEntity.getShareAppInfo();
        if (shareAppInfo != null) {
            stmt.bindString(28, shareAppInfo);
        }
        String htmlHost = contactEntity.getHtmlHost();
        if (htmlHost != null) {
            // htmlHost is the last column, ordinal 28, bound at index 29, which keeps the rule
            // that the bind index is the ordinal plus one.
            stmt.bindString(29, htmlHost);
        }        
 
    }
    
    /**
     * Runs the update through the session's callInTx and returns the row count reported by db.update. Any
     * exception is logged and 0 is returned, so 0 means either no matching row or a failed update.
     */
    public final int updateRows(final ContentValues values, final String whereClause, final String[] whereArgs) {
    	// Stays 0 when callInTx throws, so callers see the same value for a failure as for an
    	// update that matched no rows.
    	int returnValue = 0;
		try {
			// callInTx runs the callable inside a database transaction. The update commits only if
			// call returns normally; an exception rolls it back and is caught below.
			returnValue = getSession().callInTx(new Callable<Integer>() {
				
				@Override
				public Integer call() throws Exception {
					// The table name comes from the DaoConfig through getTablename, while the log
					// message below uses the static TABLENAME.
					String table = getTablename();
					
					SQLiteDatabase db = getDatabase();
					// Keys in values are column names from Properties, such as "LIKE_COUNT", and
					// each ? in whereClause is filled from whereArgs in order. For example, values
					// {LIKE_COUNT=5} with whereClause "MOMENT_ID=?" and whereArgs {"m1"} sets the
					// count on the rows with that id. A null whereClause updates every row, and
					// the call returns the number of rows changed.
					return db.update(table, values, whereClause, whereArgs);
				}
			});
		} catch (Exception e) {
			// The message may show null when the exception carries no message; the exception is
			// not rethrown.
			AppLogger.logError(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
		}
		
		// identityScope and identityScopeLong are cleared after every call, whether the update succeeded or threw.
		if (identityScope != null) {
			// Both scopes are cleared completely, not entry by entry, because a raw where clause
			// can change rows that are not known by key here. Any cached Moment could now be out
			// of date, so clearing makes the next load read fresh values from the table.
			identityScope.clear();
		}
		
		if (identityScopeLong != null) {
			identityScopeLong.clear();
		}
		
		// The row count from db.update, or 0 after a caught exception.
		return returnValue;
	}

    /**
     * Tells the base class that Moment entities can be updated through this DAO.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
