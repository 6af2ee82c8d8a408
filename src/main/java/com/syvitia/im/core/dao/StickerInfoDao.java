/*
 * Stores StickerInfo objects as rows of a 31-column SQLite table through greenDAO's base-class
 * hooks. createTable builds the schema, bindValues copies an entity's fields into a statement by
 * position, the two readEntity methods and readKey turn a cursor row back into an object or key,
 * and updateKeyAfterInsert puts the new row id on the entity. One column order is shared by the
 * Properties ordinals, the CREATE TABLE list, the bind indexes (ordinal plus one) and the cursor
 * indexes, so a column change must touch all four. update5 runs a direct ContentValues update and
 * then empties the entity caches.
 */
package com.syvitia.im.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.concurrent.Callable;

/**
 * The base class is used as a raw type, so entities and keys arrive as Object and each hook casts
 * them to StickerInfo or Long itself.
 */
public class StickerInfoDao extends AbstractDao {

    /**
     * Public, static and not final, so any code can change it. createTable and the log tag in
     * update5 read it, but the update itself uses getTablename(), which comes from the DaoConfig.
     */
    public static String TABLENAME="STICKER_INFO";

    /**
     * The session passed here is what getSession() returns, and update5 uses it to open its
     * transaction.
     */
    public StickerInfoDao(DaoConfig config, ContactDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Properties of entity StickerInfo, one per table column.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name, and Id
         * is the only key. The ordinal is the cursor index that readEntity reads, and ordinal plus
         * one is the bind index. For example, Price with ordinal 12 is bound at 13 and read from
         * column 12.
         */
        public final static Property Id = new Property(0,Long.class,"id",true,"_id");

        public final static Property Name = new Property(1,String.class,"name",false,"NAME");

        public final static Property StickId = new Property(2,Long.class,"stickId",false,"STICK_ID");

        public final static Property DisplayName = new Property(3,String.class,"displayName",false,"DISPLAY_NAME");

        public final static Property IconPath = new Property(4,String.class,"iconPath",false,"ICON_PATH");

        public final static Property State = new Property(5,Integer.class,"state",false,"STATE");

        public final static Property Url = new Property(6,String.class,"url",false,"URL");

        public final static Property Desc = new Property(7,String.class,"desc",false,"DESC");

        public final static Property Condition = new Property(8,String.class,"condition",false,"CONDITION");

        public final static Property Format = new Property(9,Integer.class,"format",false,"FORMAT");

        public final static Property Type = new Property(10,Integer.class,"type",false,"TYPE");

        public final static Property Author = new Property(11,String.class,"author",false,"AUTHOR");

        /**
         * The only Double column: it is declared REAL, bound with bindDouble and read with
         * getDouble.
         */
        public final static Property Price = new Property(12,Double.class,"price",false,"PRICE");

        public final static Property Size = new Property(13,Integer.class,"size",false,"SIZE");

        public final static Property Source = new Property(14,Integer.class,"source",false,"SOURCE");

        public final static Property Createtime = new Property(15,Long.class,"createtime",false,"CREATETIME");

        public final static Property ImportTime = new Property(16,Long.class,"importTime",false,"IMPORT_TIME");

        public final static Property Version = new Property(17,String.class,"version",false,"VERSION");

        public final static Property CoverMd5 = new Property(18,String.class,"coverMd5",false,"COVER_MD5");

        public final static Property IsMine = new Property(19,Integer.class,"isMine",false,"IS_MINE");

        public final static Property Sort = new Property(20,Integer.class,"sort",false,"SORT");

        /**
         * Unlike State, which is an Integer, Status is a Long and goes through bindLong and
         * getLong as a 64-bit value.
         */
        public final static Property Status = new Property(21,Long.class,"status",false,"STATUS");

        public final static Property Count = new Property(22,Integer.class,"count",false,"COUNT");

        public final static Property Thumbs = new Property(23,String.class,"thumbs",false,"THUMBS");

        public final static Property IsFromstore = new Property(24,Integer.class,"isFromstore",false,"IS_FROMSTORE");

        public final static Property IconActiveUrl = new Property(25,String.class,"iconActiveUrl",false,"ICON_ACTIVE_URL");

        public final static Property IconInactiveUrl = new Property(26,String.class,"iconInactiveUrl",false,"ICON_INACTIVE_URL");

        public final static Property PcEmojiIconUrlPrefix = new Property(27,String.class,"pcEmojiIconUrlPrefix",false,"PC_EMOJI_ICON_URL_PREFIX");

        public final static Property IsHide = new Property(28,Integer.class,"isHide",false,"IS_HIDE");

        /**
         * Remark and LimitTime, ordinals 29 and 30, are not passed to the StickerInfo constructor
         * in readEntity but are set through setters after it.
         */
        public final static Property Remark = new Property(29,String.class,"remark",false,"REMARK");

        public final static Property LimitTime = new Property(30,String.class,"limitTime",false,"LIMIT_TIME");
    }

    /** Always creates the table with IF NOT EXISTS, whatever the flag says. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Writing TABLENAME back to itself leaves it unchanged, so the table created is named by
        // whatever TABLENAME holds at call time.
        String tableName = TABLENAME;
        if(!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // STICK_ID UNIQUE makes inserting a second row with the same non-null stick id fail with a
        // constraint error, while SQLite lets any number of rows hold NULL there. AUTOINCREMENT
        // keeps _id values from being reused after rows are deleted.
        String createSQL = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"NAME\" TEXT," + "\"STICK_ID\" INTEGER UNIQUE ," + "\"DISPLAY_NAME\" TEXT,"
                + "\"ICON_PATH\" TEXT," + "\"STATE\" INTEGER," + "\"URL\" TEXT," + "\"DESC\" TEXT,"
                + "\"CONDITION\" TEXT,"  + "\"FORMAT\" INTEGER," + "\"TYPE\" INTEGER,"
                + "\"AUTHOR\" TEXT,"  + "\"PRICE\" REAL,"
                + "\"SIZE\" INTEGER,"  + "\"SOURCE\" INTEGER," + "\"CREATETIME\" INTEGER,"
                + "\"IMPORT_TIME\" INTEGER,"  + "\"VERSION\" TEXT,"
                + "\"COVER_MD5\" TEXT,"  + "\"IS_MINE\" INTEGER,"
                + "\"SORT\" INTEGER," + "\"STATUS\" INTEGER,"
                + "\"COUNT\" INTEGER,"  + "\"THUMBS\" TEXT,"
                + "\"IS_FROMSTORE\" INTEGER,"
                + "\"ICON_ACTIVE_URL\" TEXT,"
                + "\"ICON_INACTIVE_URL\" TEXT,"
                + "\"PC_EMOJI_ICON_URL_PREFIX\" TEXT,"
                + "\"IS_HIDE\" INTEGER,"
                + "\"REMARK\" TEXT,"
                + "\"LIMIT_TIME\" TEXT);";
        // IF NOT EXISTS leaves an existing table as it is, so a table made from an older column
        // list gains no new columns from this call.
        if (!TextUtils.isEmpty(createSQL)) {
            db.execSQL(createSQL);
        }
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // The key is read from column 0 without adding offset, and a NULL _id yields null rather
        // than a number.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** Runs the update in a transaction and clears the cached entities afterwards; returns 0 on failure. */
    public final int update5(final ContentValues values, final String whereClause, final String[] whereArgs) {
        // Stays 0 when callInTx throws, so a caller sees the same result for a failed update as
        // for one that matched no rows.
        int result = 0;
        try {
            // callInTx runs the callable inside a database transaction and returns its value,
            // which here is the changed-row count.
            result = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    String table = getTablename();
                    // SQLiteDatabase.update fills each ? in whereClause from whereArgs in order
                    // and returns how many rows changed; a null whereClause updates every row in
                    // the table.
                    return getDatabase().update(table, values, whereClause, whereArgs);
                }
            });
        } catch (Exception e) {
            // The exception is logged under the TABLENAME tag and not rethrown, so the method
            // still goes on to clear the caches below.
            AppLogger.logError(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
        }

        // The update writes rows directly and bypasses entity objects, so cached StickerInfo
        // instances would keep old field values. Both caches are cleared whether or not the update
        // succeeded, and each is null-checked because either may be absent.
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }

        return result;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        StickerInfo entity = (StickerInfo) o;
        // Resets every parameter to NULL first, so a null field is stored as NULL instead of
        // keeping a value bound by an earlier use of the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With no id bound, _id stays NULL on insert and SQLite assigns the next row id, which
            // updateKeyAfterInsert then copies back onto the entity.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long stickId = entity.getStickId();
        if (stickId != null) {
            stmt.bindLong(3, stickId);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }

        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(5, iconPath);
        }

        Integer state = entity.getState();
        if (state != null) {
            // Integer fields are widened and bound with bindLong, since SQLite stores all of its
            // integers as 64-bit values.
            stmt.bindLong(6, state);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(8, desc);
        }

        String condition = entity.getCondition();
        if (condition != null) {
            stmt.bindString(9, condition);
        }

        Integer format = entity.getFormat();
        if (format != null) {
            stmt.bindLong(10, format);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(12, author);
        }

        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(13, price);
        }

        Integer size = entity.getSize();
        if (size != null) {
            stmt.bindLong(14, size);
        }

        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(15, source);
        }

        Long createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(16, createtime);
        }

        Long importTime = entity.getImportTime();
        if (importTime != null) {
            stmt.bindLong(17, importTime);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(18, version);
        }

        String coverMd5 = entity.getCoverMd5();
        if (coverMd5 != null) {
            stmt.bindString(19, coverMd5);
        }

        Integer isMine = entity.getIsMine();
        if (isMine != null) {
            stmt.bindLong(20, isMine);
        }

        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(21, sort);
        }

        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(22, status);
        }

        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(23, count);
        }

        String thumbs = entity.getThumbs();
        if (thumbs != null) {
            stmt.bindString(24, thumbs);
        }

        Integer isFromstore = entity.getIsFromstore();
        if (isFromstore != null) {
            stmt.bindLong(25, isFromstore);
        }

        String iconActiveUrl = entity.getIconActiveUrl();
        if (iconActiveUrl != null) {
            stmt.bindString(26, iconActiveUrl);
        }

        String iconInactiveUrl = entity.getIconInactiveUrl();
        if (iconInactiveUrl != null) {
            stmt.bindString(27, iconInactiveUrl);
        }

        String pcEmojiIconUrlPrefix = entity.getPcEmojiIconUrlPrefix();
        if (pcEmojiIconUrlPrefix != null) {
            stmt.bindString(28, pcEmojiIconUrlPrefix);
        }

        Integer isHide = entity.getIsHide();
        if (isHide != null) {
            stmt.bindLong(29, isHide);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(30, remark);
        }

        String limitTime = entity.getLimitTime();
        if (limitTime != null) {
            // Index 31 is the last parameter, matching LIMIT_TIME, the last of the 31 columns in
            // createTable.
            stmt.bindString(31, limitTime);
        }
    }

    @Override
    public final Object getKey(Object entity) {
        // A null entity gives a null key instead of an exception, and an entity whose id is null
        // also yields null.
        StickerInfo info = (StickerInfo)entity;
        Object id = null;
        if (info != null) {
            id = info.getId();
        }
        return id;
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {

        // Builds a new StickerInfo from the first 29 columns in constructor order. Every value is
        // guarded by isNull, so a NULL column such as an unset PRICE becomes null in the object
        // rather than being read through getDouble or getInt. As in readKey, the indexes are
        // absolute and offset is not added.
        StickerInfo info = new StickerInfo(cursor.isNull(0) ? null : cursor.getLong(0),
                cursor.isNull(1) ? null : cursor.getString(1),
                cursor.isNull(2) ? null : cursor.getLong(2),
                cursor.isNull(3) ? null : cursor.getString(3),
                cursor.isNull(4) ? null : cursor.getString(4),
                cursor.isNull(5) ? null : cursor.getInt(5),
                cursor.isNull(6) ? null : cursor.getString(6),
                cursor.isNull(7) ? null : cursor.getString(7),
                cursor.isNull(8) ? null : cursor.getString(8),
                cursor.isNull(9) ? null : cursor.getInt(9),
                cursor.isNull(10) ? null : cursor.getInt(10),
                cursor.isNull(11) ? null : cursor.getString(11),
                cursor.isNull(12) ? null : cursor.getDouble(12),
                cursor.isNull(13) ? null : cursor.getInt(13),
                cursor.isNull(14) ? null : cursor.getInt(14),
                cursor.isNull(15) ? null : cursor.getLong(15),
                cursor.isNull(16) ? null : cursor.getLong(16),
                cursor.isNull(17) ? null : cursor.getString(17),
                cursor.isNull(18) ? null : cursor.getString(18),
                cursor.isNull(19) ? null : cursor.getInt(19),
                cursor.isNull(20) ? null : cursor.getInt(20),
                cursor.isNull(21) ? null : cursor.getLong(21),
                cursor.isNull(22) ? null : cursor.getInt(22),
                cursor.isNull(23) ? null : cursor.getString(23),
                cursor.isNull(24) ? null : cursor.getInt(24),
                cursor.isNull(25) ? null : cursor.getString(25),
                cursor.isNull(26) ? null : cursor.getString(26),
                cursor.isNull(27) ? null : cursor.getString(27),
                cursor.isNull(28) ? null : cursor.getInt(28));
        // The constructor stops at IS_HIDE, column 28, so the last two columns are filled in here.
        info.setRemark(cursor.isNull(29) ? null : cursor.getString(29));
        info.setLimitTime(cursor.isNull(30) ? null : cursor.getString(30));

        return info;
    }

    @Override
    public final void readEntity(Cursor cursor, Object entity, int offset) {

        // Overwrites every field of an existing StickerInfo, id included, from the same 31 column
        // positions that the other readEntity uses.
        StickerInfo info = (StickerInfo)entity;
        info.setId(cursor.isNull(0) ? null : cursor.getLong(0));
        info.setName(cursor.isNull(1) ? null : cursor.getString(1));
        info.setStickId(cursor.isNull(2) ? null : cursor.getLong(2));
        info.setDisplayName(cursor.isNull(3) ? null : cursor.getString(3));
        info.setIconPath(cursor.isNull(4) ? null : cursor.getString(4));
        info.setState(cursor.isNull(5) ? null : cursor.getInt(5));
        info.setUrl(cursor.isNull(6) ? null : cursor.getString(6));
        info.setDesc(cursor.isNull(7) ? null : cursor.getString(7));
        info.setCondition(cursor.isNull(8) ? null : cursor.getString(8));
        info.setFormat(cursor.isNull(9) ? null : cursor.getInt(9));
        info.setType(cursor.isNull(10) ? null : cursor.getInt(10));
        info.setAuthor(cursor.isNull(11) ? null : cursor.getString(11));
        info.setPrice(cursor.isNull(12) ? null : cursor.getDouble(12));
        info.setSize(cursor.isNull(13) ? null : cursor.getInt(13));
        info.setSource(cursor.isNull(14) ? null : cursor.getInt(14));
        info.setCreatetime(cursor.isNull(15) ? null : cursor.getLong(15));
        info.setImportTime(cursor.isNull(16) ? null : cursor.getLong(16));
        info.setVersion(cursor.isNull(17) ? null : cursor.getString(17));
        info.setCoverMd5(cursor.isNull(18) ? null : cursor.getString(18));
        info.setIsMine(cursor.isNull(19) ? null : cursor.getInt(19));
        info.setSort(cursor.isNull(20) ? null : cursor.getInt(20));
        info.setStatus(cursor.isNull(21) ? null : cursor.getLong(21));
        info.setCount(cursor.isNull(22) ? null : cursor.getInt(22));
        info.setThumbs(cursor.isNull(23) ? null : cursor.getString(23));
        info.setIsFromstore(cursor.isNull(24) ? null : cursor.getInt(24));
        info.setIconActiveUrl(cursor.isNull(25) ? null : cursor.getString(25));
        info.setIconInactiveUrl(cursor.isNull(26) ? null : cursor.getString(26));
        info.setPcEmojiIconUrlPrefix(cursor.isNull(27) ? null : cursor.getString(27));
        info.setIsHide(cursor.isNull(28) ? null : cursor.getInt(28));
        info.setRemark(cursor.isNull(29) ? null : cursor.getString(29));
        info.setLimitTime(cursor.isNull(30) ? null : cursor.getString(30));
    }

    @Override
    protected final Object updateKeyAfterInsert(Object entity, long rowId) {
        StickerInfo info = (StickerInfo) entity;
        // Copies the row id that SQLite gave the new row onto the entity, and returns it as the
        // key the base class then uses for that entity.
        info.setId(rowId);
        return rowId;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to run updates for StickerInfo entities.
        return true;
    }
}
