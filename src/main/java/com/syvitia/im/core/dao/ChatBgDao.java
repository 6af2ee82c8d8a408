/*
 * Maps ChatBg objects to the 21-column CHAT_BG table for greenDAO. createTable issues the CREATE
 * TABLE statement, bindValues copies each field into a prepared insert or update statement, and
 * readKey and the two readEntity methods rebuild entities from cursor rows. Field order is fixed
 * in four places that must agree: the column list in createTable, the cursor indexes in
 * readEntity, the statement slots in bindValues (cursor index plus one) and the ordinals in
 * Properties. A new field has to go at the same position in all four and in the ChatBg
 * constructor.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.ChatBg;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class ChatBgDao extends AbstractDao {
  /**
   * Read by createTable to build the statement; it is a non-final static, so every ChatBgDao
   * shares this one value.
   */
  public static String TABLENAME = "CHAT_BG";

    @Override
    public final Object readKey(Cursor cursor, int i) {
        // Column 0 holds the _id primary key; a NULL there yields a null key instead of 0.
        return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
    }

    @Override
    protected final Object updateKeyAfterInsert(Object obj, long rowId) {
        ChatBg chatBg = (ChatBg) obj;
        // Since _id is INTEGER PRIMARY KEY, the rowid and _id are the same value, so getKey
        // returns this id from now on.
        chatBg.setId(rowId);
        return rowId;
    }

    @Override
    public final void readEntity(Cursor cursor, Object obj, int i) {
        // Overwrites every field of an existing ChatBg, so a NULL column clears its field to null
        // rather than leaving the old value in place.
        ChatBg chatBg = (ChatBg) obj;
        chatBg.setId(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
        chatBg.setName(cursor.isNull(1) ? null : cursor.getString(1));
        chatBg.setDisc(cursor.isNull(2) ? null : cursor.getString(2));
        chatBg.setOrg_url(cursor.isNull(3) ? null : cursor.getString(3));
        chatBg.setThumb_url(cursor.isNull(4) ? null : cursor.getString(4));
        chatBg.setOrg_path(cursor.isNull(5) ? null : cursor.getString(5));
        chatBg.setThumb_path(cursor.isNull(6) ? null : cursor.getString(6));
        // STATUS and CREATE_TIME are read as 64-bit longs, while SOURCE, the TYPE columns and
        // VERSION are read with getInt as 32-bit ints, matching the Long and Integer types
        // declared in Properties.
        chatBg.setStatus(cursor.isNull(7) ? null : Long.valueOf(cursor.getLong(7)));
        chatBg.setSource(cursor.isNull(8) ? null : Integer.valueOf(cursor.getInt(8)));
        chatBg.setCreate_time(cursor.isNull(9) ? null : Long.valueOf(cursor.getLong(9)));
        chatBg.setAuthor(cursor.isNull(10) ? null : cursor.getString(10));
        chatBg.setTime_limit(cursor.isNull(11) ? null : cursor.getString(11));
        chatBg.setType1(cursor.isNull(12) ? null : Integer.valueOf(cursor.getInt(12)));
        chatBg.setType2(cursor.isNull(13) ? null : Integer.valueOf(cursor.getInt(13)));
        chatBg.setType3(cursor.isNull(14) ? null : Integer.valueOf(cursor.getInt(14)));
        chatBg.setType4(cursor.isNull(15) ? null : Integer.valueOf(cursor.getInt(15)));
        chatBg.setType5(cursor.isNull(16) ? null : Integer.valueOf(cursor.getInt(16)));
        chatBg.setType6(cursor.isNull(17) ? null : Integer.valueOf(cursor.getInt(17)));
        chatBg.setFont_color1(cursor.isNull(18) ? null : cursor.getString(18));
        chatBg.setFont_color2(cursor.isNull(19) ? null : cursor.getString(19));
        // VERSION is the last column, index 20; a new column would follow it here and in the
        // constructor call below.
        chatBg.setVersion(cursor.isNull(20) ? null : Integer.valueOf(cursor.getInt(20)));
    }

    @Override
    protected final void bindValues(SQLiteStatement statement, Object obj) {
        ChatBg chatBg = (ChatBg) obj;
        // The statement is reused across entities, so old values are cleared first and every slot
        // whose field is null here stays NULL.
        statement.clearBindings();
        Long id = chatBg.getId();
        if (id != null) {
            // Slots are cursor indexes plus one: id is column 0 and slot 1, and version, at column
            // 20, goes to slot 21.
            statement.bindLong(1, id);
        }
        String name = chatBg.getName();
        if (name != null) {
            statement.bindString(2, name);
        }
        String disc = chatBg.getDisc();
        if (disc != null) {
            statement.bindString(3, disc);
        }
        String org_url = chatBg.getOrg_url();
        if (org_url != null) {
            statement.bindString(4, org_url);
        }
        String thumb_url = chatBg.getThumb_url();
        if (thumb_url != null) {
            statement.bindString(5, thumb_url);
        }
        String org_path = chatBg.getOrg_path();
        if (org_path != null) {
            statement.bindString(6, org_path);
        }
        String thumb_path = chatBg.getThumb_path();
        if (thumb_path != null) {
            statement.bindString(7, thumb_path);
        }
        Long status = chatBg.getStatus();
        if (status != null) {
            statement.bindLong(8, status);
        }
        Integer source = chatBg.getSource();
        if (source != null) {
            // SQLite has a single integer storage class, so Integer fields are widened and bound
            // with bindLong just like the Long ones.
            statement.bindLong(9, source.intValue());
        }
        Long create_time = chatBg.getCreate_time();
        if (create_time != null) {
            statement.bindLong(10, create_time);
        }
        String author = chatBg.getAuthor();
        if (author != null) {
            statement.bindString(11, author);
        }
        String time_limit = chatBg.getTime_limit();
        if (time_limit != null) {
            statement.bindString(12, time_limit);
        }
        Integer type1 = chatBg.getType1();
        if (type1 != null) {
            statement.bindLong(13, type1.intValue());
        }
        Integer type2 = chatBg.getType2();
        if (type2 != null) {
            statement.bindLong(14, type2.intValue());
        }
        Integer type3 = chatBg.getType3();
        if (type3 != null) {
            statement.bindLong(15, type3.intValue());
        }
        Integer type4 = chatBg.getType4();
        if (type4 != null) {
            statement.bindLong(16, type4.intValue());
        }
        Integer type5 = chatBg.getType5();
        if (type5 != null) {
            statement.bindLong(17, type5.intValue());
        }
        Integer type6 = chatBg.getType6();
        if (type6 != null) {
            statement.bindLong(18, type6.intValue());
        }
        String font_color1 = chatBg.getFont_color1();
        if (font_color1 != null) {
            statement.bindString(19, font_color1);
        }
        String font_color2 = chatBg.getFont_color2();
        if (font_color2 != null) {
            statement.bindString(20, font_color2);
        }
        Integer version = chatBg.getVersion();
        if (version != null) {
            statement.bindLong(21, version.intValue());
        }
    }

    @Override
    public final Object getKey(Object obj) {
        ChatBg chatBg = (ChatBg) obj;
        // Yields null for a null entity and for one not inserted yet.
        return chatBg != null ? chatBg.getId() : null;
    }

    @Override
    public final Object readEntity(Cursor cursor, int i) {
        // The arguments follow cursor columns 0 to 20 in order, so the ChatBg constructor's
        // parameter order must match the table's column order exactly.
        return new ChatBg(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)), cursor.isNull(1) ? null : cursor.getString(1), cursor.isNull(2) ? null : cursor.getString(2), cursor.isNull(3) ? null : cursor.getString(3), cursor.isNull(4) ? null : cursor.getString(4), cursor.isNull(5) ? null : cursor.getString(5), cursor.isNull(6) ? null : cursor.getString(6), cursor.isNull(7) ? null : Long.valueOf(cursor.getLong(7)), cursor.isNull(8) ? null : Integer.valueOf(cursor.getInt(8)), cursor.isNull(9) ? null : Long.valueOf(cursor.getLong(9)), cursor.isNull(10) ? null : cursor.getString(10), cursor.isNull(11) ? null : cursor.getString(11), cursor.isNull(12) ? null : Integer.valueOf(cursor.getInt(12)), cursor.isNull(13) ? null : Integer.valueOf(cursor.getInt(13)), cursor.isNull(14) ? null : Integer.valueOf(cursor.getInt(14)), cursor.isNull(15) ? null : Integer.valueOf(cursor.getInt(15)), cursor.isNull(16) ? null : Integer.valueOf(cursor.getInt(16)), cursor.isNull(17) ? null : Integer.valueOf(cursor.getInt(17)), cursor.isNull(18) ? null : cursor.getString(18), cursor.isNull(19) ? null : cursor.getString(19), cursor.isNull(20) ? null : Integer.valueOf(cursor.getInt(20)));
    }

  public ChatBgDao(DaoConfig config, ChatDaoSession chatDaoSession) {
    super(config, chatDaoSession);
  }

  public static void createTable(SQLiteDatabase database, boolean ifNotExists) {
    String tableName = TABLENAME;
    if (!TextUtils.isEmpty(tableName)) {
      TABLENAME = tableName;
    }
    // Columns are declared in the same order as the cursor indexes and Properties ordinals; with
    // AUTOINCREMENT, SQLite never reuses the _id of a deleted row. No index is created, so lookups
    // by any column other than _id scan the table.
    String sql = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"NAME\" TEXT,\"DISC\" TEXT,\"ORG_URL\" TEXT,\"THUMB_URL\" TEXT,\"ORG_PATH\" TEXT,\"THUMB_PATH\" TEXT,\"STATUS\" INTEGER,\"SOURCE\" INTEGER,\"CREATE_TIME\" INTEGER,\"AUTHOR\" TEXT,\"TIME_LIMIT\" TEXT,\"TYPE1\" INTEGER,\"TYPE2\" INTEGER,\"TYPE3\" INTEGER,\"TYPE4\" INTEGER,\"TYPE5\" INTEGER,\"TYPE6\" INTEGER,\"FONT_COLOR1\" TEXT,\"FONT_COLOR2\" TEXT,\"VERSION\" INTEGER);";
    if (!TextUtils.isEmpty(sql)) {
      database.execSQL(sql);
    }
  }

  /**
   * Describes each column for greenDAO's query builder: ordinal (the cursor index), Java type,
   * field name, whether it is the primary key, and column name; a condition such as
   * Properties.Version.eq(...) compares against the VERSION column.
   */
  public static class Properties {
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property Name = new Property(1, String.class, "name", false, "NAME");
    public static final Property Disc = new Property(2, String.class, "disc", false, "DISC");
    public static final Property OrgUrl = new Property(3, String.class, "org_url", false, "ORG_URL");
    public static final Property ThumbUrl = new Property(4, String.class, "thumb_url", false, "THUMB_URL");
    public static final Property OrgPath = new Property(5, String.class, "org_path", false, "ORG_PATH");
    public static final Property ThumbPath = new Property(6, String.class, "thumb_path", false, "THUMB_PATH");
    public static final Property Status = new Property(7, Long.class, "status", false, "STATUS");
    public static final Property Source = new Property(8, Integer.class, "source", false, "SOURCE");
    public static final Property CreateTime = new Property(9, Long.class, "create_time", false, "CREATE_TIME");
    public static final Property Author = new Property(10, String.class, "author", false, "AUTHOR");
    public static final Property TimeLimit = new Property(11, String.class, "time_limit", false, "TIME_LIMIT");
    public static final Property Type1 = new Property(12, Integer.class, "type1", false, "TYPE1");
    public static final Property Type2 = new Property(13, Integer.class, "type2", false, "TYPE2");
    public static final Property Type3 = new Property(14, Integer.class, "type3", false, "TYPE3");
    public static final Property Type4 = new Property(15, Integer.class, "type4", false, "TYPE4");
    public static final Property Type5 = new Property(16, Integer.class, "type5", false, "TYPE5");
    public static final Property Type6 = new Property(17, Integer.class, "type6", false, "TYPE6");
    public static final Property FontColor1 = new Property(18, String.class, "font_color1", false, "FONT_COLOR1");
    public static final Property FontColor2 = new Property(19, String.class, "font_color2", false, "FONT_COLOR2");
    public static final Property Version = new Property(20, Integer.class, "version", false, "VERSION");
  }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
