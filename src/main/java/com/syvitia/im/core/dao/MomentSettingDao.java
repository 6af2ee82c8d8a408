/*
 * Maps MomentSetting rows, one string value per account name and item key, to objects through
 * greenDAO. createTable builds the MOMENT_SETTING table with a unique index on the account name
 * and key pair. bindValues, readEntity and readKey convert between entities and rows by the column
 * order in Properties, and updateKeyAfterInsert stores the new row id.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.MomentSetting;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MomentSettingDao extends AbstractDao {
    public static String TABLENAME = "MOMENT_SETTING";


    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Accountname = new Property(1, String.class, "accountname", false, "ACCOUNTNAME");
        public final static Property Itemkey = new Property(2, String.class, "itemkey", false, "ITEMKEY");
        public final static Property Itemvalue = new Property(3, String.class, "itemvalue", false, "ITEMVALUE");
    }


    public MomentSettingDao(DaoConfig config, MomentDaoSession daoSession) {
        super(config, daoSession);
    }

    // The table and its index are always created with IF NOT EXISTS; the flag is not used.
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String newTable = TABLENAME;
        if (!TextUtils.isEmpty(newTable)) {
            TABLENAME = newTable;
        }
        String sql = "CREATE TABLE IF NOT EXISTS \"" + newTable + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNTNAME\" TEXT," + // 1: accountname
                "\"ITEMKEY\" TEXT," + // 2: itemkey
                "\"ITEMVALUE\" TEXT);"; // 3: itemvalue
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        // 创建索引
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS " + "IDX_MOMENT_SETTING_ACCOUNTNAME_ITEMKEY_" + TABLENAME + " ON [" + TABLENAME + "]" +
                " (\"ACCOUNTNAME\",\"ITEMKEY\");";
        // The unique index allows one row per (ACCOUNTNAME, ITEMKEY) pair, so inserting a second
        // row for account a and key k fails with a constraint error. SQLite does not treat NULLs
        // as equal here, so rows with a NULL account or key may repeat.
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        MomentSetting entity = (MomentSetting) o;
        // Parameters 1 to 4 are the Properties ordinals plus one. Clearing first makes a null
        // field bind as NULL rather than keep an earlier value, and a null id lets SQLite assign
        // _id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String accountname = entity.getAccountname();
        if (accountname != null) {
            stmt.bindString(2, accountname);
        }

        String itemkey = entity.getItemkey();
        if (itemkey != null) {
            stmt.bindString(3, itemkey);
        }

        String itemvalue = entity.getItemvalue();
        if (itemvalue != null) {
            stmt.bindString(4, itemvalue);
        }
    }

    /** @inheritdoc */
    @Override
	public final Object getKey(Object o) {
        // A null entity, or one not yet inserted, gives a null key.
        MomentSetting entity = (MomentSetting) o;
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Reads the fixed columns 0 to 3 in Properties order; each NULL gives a null field.
        MomentSetting entity = new MomentSetting(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getString(1), // accountname
                cursor.isNull(2) ? null : cursor.getString(2), // itemkey
                cursor.isNull(3) ? null : cursor.getString(3) // itemvalue
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, Object o, int offset) {
        // Overwrites every field of the existing object, nulls included.
        MomentSetting entity = (MomentSetting) o;
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setAccountname(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setItemkey(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setItemvalue(cursor.isNull(3) ? null : cursor.getString(3));
    }

    /** @inheritdoc */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    protected final Object updateKeyAfterInsert(Object o, long rowId) {
        ((MomentSetting) o).setId(rowId);
        // The row id reported after the insert equals _id because _id is an INTEGER PRIMARY KEY;
        // it becomes the entity's id and key.
        return Long.valueOf(rowId);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
