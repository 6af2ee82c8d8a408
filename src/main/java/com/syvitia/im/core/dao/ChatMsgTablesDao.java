/*
 * Maps ChatMsgTables entities to a four-column SQLite table through greenDAO's AbstractDao, keyed
 * by the Long _id that SQLite assigns. createTable builds the table and then a unique index on
 * TABLE_NNAME, both from SQL that the static helpers assemble using the shared static TABLENAME.
 * On writes, bindValues turns an entity into statement parameters and updateKeyAfterInsert copies
 * the new row id back. On reads, readKey and the readEntity overloads rebuild the entity from
 * cursor columns. Properties, the SQL, the binds and the reads all rely on the same column order.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.ChatMsgTables;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ChatMsgTablesDao extends AbstractDao<ChatMsgTables, Long> {

    /**
     * Public and non-final, so whatever it holds when createTable or createIndexSql runs names the
     * table and the index that they emit.
     */
    public static String TABLENAME = "CHAT_MSG_TABLES";
    /**
     * Ordinal n is cursor column n and bind index n+1; for example, CreateTime is read from column
     * 2 and bound at index 3. The true flag marks Id as the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TableNname = new Property(1, String.class, "tableNname", false, "TABLE_NNAME");
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property Resver = new Property(3, String.class, "resver", false, "RESVER");
    }

    public ChatMsgTablesDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String tableName = ChatMsgTablesDao.TABLENAME;
        if(!TextUtils.isEmpty(tableName)) {
            ChatMsgTablesDao.TABLENAME = tableName;
        }
        // The table SQL runs first because CREATE INDEX fails on a table that does not exist yet.
        String sql = ChatMsgTablesDao.createTableSql(true, tableName);
        if(!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
        String sql_index = ChatMsgTablesDao.createIndexSql(true);
        if(!TextUtils.isEmpty(sql_index)) {
            db.execSQL(sql_index);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMsgTables entity) {
        // Clearing keeps a null field's parameter NULL instead of reusing a value bound for an
        // earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so AUTOINCREMENT assigns a new row id larger than any used
        // before, and updateKeyAfterInsert then writes it into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tableNname = entity.getTableNname();
        if (tableNname != null) {
            stmt.bindString(2, tableNname);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
 
        String resver = entity.getResver();
        if (resver != null) {
            stmt.bindString(4, resver);
        }
    }

    /** @inheritdoc */
    // Columns are always read from the start of the row; the offset is not applied.
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    /** @inheritdoc */
    @Override
    public final ChatMsgTables readEntity(Cursor cursor, int offset) {
        // A row (5, "a", 1000, NULL) yields id 5, tableNname "a", createTime 1000 and resver null.
        ChatMsgTables entity = new ChatMsgTables( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // tableNname
            cursor.isNull(2) ? null : cursor.getLong(2), // createTime
            cursor.isNull(3) ? null : cursor.getString(3) // resver
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, ChatMsgTables entity, int offset) {
        // Every field is set, nulls included, so nothing from the entity's earlier state survives
        // a reload.
        entity.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setTableNname(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setCreateTime(cursor.isNull(2) ? null : cursor.getLong(2));
        entity.setResver(cursor.isNull(3) ? null : cursor.getString(3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatMsgTables entity, long rowId) {
        // The rowid returned by the insert is the same value as _id, because an INTEGER PRIMARY
        // KEY column is SQLite's rowid alias.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public final Long getKey(ChatMsgTables entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    public static String createTableSql(boolean ifNotExists, String table) {
        StringBuilder builder = new StringBuilder();
        // IF NOT EXISTS is written in every case, so running this against a database that already
        // has the table changes nothing.
        builder.append("CREATE TABLE ").append("IF NOT EXISTS ").append('"');
        builder.append(table);
        builder.append("\"");
        builder.append(" (");
        builder.append("\"_id\"").append(" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        builder.append("\"TABLE_NNAME\"").append(" TEXT,");
        builder.append("\"CREATE_TIME\"").append(" INTEGER,");
        builder.append("\"RESVER\"").append(" TEXT");
        builder.append(");");
        return builder.toString();
    }
    
    public static String createIndexSql(boolean ifNotExists) {
        StringBuilder builder = new StringBuilder();
        // Because the index is UNIQUE, inserting a second row with an existing TABLE_NNAME fails
        // with a constraint error. NULL values do not collide, since SQLite treats them as
        // distinct in unique indexes.
        builder.append("CREATE UNIQUE INDEX ").append("IF NOT EXISTS ");
        // For the default name this produces IDX_CHAT_MSG_TABLES_TABLE_NNAME_CHAT_MSG_TABLES.
        builder.append("IDX_CHAT_MSG_TABLES_TABLE_NNAME_").append(ChatMsgTablesDao.TABLENAME);
        builder.append(" ON [").append(ChatMsgTablesDao.TABLENAME);
        builder.append("] ");
        builder.append("(\"TABLE_NNAME\");");
        return builder.toString();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
