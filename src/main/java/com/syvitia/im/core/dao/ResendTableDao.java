/*
 * Maps ResendTable objects to rows of a SQLite table through greenDAO's AbstractDao, which calls
 * back into the overridden methods here. createTable builds the 41-column table and a unique index
 * on CLIENT_MSG_ID. On write, bindValues turns an entity into statement parameters; on read, the
 * two readEntity methods and readKey turn a cursor row back into an entity or its key. Every
 * method relies on the same fixed column order, _id at 0 through IS_GIF at 40, which the
 * Properties class also records for building queries. The static TABLENAME is shared state read by
 * createTable for both the table name and the index name, so it must hold the intended name before
 * createTable runs.
 */
package com.syvitia.im.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.im.core.dao.model.ResendTable;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Extends the raw AbstractDao, so entities and keys arrive as Object and each override casts to
 * ResendTable or Long itself; passing any other entity type ends in a ClassCastException.
 */
public class ResendTableDao
  extends AbstractDao
{
  /**
   * Public, static and non-final, so any code may change it; whatever value it holds when
   * createTable runs decides which table and which index name are created.
   */
  public static String TABLENAME = "RESEND_TABLE";
  
  public ResendTableDao(DaoConfig config, ChatDaoSession daoSession)
  {
    super(config, daoSession);
  }
  
  /**
   * Creates the table first and the index second, because the index statement refers to the table
   * and fails if the table is not there yet. Both statements use IF NOT EXISTS, so calling this
   * again on a database that already has them leaves the table and its rows as they are.
   */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    // Snapshot of the table name; the CREATE TABLE statement uses this copy, while the index
    // statement below reads TABLENAME again.
    String str = TABLENAME;
    if (!TextUtils.isEmpty(str)) {
      TABLENAME = str;
    }
    // The column order here fixes the cursor positions and bind positions used everywhere else in
    // the class, so adding or moving a column means shifting every index in both readEntity
    // methods, bindValues and Properties. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert
    // with a NULL _id gets a new row id from SQLite, which never reuses the id of a deleted row.
    if (!TextUtils.isEmpty("CREATE TABLE IF NOT EXISTS \"" + str + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"KEY1\" TEXT," + "\"KEY2\" TEXT," + "\"SERVER_MSG_ID\" INTEGER," + "\"CLIENT_MSG_ID\" TEXT," + "\"SEQ\" INTEGER," + "\"MSG_TYPE\" INTEGER," + "\"CHAT_FRIEND\" TEXT," + "\"CHAT_DIRECTION\" INTEGER," + "\"CONTENT\" TEXT," + "\"FILE_PATH\" TEXT," + "\"URL\" TEXT," + "\"LENGTH\" INTEGER," + "\"WIDTH\" INTEGER," + "\"HEIGHT\" INTEGER," + "\"TIME_STAMP\" INTEGER," + "\"MD5\" TEXT," + "\"STATUS\" INTEGER," + "\"SHOW_STATUS\" INTEGER," + "\"OFFLINE_BEFORE\" INTEGER," + "\"SECRET\" INTEGER," + "\"DESTROY_DURATION\" INTEGER," + "\"DESTROY_TIME\" INTEGER," + "\"OTHER_READ\" INTEGER," + "\"COPY_ENABLE\" INTEGER," + "\"RESERE_STR1\" TEXT," + "\"RESERE_STR2\" TEXT," + "\"RESERE_STR3\" TEXT," + "\"RESERE_STR4\" TEXT," + "\"RESERE_INT1\" INTEGER," + "\"RESERE_INT2\" INTEGER," + "\"RESERE_INT3\" INTEGER," + "\"RESERE_INT4\" INTEGER," + "\"EXT\" TEXT," + "\"M_TRANSLATION\" TEXT," + "\"GROUP_MEMBER_NAME\" TEXT," + "\"GROUP_MEMBER_DISPLAY_NAME\" TEXT," + "\"SOURCE_SEQ\" INTEGER," + "\"SOURCE_USER_NAME\" TEXT," + "\"SOURCE_SERVER_MSG_ID\" INTEGER," + "\"IS_GIF\" INTEGER);"))
    {
      db.execSQL("CREATE TABLE IF NOT EXISTS \"" + str + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"KEY1\" TEXT," + "\"KEY2\" TEXT," + "\"SERVER_MSG_ID\" INTEGER," + "\"CLIENT_MSG_ID\" TEXT," + "\"SEQ\" INTEGER," + "\"MSG_TYPE\" INTEGER," + "\"CHAT_FRIEND\" TEXT," + "\"CHAT_DIRECTION\" INTEGER," + "\"CONTENT\" TEXT," + "\"FILE_PATH\" TEXT," + "\"URL\" TEXT," + "\"LENGTH\" INTEGER," + "\"WIDTH\" INTEGER," + "\"HEIGHT\" INTEGER," + "\"TIME_STAMP\" INTEGER," + "\"MD5\" TEXT," + "\"STATUS\" INTEGER," + "\"SHOW_STATUS\" INTEGER," + "\"OFFLINE_BEFORE\" INTEGER," + "\"SECRET\" INTEGER," + "\"DESTROY_DURATION\" INTEGER," + "\"DESTROY_TIME\" INTEGER," + "\"OTHER_READ\" INTEGER," + "\"COPY_ENABLE\" INTEGER," + "\"RESERE_STR1\" TEXT," + "\"RESERE_STR2\" TEXT," + "\"RESERE_STR3\" TEXT," + "\"RESERE_STR4\" TEXT," + "\"RESERE_INT1\" INTEGER," + "\"RESERE_INT2\" INTEGER," + "\"RESERE_INT3\" INTEGER," + "\"RESERE_INT4\" INTEGER," + "\"EXT\" TEXT," + "\"M_TRANSLATION\" TEXT," + "\"GROUP_MEMBER_NAME\" TEXT," + "\"GROUP_MEMBER_DISPLAY_NAME\" TEXT," + "\"SOURCE_SEQ\" INTEGER," + "\"SOURCE_USER_NAME\" TEXT," + "\"SOURCE_SERVER_MSG_ID\" INTEGER," + "\"IS_GIF\" INTEGER);");
    }
    // The index name ends with the table name, giving IDX_RESEND_TABLE_CLIENT_MSG_ID_RESEND_TABLE
    // for the default name, so tables created under different names get distinct indexes. Because
    // the index is UNIQUE, inserting a second row with the same non-null CLIENT_MSG_ID fails,
    // while SQLite lets any number of rows hold NULL in that column.
    str = "CREATE UNIQUE INDEX IF NOT EXISTS IDX_RESEND_TABLE_CLIENT_MSG_ID_" + TABLENAME + " ON [" + TABLENAME + "] (\"CLIENT_MSG_ID\");";
    if (!TextUtils.isEmpty(str)) {
      db.execSQL(str);
    }
  }
  
  /**
   * Reads the _id from cursor position 0 whatever offset is passed, so the cursor must carry _id
   * as its first column; a NULL _id gives a null key.
   */
  @Override
  public final Object readKey(Cursor cursor, int offset)
  {
    return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
  }
  
  /**
   * Called after an insert with the row id SQLite assigned. It writes that id into the entity and
   * also returns it as the key, so the object in memory matches its row; for example, rowId 17
   * makes getId() return 17L.
   */
  @Override
  protected final Object updateKeyAfterInsert(Object entity, long rowId)
  {
    ((ResendTable)entity).setId(Long.valueOf(rowId));
    return Long.valueOf(rowId);
  }
  
  // Columns are read at fixed positions; boolean columns are stored as 0/1.
  @Override
  public final void readEntity(Cursor cursor, Object entity, int offset)
  {
    // A NULL cell sets the field to null rather than to 0, false or an empty string, so callers
    // can tell which columns were never written. For the boolean columns any nonzero short counts
    // as true, so a stored 2 also reads back as true.
    ResendTable table = (ResendTable)entity;
    table.setId(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
    table.setKey1(cursor.isNull(1) ? null : cursor.getString(1));
    table.setKey2(cursor.isNull(2) ? null : cursor.getString(2));
    // SERVER_MSG_ID and SOURCE_SERVER_MSG_ID are read with getInt into Integer, whereas SEQ,
    // TIME_STAMP, DESTROY_TIME and SOURCE_SEQ are read with getLong into Long; the type chosen
    // here has to match the parameter type of the ResendTable setter.
    table.setServerMsgID(cursor.isNull(3) ? null : Integer.valueOf(cursor.getInt(3)));
    table.setClientMsgID(cursor.isNull(4) ? null : cursor.getString(4));
    table.setSeq(cursor.isNull(5) ? null : Long.valueOf(cursor.getLong(5)));
    table.setMsgType(cursor.isNull(6) ? null : Integer.valueOf(cursor.getInt(6)));
    table.setChatFriend(cursor.isNull(7) ? null : cursor.getString(7));
    table.setChatDirection(cursor.isNull(8) ? null : Integer.valueOf(cursor.getInt(8)));
    table.setContent(cursor.isNull(9) ? null : cursor.getString(9));
    table.setFilePath(cursor.isNull(10) ? null : cursor.getString(10));
    table.setUrl(cursor.isNull(11) ? null : cursor.getString(11));
    table.setLength(cursor.isNull(12) ? null : Integer.valueOf(cursor.getInt(12)));
    table.setWidth(cursor.isNull(13) ? null : Integer.valueOf(cursor.getInt(13)));
    table.setHeight(cursor.isNull(14) ? null : Integer.valueOf(cursor.getInt(14)));
    table.setTimeStamp(cursor.isNull(15) ? null : Long.valueOf(cursor.getLong(15)));
    table.setMd5(cursor.isNull(16) ? null : cursor.getString(16));
    table.setStatus(cursor.isNull(17) ? null : Integer.valueOf(cursor.getInt(17)));
    table.setShowStatus(cursor.isNull(18) ? null : Integer.valueOf(cursor.getInt(18)));
    // OFFLINE_BEFORE, SECRET, OTHER_READ and COPY_ENABLE are the four Boolean columns; IS_GIF at
    // position 40 is kept as a plain Integer with no conversion.
    table.setOfflineBefore(cursor.isNull(19) ? null : Boolean.valueOf(cursor.getShort(19) != 0));
    table.setSecret(cursor.isNull(20) ? null : Boolean.valueOf(cursor.getShort(20) != 0));
    table.setDestroyDuration(cursor.isNull(21) ? null : Integer.valueOf(cursor.getInt(21)));
    table.setDestroyTime(cursor.isNull(22) ? null : Long.valueOf(cursor.getLong(22)));
    table.setOtherRead(cursor.isNull(23) ? null : Boolean.valueOf(cursor.getShort(23) != 0));
    table.setCopyEnable(cursor.isNull(24) ? null : Boolean.valueOf(cursor.getShort(24) != 0));
    table.setResereStr1(cursor.isNull(25) ? null : cursor.getString(25));
    table.setResereStr2(cursor.isNull(26) ? null : cursor.getString(26));
    table.setResereStr3(cursor.isNull(27) ? null : cursor.getString(27));
    table.setResereStr4(cursor.isNull(28) ? null : cursor.getString(28));
    table.setResereInt1(cursor.isNull(29) ? null : Integer.valueOf(cursor.getInt(29)));
    table.setResereInt2(cursor.isNull(30) ? null : Integer.valueOf(cursor.getInt(30)));
    table.setResereInt3(cursor.isNull(31) ? null : Integer.valueOf(cursor.getInt(31)));
    table.setResereInt4(cursor.isNull(32) ? null : Integer.valueOf(cursor.getInt(32)));
    table.setExt(cursor.isNull(33) ? null : cursor.getString(33));
    table.setMTranslation(cursor.isNull(34) ? null : cursor.getString(34));
    table.setGroupMemberName(cursor.isNull(35) ? null : cursor.getString(35));
    table.setGroupMemberDisplayName(cursor.isNull(36) ? null : cursor.getString(36));
    table.setSourceSeq(cursor.isNull(37) ? null : Long.valueOf(cursor.getLong(37)));
    table.setSourceUserName(cursor.isNull(38) ? null : cursor.getString(38));
    table.setSourceServerMsgID(cursor.isNull(39) ? null : Integer.valueOf(cursor.getInt(39)));
    table.setIsGif(cursor.isNull(40) ? null : Integer.valueOf(cursor.getInt(40)));
  }
  
  // Bind positions are 1-based; null values are left unbound.
  @Override
  protected final void bindValues(SQLiteStatement statement, Object entity)
  {
    ResendTable table = (ResendTable)entity;
    // Clearing first matters when the same statement is bound again: a parameter skipped for a
    // null field would otherwise keep the value bound for the previous entity instead of becoming
    // NULL.
    statement.clearBindings();
    // Each bind index is the column position plus one; for example, CLIENT_MSG_ID at column 4
    // binds at 5, and IS_GIF at column 40 binds at 41. A null id leaves parameter 1 as NULL, so
    // SQLite assigns the row id on insert.
    Long id = table.getId();
    if (id != null) {
      statement.bindLong(1, id.longValue());
    }
    String key1 = table.getKey1();
    if (key1 != null) {
      statement.bindString(2, key1);
    }
    String key2 = table.getKey2();
    if (key2 != null) {
      statement.bindString(3, key2);
    }
    Integer serverMsgID = table.getServerMsgID();
    if (serverMsgID != null) {
      // Integer fields are widened to long for bindLong, and the INTEGER column stores the same
      // value.
      statement.bindLong(4, serverMsgID.intValue());
    }
    String clientMsgID = table.getClientMsgID();
    if (clientMsgID != null) {
      statement.bindString(5, clientMsgID);
    }
    Long seq = table.getSeq();
    if (seq != null) {
      statement.bindLong(6, seq.longValue());
    }
    Integer msgType = table.getMsgType();
    if (msgType != null) {
      statement.bindLong(7, msgType.intValue());
    }
    String chatFriend = table.getChatFriend();
    if (chatFriend != null) {
      statement.bindString(8, chatFriend);
    }
    Integer chatDirection = table.getChatDirection();
    if (chatDirection != null) {
      statement.bindLong(9, chatDirection.intValue());
    }
    String content = table.getContent();
    if (content != null) {
      statement.bindString(10, content);
    }
    String filePath = table.getFilePath();
    if (filePath != null) {
      statement.bindString(11, filePath);
    }
    String url = table.getUrl();
    if (url != null) {
      statement.bindString(12, url);
    }
    Integer length = table.getLength();
    if (length != null) {
      statement.bindLong(13, length.intValue());
    }
    Integer width = table.getWidth();
    if (width != null) {
      statement.bindLong(14, width.intValue());
    }
    Integer height = table.getHeight();
    if (height != null) {
      statement.bindLong(15, height.intValue());
    }
    Long timeStamp = table.getTimeStamp();
    if (timeStamp != null) {
      statement.bindLong(16, timeStamp.longValue());
    }
    String md5 = table.getMd5();
    if (md5 != null) {
      statement.bindString(17, md5);
    }
    Integer status = table.getStatus();
    if (status != null) {
      statement.bindLong(18, status.intValue());
    }
    Integer showStatus = table.getShowStatus();
    if (showStatus != null) {
      statement.bindLong(19, showStatus.intValue());
    }
    Boolean offlineBefore = table.getOfflineBefore();
    if (offlineBefore != null) {
      // A true value is stored as 1 and false as 0, which readEntity turns back into a Boolean by
      // testing for nonzero.
      statement.bindLong(20, offlineBefore.booleanValue() ? 1L : 0L);
    }
    Boolean secret = table.getSecret();
    if (secret != null) {
      statement.bindLong(21, secret.booleanValue() ? 1L : 0L);
    }
    Integer destroyDuration = table.getDestroyDuration();
    if (destroyDuration != null) {
      statement.bindLong(22, destroyDuration.intValue());
    }
    Long destroyTime = table.getDestroyTime();
    if (destroyTime != null) {
      statement.bindLong(23, destroyTime.longValue());
    }
    Boolean otherRead = table.getOtherRead();
    if (otherRead != null) {
      statement.bindLong(24, otherRead.booleanValue() ? 1L : 0L);
    }
    Boolean copyEnable = table.getCopyEnable();
    if (copyEnable != null) {
      statement.bindLong(25, copyEnable.booleanValue() ? 1L : 0L);
    }
    String resereStr1 = table.getResereStr1();
    if (resereStr1 != null) {
      statement.bindString(26, resereStr1);
    }
    String resereStr2 = table.getResereStr2();
    if (resereStr2 != null) {
      statement.bindString(27, resereStr2);
    }
    String resereStr3 = table.getResereStr3();
    if (resereStr3 != null) {
      statement.bindString(28, resereStr3);
    }
    String resereStr4 = table.getResereStr4();
    if (resereStr4 != null) {
      statement.bindString(29, resereStr4);
    }
    Integer resereInt1 = table.getResereInt1();
    if (resereInt1 != null) {
      statement.bindLong(30, resereInt1.intValue());
    }
    Integer resereInt2 = table.getResereInt2();
    if (resereInt2 != null) {
      statement.bindLong(31, resereInt2.intValue());
    }
    Integer resereInt3 = table.getResereInt3();
    if (resereInt3 != null) {
      statement.bindLong(32, resereInt3.intValue());
    }
    Integer resereInt4 = table.getResereInt4();
    if (resereInt4 != null) {
      statement.bindLong(33, resereInt4.intValue());
    }
    String ext = table.getExt();
    if (ext != null) {
      statement.bindString(34, ext);
    }
    String mTranslation = table.getMTranslation();
    if (mTranslation != null) {
      statement.bindString(35, mTranslation);
    }
    String groupMemberName = table.getGroupMemberName();
    if (groupMemberName != null) {
      statement.bindString(36, groupMemberName);
    }
    String groupMemberDisplayName = table.getGroupMemberDisplayName();
    if (groupMemberDisplayName != null) {
      statement.bindString(37, groupMemberDisplayName);
    }
    Long sourceSeq = table.getSourceSeq();
    if (sourceSeq != null) {
      statement.bindLong(38, sourceSeq.longValue());
    }
    String sourceUserName = table.getSourceUserName();
    if (sourceUserName != null) {
      statement.bindString(39, sourceUserName);
    }
    Integer sourceServerMsgID = table.getSourceServerMsgID();
    if (sourceServerMsgID != null) {
      statement.bindLong(40, sourceServerMsgID.intValue());
    }
    Integer isGif = table.getIsGif();
    if (isGif != null) {
      // This is the last parameter; for the indexes from 1 to 41 to line up, the statement passed
      // in must list its columns in the table's order.
      statement.bindLong(41, isGif.intValue());
    }
  }
  
  /**
   * Returns the entity's _id. It returns null when the entity itself is null or has no id yet, for
   * example before its first insert.
   */
  @Override
  public final Object getKey(Object entity)
  {
    ResendTable table = (ResendTable)entity;
    return table != null ? table.getId() : null;
  }
  
  /**
   * Builds a new entity instead of filling an existing one, with the same null handling and the
   * same type for each position as the other readEntity.
   */
  @Override
  public final Object readEntity(Cursor cursor, int offset)
  {
    // Arguments go to the ResendTable constructor in column order 0 to 40, so the constructor's
    // parameter order must match the table's columns exactly. If two columns of the same type were
    // swapped, the code would still compile but would put values into the wrong fields.
    return new ResendTable(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)),
        cursor.isNull(1) ? null : cursor.getString(1),
        cursor.isNull(2) ? null : cursor.getString(2),
        cursor.isNull(3) ? null : Integer.valueOf(cursor.getInt(3)),
        cursor.isNull(4) ? null : cursor.getString(4),
        cursor.isNull(5) ? null : Long.valueOf(cursor.getLong(5)),
        cursor.isNull(6) ? null : Integer.valueOf(cursor.getInt(6)),
        cursor.isNull(7) ? null : cursor.getString(7),
        cursor.isNull(8) ? null : Integer.valueOf(cursor.getInt(8)),
        cursor.isNull(9) ? null : cursor.getString(9),
        cursor.isNull(10) ? null : cursor.getString(10),
        cursor.isNull(11) ? null : cursor.getString(11),
        cursor.isNull(12) ? null : Integer.valueOf(cursor.getInt(12)),
        cursor.isNull(13) ? null : Integer.valueOf(cursor.getInt(13)),
        cursor.isNull(14) ? null : Integer.valueOf(cursor.getInt(14)),
        cursor.isNull(15) ? null : Long.valueOf(cursor.getLong(15)),
        cursor.isNull(16) ? null : cursor.getString(16),
        cursor.isNull(17) ? null : Integer.valueOf(cursor.getInt(17)),
        cursor.isNull(18) ? null : Integer.valueOf(cursor.getInt(18)),
        cursor.isNull(19) ? null : Boolean.valueOf(cursor.getShort(19) != 0),
        cursor.isNull(20) ? null : Boolean.valueOf(cursor.getShort(20) != 0),
        cursor.isNull(21) ? null : Integer.valueOf(cursor.getInt(21)),
        cursor.isNull(22) ? null : Long.valueOf(cursor.getLong(22)),
        cursor.isNull(23) ? null : Boolean.valueOf(cursor.getShort(23) != 0),
        cursor.isNull(24) ? null : Boolean.valueOf(cursor.getShort(24) != 0),
        cursor.isNull(25) ? null : cursor.getString(25),
        cursor.isNull(26) ? null : cursor.getString(26),
        cursor.isNull(27) ? null : cursor.getString(27),
        cursor.isNull(28) ? null : cursor.getString(28),
        cursor.isNull(29) ? null : Integer.valueOf(cursor.getInt(29)),
        cursor.isNull(30) ? null : Integer.valueOf(cursor.getInt(30)),
        cursor.isNull(31) ? null : Integer.valueOf(cursor.getInt(31)),
        cursor.isNull(32) ? null : Integer.valueOf(cursor.getInt(32)),
        cursor.isNull(33) ? null : cursor.getString(33),
        cursor.isNull(34) ? null : cursor.getString(34),
        cursor.isNull(35) ? null : cursor.getString(35),
        cursor.isNull(36) ? null : cursor.getString(36),
        cursor.isNull(37) ? null : Long.valueOf(cursor.getLong(37)),
        cursor.isNull(38) ? null : cursor.getString(38),
        cursor.isNull(39) ? null : Integer.valueOf(cursor.getInt(39)),
        cursor.isNull(40) ? null : Integer.valueOf(cursor.getInt(40)));
  }
  
  // Column metadata; the first argument is the column position.
  public static class Properties
  {
    /**
     * Besides the position, each entry gives the Java type, the entity field name, a primary-key
     * flag and the column name used in SQL; positions and names must agree with createTable and
     * with the cursor reads above.
     */
    public static final Property Key1 = new Property(1, String.class, "key1", false, "KEY1");
    public static final Property Key2 = new Property(2, String.class, "key2", false, "KEY2");
    public static final Property ServerMsgId = new Property(3, Integer.class, "serverMsgID", false, "SERVER_MSG_ID");
    public static final Property ClientMsgId = new Property(4, String.class, "clientMsgID", false, "CLIENT_MSG_ID");
    public static final Property Seq = new Property(5, Long.class, "seq", false, "SEQ");
    public static final Property MsgType = new Property(6, Integer.class, "msgType", false, "MSG_TYPE");
    public static final Property ChatFriend = new Property(7, String.class, "chatFriend", false, "CHAT_FRIEND");
    public static final Property ChatDirection = new Property(8, Integer.class, "chatDirection", false, "CHAT_DIRECTION");
    public static final Property Content = new Property(9, String.class, "content", false, "CONTENT");
    public static final Property FilePath = new Property(10, String.class, "filePath", false, "FILE_PATH");
    public static final Property Url = new Property(11, String.class, "url", false, "URL");
    public static final Property Length = new Property(12, Integer.class, "length", false, "LENGTH");
    public static final Property Width = new Property(13, Integer.class, "width", false, "WIDTH");
    public static final Property Height = new Property(14, Integer.class, "height", false, "HEIGHT");
    public static final Property TimeStamp = new Property(15, Long.class, "timeStamp", false, "TIME_STAMP");
    public static final Property Md5 = new Property(16, String.class, "md5", false, "MD5");
    public static final Property Status = new Property(17, Integer.class, "status", false, "STATUS");
    public static final Property ShowStatus = new Property(18, Integer.class, "showStatus", false, "SHOW_STATUS");
    public static final Property OfflineBefore = new Property(19, Boolean.class, "offlineBefore", false, "OFFLINE_BEFORE");
    public static final Property Secret = new Property(20, Boolean.class, "secret", false, "SECRET");
    public static final Property DestroyDuration = new Property(21, Integer.class, "destroyDuration", false, "DESTROY_DURATION");
    public static final Property DestroyTime = new Property(22, Long.class, "destroyTime", false, "DESTROY_TIME");
    public static final Property OtherRead = new Property(23, Boolean.class, "otherRead", false, "OTHER_READ");
    public static final Property CopyEnable = new Property(24, Boolean.class, "copyEnable", false, "COPY_ENABLE");
    public static final Property Ext = new Property(33, String.class, "ext", false, "EXT");
    public static final Property GroupMemberDisplayName = new Property(36, String.class, "groupMemberDisplayName", false, "GROUP_MEMBER_DISPLAY_NAME");
    public static final Property GroupMemberName = new Property(35, String.class, "groupMemberName", false, "GROUP_MEMBER_NAME");
    /**
     * Id at position 0 is the only entry whose primary-key flag is true, matching _id. Declaring
     * it after other entries changes nothing, since every entry states its position explicitly.
     */
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property IsGif;
    public static final Property MTranslation;
    public static final Property ResereInt1;
    public static final Property ResereInt2;
    public static final Property ResereInt3;
    public static final Property ResereInt4;
    public static final Property ResereStr1;
    public static final Property ResereStr2;
    public static final Property ResereStr3;
    public static final Property ResereStr4;
    public static final Property SourceSeq;
    public static final Property SourceServerMsgId;
    public static final Property SourceUserName;
    
    /**
     * Java runs the field initialisers and this block in source order while the class loads, so
     * every entry is set before Properties is first used. The order in which they are assigned
     * does not matter, because each one carries its own position.
     */
    static
    {
      MTranslation = new Property(34, String.class, "mTranslation", false, "M_TRANSLATION");
      SourceServerMsgId = new Property(39, Integer.class, "sourceServerMsgID", false, "SOURCE_SERVER_MSG_ID");
      SourceSeq = new Property(37, Long.class, "sourceSeq", false, "SOURCE_SEQ");
      SourceUserName = new Property(38, String.class, "sourceUserName", false, "SOURCE_USER_NAME");
      IsGif = new Property(40, Integer.class, "isGif", false, "IS_GIF");
      ResereStr1 = new Property(25, String.class, "resereStr1", false, "RESERE_STR1");
      ResereStr2 = new Property(26, String.class, "resereStr2", false, "RESERE_STR2");
      ResereStr3 = new Property(27, String.class, "resereStr3", false, "RESERE_STR3");
      ResereStr4 = new Property(28, String.class, "resereStr4", false, "RESERE_STR4");
      ResereInt1 = new Property(29, Integer.class, "resereInt1", false, "RESERE_INT1");
      ResereInt2 = new Property(30, Integer.class, "resereInt2", false, "RESERE_INT2");
      ResereInt3 = new Property(31, Integer.class, "resereInt3", false, "RESERE_INT3");
      ResereInt4 = new Property(32, Integer.class, "resereInt4", false, "RESERE_INT4");
    }
  }

    /**
     * Returns true, telling AbstractDao that ResendTable entities can be updated.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
