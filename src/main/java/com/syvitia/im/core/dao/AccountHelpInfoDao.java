/*
 * Maps AccountHelpInfo entities to the ACCOUNT_HELP_INFO table for greenDAO. createTable builds
 * the schema, bindValues writes entity fields into statement slots 1–6, and readEntity reads
 * cursor columns 0–5 back in the same order. The row key is the text user name, not the SQLite row
 * id. update2 runs a whole-table update inside a session transaction and then empties the identity
 * caches. The column order in Properties, the CREATE statement, binding and reading must stay in
 * step.
 */
package com.syvitia.im.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.concurrent.Callable;

/**
 * DAO for table "ACCOUNT_HELP_INFO".
*/
public class AccountHelpInfoDao extends AbstractDao {

    /**
     * Used as the table name in the CREATE statement and as the log tag in update2.
     */
    public static String TABLENAME = "ACCOUNT_HELP_INFO";

    /**
     * Properties of entity AccountHelpInfo.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals match cursor column indexes, and each is one less than its bind slot
         * (ordinal 0 is bound at slot 1).
         */
        public final static Property UserName = new Property(0, String.class, "userName", true, "USER_NAME");
        public final static Property SessionKey = new Property(1, String.class, "sessionKey", false, "SESSION_KEY");
        public final static Property UserId = new Property(2, Integer.class, "userId", false, "USER_ID");
        public final static Property AccountName = new Property(3, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property UserPwd = new Property(4, String.class, "userPwd", false, "USER_PWD");
        public final static Property IsLastLogin = new Property(5, Integer.class, "isLastLogin", false, "IS_LAST_LOGIN");
    }


    public AccountHelpInfoDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

	/**
     * Creates the underlying database table (always IF NOT EXISTS).
     */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String tableName = TABLENAME;
		if (!TextUtils.isEmpty(tableName)) {
			TABLENAME = tableName;
		}
		// USER_NAME is the primary key and may not be null; every other column accepts null.
		String sql = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (" + //
				"\"USER_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: userName
				"\"SESSION_KEY\" TEXT," + // 1: sessionKey
				"\"USER_ID\" INTEGER," + // 2: userId
				"\"ACCOUNT_NAME\" TEXT," + // 3: accountName
				"\"USER_PWD\" TEXT," + // 4: userPwd
				"\"IS_LAST_LOGIN\" INTEGER);"; // 5: isLastLogin

		if (!TextUtils.isEmpty(sql)) {
			db.execSQL(sql);
		}
	}


	/**
	 * Returns the user name rather than rowId, because the primary key is the USER_NAME text
	 * column.
	 */
	@Override
	protected final Object updateKeyAfterInsert(Object entity, long rowId) {

		AccountHelpInfo accountHelpInfo = (AccountHelpInfo) entity;
		return accountHelpInfo.getUserName();
	}

	@Override
	public final Object getKey(Object entity) {

		AccountHelpInfo accountHelpInfo = (AccountHelpInfo) entity;
		// A null entity gives a null key instead of throwing.
		return (accountHelpInfo != null ? accountHelpInfo.getUserName() : null);
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Object entity) {

		AccountHelpInfo accountHelpInfo = (AccountHelpInfo) entity;

		// Clears values left from the statement's previous use, so a null field binds as NULL
		// rather than reusing an earlier entity's value.
		stmt.clearBindings();

		String userName = accountHelpInfo.getUserName();
		if (null != userName) {

			stmt.bindString(1, userName);
		}

		String bindMob = accountHelpInfo.getSessionKey();
		if (null != bindMob) {

			stmt.bindString(2, bindMob);
		}

		Integer un_default_create_time = accountHelpInfo.getUserId();
		if (null != un_default_create_time) {

			stmt.bindLong(3, un_default_create_time);
		}

		String contact_count = accountHelpInfo.getAccountName();
		if (null != contact_count) {

			stmt.bindString(4, contact_count);
		}

		String un_default_modify_time = accountHelpInfo.getUserPwd();
		if (null != un_default_modify_time) {

			stmt.bindString(5, un_default_modify_time);
		}

		Integer cover_image_url = accountHelpInfo.getIsLastLogin();
		if (null != cover_image_url) {

			stmt.bindLong(6, cover_image_url);
		}
	}

	@Override
	public final Object readEntity(Cursor cursor, int i) {

		// Each column is checked with isNull first so that SQL NULL becomes a null field instead
		// of 0 or an empty value.
		AccountHelpInfo accountHelpInfo = new AccountHelpInfo(//
				cursor.isNull(0) ? null : cursor.getString(0), // 0: userName
				cursor.isNull(1) ? null : cursor.getString(1), // 1: sessionKey
				cursor.isNull(2) ? null : cursor.getInt(2), // 2: userId
				cursor.isNull(3) ? null : cursor.getString(3), // 3: accountName
				cursor.isNull(4) ? null : cursor.getString(4), // 4: userPwd
				cursor.isNull(5) ? null : cursor.getInt(5) // 5: isLastLogin
		);

		return accountHelpInfo;
	}

	@Override
	public final void readEntity(Cursor cursor, Object entity, int i) {

		// Fills an existing entity in place from columns 0–5 in the same order as the constructor
		// call above.
		AccountHelpInfo ahi = (AccountHelpInfo) entity;

		// userName
		ahi.setUserName(cursor.isNull(0) ? null : cursor.getString(0));
		// SESSION_KEY
		ahi.setSessionKey(cursor.isNull(1) ? null : cursor.getString(1));
		// USER_ID
		ahi.setUserId(cursor.isNull(2) ? null : cursor.getInt(2));
		// ACCOUNT_NAME
		ahi.setAccountName(cursor.isNull(3) ? null : cursor.getString(3));
		// USER_PWD
		ahi.setUserPwd(cursor.isNull(4) ? null : cursor.getString(4));
		// IS_LAST_LOGIN
		ahi.setIsLastLogin(cursor.isNull(5) ? null : cursor.getInt(5));
	}

	@Override
	public final Object readKey(Cursor cursor, int columnOffset) {

        // The key is read from column 0, the USER_NAME column.
        return cursor.isNull(0) ? null : cursor.getString(0);
    }

	/**
	 * Description: 更新数据（whereClause 与 whereArgs 不参与更新，作用于整张表）
	 */
	public final int update2 (final ContentValues values, final String whereClause, final String[] whereArgs) {

		int effect = 0;
		try {

			// Passing null as the where clause and its arguments makes the update apply to every
			// row in the table.
			effect = getSession().callInTx(new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {

					String tableName = getTablename();
					return getDatabase().update(tableName, values, null, null);
				}
			});
		} catch (Exception exception) {

			// A failed update is logged and not rethrown, so the method returns 0.
			AppLogger.logError(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + exception.getMessage());
		}

		// Cached entities are dropped even when the update failed, so later loads read fresh rows
		// instead of stale cached objects.
		if (null != identityScope) {

			identityScope.clear();
		}

		if (null != identityScopeLong) {

			identityScopeLong.clear();
		}

		return effect;
	}

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
