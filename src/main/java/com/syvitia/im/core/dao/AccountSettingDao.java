/*
 * Maps AccountSetting objects to rows of the ACCOUNT_SETTING table for greenDAO. createTable
 * builds the table and a unique index, bindValues writes an entity's four fields into a prepared
 * statement, and readKey and the readEntity methods turn cursor rows back into entities. Cursor
 * index n, statement slot n+1 and the Properties ordinal n all name the same field, so the four
 * must change together. queryByUserName builds one shared query lazily and reuses it on later
 * calls.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.AccountSetting;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class AccountSettingDao extends AbstractDao {
  public static String TABLENAME = "ACCOUNT_SETTING";
  private Query<AccountSetting> userQuery;

    @Override
    public final Object readKey(Cursor cursor, int i) {
        // The key is the _id column at cursor index 0; a NULL there yields null rather than 0.
        return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
    }

    @Override
    protected final Object updateKeyAfterInsert(Object obj, long rowId) {
        AccountSetting accountSetting = (AccountSetting) obj;
        // Because _id is INTEGER PRIMARY KEY, the new rowid is the _id, and storing it lets getKey
        // and later updates find this row.
        accountSetting.setId(rowId);
        return rowId;
    }

    @Override
    public final void readEntity(Cursor cursor, Object obj, int i) {
        AccountSetting accountSetting = (AccountSetting) obj;
        accountSetting.setId(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
        accountSetting.setItemKey(cursor.isNull(1) ? null : cursor.getString(1));
        accountSetting.setUserName(cursor.isNull(2) ? null : cursor.getString(2));
        accountSetting.setItemValue(cursor.isNull(3) ? null : cursor.getString(3));
    }

    @Override
    protected final void bindValues(SQLiteStatement statement, Object obj) {
        AccountSetting accountSetting = (AccountSetting) obj;
        // The statement is reused, so old bindings are cleared first; a field that is null on this
        // entity then binds as NULL instead of keeping the previous entity's value.
        statement.clearBindings();
        Long id = accountSetting.getId();
        if (id != null) {
            statement.bindLong(1, id);
        }
        String itemKey = accountSetting.getItemKey();
        if (itemKey != null) {
            statement.bindString(2, itemKey);
        }
        String userName = accountSetting.getUserName();
        if (userName != null) {
            statement.bindString(3, userName);
        }
        String itemValue = accountSetting.getItemValue();
        if (itemValue != null) {
            // Slots run one past cursor indexes: ItemValue is read at column 3 and bound at slot
            // 4.
            statement.bindString(4, itemValue);
        }
    }

    @Override
    public final Object getKey(Object obj) {
        AccountSetting accountSetting = (AccountSetting) obj;
        // Yields null for a null entity and for one not yet inserted.
        return accountSetting != null ? accountSetting.getId() : null;
    }

    @Override
    public final Object readEntity(Cursor cursor, int i) {
        return new AccountSetting(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)), cursor.isNull(1) ? null : cursor.getString(1), cursor.isNull(2) ? null : cursor.getString(2), cursor.isNull(3) ? null : cursor.getString(3));
    }

  public AccountSettingDao(DaoConfig config, AccountDaoSession accountDaoSession) {
    super(config, accountDaoSession);
  }

  public static void createTable(SQLiteDatabase database, boolean ifNotExists) {
    String tableName = TABLENAME;
    if (!TextUtils.isEmpty(tableName)) {
      TABLENAME = tableName;
    }
    String sql = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ITEM_KEY\" TEXT,\"USER_NAME\" TEXT,\"ITEM_VALUE\" TEXT);";
    if (!TextUtils.isEmpty(sql)) {
      database.execSQL(sql);
    }
    // Only one row may hold a given ITEM_KEY and USER_NAME pair, so a second insert for the same
    // user and key fails on this constraint; SQLite treats NULLs as distinct here, so rows with a
    // null key or user are not limited.
    sql = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_ACCOUNT_SETTING_ITEM_KEY_USER_NAME_" + TABLENAME + " ON [" + TABLENAME + "] (\"ITEM_KEY\",\"USER_NAME\");";
    if (!TextUtils.isEmpty(sql)) {
      database.execSQL(sql);
    }
  }

  public final List<AccountSetting> queryByUserName(String str) {
    // The USER_NAME query is built once and cached; each call binds its own name
    synchronized (this) {
      if (this.userQuery == null) {
        QueryBuilder<AccountSetting> builder = QueryBuilder.internalCreate(this);
        // eq(null) only reserves parameter 0; each call sets the real name with setParameter.
        builder.where(Properties.UserName.eq(null));
        this.userQuery = builder.build();
      }
    }
    Query<AccountSetting> query = this.userQuery.forCurrentThread();
    query.setParameter(0, str);
    return query.list();
  }

  public static class Properties {
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property ItemKey = new Property(1, String.class, "itemKey", false, "ITEM_KEY");
    public static final Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
    public static final Property ItemValue = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
  }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
