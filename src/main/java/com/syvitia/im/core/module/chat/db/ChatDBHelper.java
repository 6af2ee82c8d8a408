/*
 * Stores and queries chat messages kept in one table per chat friend, plus the tables for resends,
 * read states, recent-history keys and the registry of chat tables. Most methods get the friend's
 * DAO through getChatMsgDao and then either build a greenDAO QueryBuilder or assemble raw SQL
 * against the table name that ChatFileNameBuilder derives from the friend. Writes that change what
 * the conversation list shows also push the change to the recent-chat module, either right after
 * the write or after a batch insert. Raw cursor reads share cursorToChatMsg, which reads columns
 * by property ordinal.
 */
package com.syvitia.im.core.module.chat.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.logging.Logger;
import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.ChatMsgTablesDao;
import com.syvitia.im.core.dao.RecentMsgHistoryKeyDao;
import com.syvitia.im.core.dao.ResendTableDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.ChatMsgTables;
import com.syvitia.im.core.dao.model.ReadState;
import com.syvitia.im.core.dao.model.RecentMsgHistoryKey;
import com.syvitia.im.core.dao.model.ResendTable;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.message.ChatLaunchTracker;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.util.MsgContentParser;
import com.syvitia.im.core.module.chat.model.SendMsgMedia;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 聊天数据库操作
 */
public class ChatDBHelper extends BaseModule {
    /**
     * Log tag that insertMsgList and getLastSecretNotice pass to Logger.error.
     */
    private final String TAG = "ChatDBHelper";
    /**
     * 获取消息数据库操作对象
     */
    public ChatMsgDao getChatMsgDao(String friendId) {
        // Each friend's messages live in their own table, so every per-chat query must first
        // resolve the DAO by friend id; a wrong friend id reads or writes another table.
        return (controller.getDbManager().getChatMsgDao(ChatFileNameBuilder.getTableName(friendId)));
    }

    /**
     * Returns every row of the friend's table whose chat friend matches and whose status is 11, in
     * ascending id order; no row cap is applied here.
     */
    public List<ChatMsg> listRecentMsgs(String userName, int limitSize) {
        List<ChatMsg> list;
        QueryBuilder qb = QueryBuilder.internalCreate(getChatMsgDao(userName));
        qb.where(ChatMsgDao.Properties.ChatFriend.eq(userName), ChatMsgDao.Properties.Status.eq(11));
        qb.orderAsc(ChatMsgDao.Properties.Id);
        list = qb.build().list();

        return list;
    }

    /**
     * Removes resend rows by client message id without detaching cached entities, so entities
     * already loaded in the session keep their in-memory state.
     */
    public void deleteResend(String clientID) {
        QueryBuilder qb = QueryBuilder.internalCreate(controller.getDbManager().getChatDaoSession().resendTableDao);
        qb.where(ResendTableDao.Properties.ClientMsgId.eq(clientID));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Filters on the Secret column equal to the flag; a null result from the query is replaced by
     * an empty list, so callers never receive null.
     */
    public List<ResendTable> queryResendTables(boolean isOnlyImage) {
        List<ResendTable> list;
        QueryBuilder qb = QueryBuilder.internalCreate(controller.getDbManager().getChatDaoSession().resendTableDao);
        qb.where(ResendTableDao.Properties.Secret.eq(isOnlyImage));

        list = qb.build().list();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Deletes every resend row whose Secret column is true, the same set queryResendTables(true)
     * returns.
     */
    public void deleteCompletedResends() {
        QueryBuilder qb = QueryBuilder.internalCreate(controller.getDbManager().getChatDaoSession().resendTableDao);
        qb.where(ResendTableDao.Properties.Secret.eq(true));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Copies the resend-relevant fields, Id included, from a message into a new ResendTable; Seq,
     * ServerMsgID, Url, Width, TimeStamp, Status and ShowStatus are not carried over.
     */
    public static ResendTable convertToResend(ChatMsg message) {
        ResendTable resend = new ResendTable();
        resend.setChatDirection(message.getChatDirection());
        resend.setChatFriend(message.getChatFriend());
        resend.setClientMsgID(message.getClientMsgID());
        resend.setContent(message.getContent());
        resend.setCopyEnable(message.getCopyEnable());
        resend.setDestroyDuration(message.getDestroyDuration());
        resend.setDestroyTime(message.getDestroyTime());
        resend.setFilePath(message.getFilePath());
        resend.setHeight(message.getHeight());
        resend.setId(message.getId());
        resend.setKey1(message.getKey1());
        resend.setKey2(message.getKey2());
        resend.setLength(message.getLength());
        resend.setMd5(message.getMd5());
        resend.setMsgType(message.getMsgType());
        resend.setOfflineBefore(message.getOfflineBefore());
        resend.setOtherRead(message.getOtherRead());
        resend.setResereInt1(message.getResereInt1());
        resend.setResereInt2(message.getResereInt2());
        resend.setResereInt3(message.getResereInt3());
        resend.setResereInt4(message.getResereInt4());
        resend.setResereStr1(message.getResereStr1());
        resend.setResereStr2(message.getResereStr2());
        resend.setResereStr3(message.getResereStr3());
        resend.setResereStr4(message.getResereStr4());
        resend.setSecret(message.getSecret());
        resend.setIsGif(message.getIsGif());
        return resend;
    }

    /**
     * insertOrReplace lets a message that is saved for resend twice overwrite its earlier row
     * instead of failing on the key.
     */
    public void saveResend(ChatMsg message) {
        ResendTable resend = convertToResend(message);
        controller.getDbManager().getChatDaoSession().resendTableDao.insertOrReplace(resend);
    }

    /**
     * 从消息表查询id小于timeStamp的最近limitSize条消息(timeStamp不大于0时不限制)
     *
     * @param chatFriend 目标用户id
     * @param timeStamp  起始id
     */
    public  ArrayList<ChatMsg> queryMsgsBefore(String chatFriend, long timeStamp, int limitSize) {
        // The query sorts newest first so that the limit keeps the newest rows; reading the cursor
        // from last to first then puts them back in ascending id order. With ids 1 to 10,
        // timeStamp 8 and limitSize 3, the cursor holds 7, 6, 5 and the list becomes 5, 6, 7.
        ArrayList<ChatMsg> datasHasTime = new ArrayList<ChatMsg>();
        Cursor sqlCursor = null;
        try {
            StringBuilder whereCondition = new StringBuilder();
            // The id bound is only added for a positive timeStamp, so 0 or a negative value pages
            // from the newest message.
            if (timeStamp > 0) {
                whereCondition.append(ChatMsgDao.Properties.Id.columnName).append(" < ")
                        .append(timeStamp);
                whereCondition.append(" and ");
            }

            // The friend id goes in as a bound argument rather than being spliced into the SQL
            // text.
            whereCondition.append(ChatMsgDao.Properties.ChatFriend.columnName).append(" =? ");

            StringBuilder orderStr = new StringBuilder();
            orderStr.append(ChatMsgDao.Properties.Id.columnName).append(" DESC ");

            // 从数据库中查询到聊天记录
            SQLiteDatabase db = getChatMsgDao(chatFriend).getDatabase();
            sqlCursor = db.query(ChatFileNameBuilder.getTableName(chatFriend), null,
                    whereCondition.toString(), new String[] { chatFriend }, null, null,
                    orderStr.toString(), String.valueOf(limitSize));

            // moveToLast is false on an empty cursor, so no rows leaves the list empty.
            if (sqlCursor.moveToLast()) {
                do {
                    ChatMsg ChatMsg = cursorToChatMsg(sqlCursor);
                    datasHasTime.add(ChatMsg);
                } while (sqlCursor.moveToPrevious());
            }

        } catch (Exception e) {
            // Any failure is only printed; the method then returns whatever rows were already
            // added.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal and the failing path.
            if (sqlCursor != null && !sqlCursor.isClosed()) {
                sqlCursor.close();
            }

        }
        return datasHasTime;
    }

    /**
     * Reads columns by Property.ordinal, which holds only because the queries pass a null
     * projection and so return all columns in table order. Boolean fields are stored as integers
     * and only 1 is read as true.
     */
    private static ChatMsg cursorToChatMsg(Cursor sqlCursor) {
        ChatMsg message = new ChatMsg();
        message.setId(sqlCursor
                .getLong(ChatMsgDao.Properties.Id.ordinal));
        message.setSeq(sqlCursor.getLong(ChatMsgDao.Properties.Seq.ordinal));
        message.setServerMsgID(sqlCursor.getInt(ChatMsgDao.Properties.ServerMsgID.ordinal));
        message.setClientMsgID(sqlCursor.getString(ChatMsgDao.Properties.ClientMsgID.ordinal));
        message.setMsgType(sqlCursor.getInt(ChatMsgDao.Properties.MsgType.ordinal));
        message.setChatFriend(sqlCursor.getString(ChatMsgDao.Properties.ChatFriend.ordinal));
        message.setChatDirection(sqlCursor.getInt(ChatMsgDao.Properties.ChatDirection.ordinal));
        message.setContent(sqlCursor.getString(ChatMsgDao.Properties.Content.ordinal));
        message.setFilePath(sqlCursor.getString(ChatMsgDao.Properties.FilePath.ordinal));
        message.setUrl(sqlCursor.getString(ChatMsgDao.Properties.Url.ordinal));
        message.setLength(sqlCursor.getInt(ChatMsgDao.Properties.Length.ordinal));
        message.setWidth(sqlCursor.getInt(ChatMsgDao.Properties.Width.ordinal));
        message.setHeight(sqlCursor.getInt(ChatMsgDao.Properties.Height.ordinal));
        message.setTimeStamp(sqlCursor.getLong(ChatMsgDao.Properties.TimeStamp.ordinal));
        message.setMd5(sqlCursor.getString(ChatMsgDao.Properties.Md5.ordinal));
        message.setStatus(sqlCursor.getInt(ChatMsgDao.Properties.Status.ordinal));
        message.setShowStatus(sqlCursor.getInt(ChatMsgDao.Properties.ShowStatus.ordinal));
        message.setOfflineBefore((1 == sqlCursor.getInt(ChatMsgDao.Properties.OfflineBefore.ordinal)));
        message.setSecret((1 == sqlCursor.getInt(ChatMsgDao.Properties.Secret.ordinal)));
        message.setDestroyDuration(sqlCursor.getInt(ChatMsgDao.Properties.DestroyDuration.ordinal));
        message.setDestroyTime(sqlCursor.getLong(ChatMsgDao.Properties.DestroyTime.ordinal));
        message.setOtherRead((1 == sqlCursor.getInt(ChatMsgDao.Properties.OtherRead.ordinal)));
        message.setCopyEnable((1 == sqlCursor.getInt(ChatMsgDao.Properties.CopyEnable.ordinal)));
        message.setGroupMemberName(sqlCursor.getString(ChatMsgDao.Properties.GroupMemberName.ordinal));
        message.setGroupMemberDisplayName(sqlCursor.getString(ChatMsgDao.Properties.GroupMemberDisplayName.ordinal));
        message.setMTranslation(sqlCursor.getString(ChatMsgDao.Properties.MTranslation.ordinal));
        message.setSourceSeq(sqlCursor.getLong(ChatMsgDao.Properties.SourceSeq.ordinal));
        message.setSourceServerMsgID(sqlCursor.getInt(ChatMsgDao.Properties.SourceServerMsgID.ordinal));
        message.setSourceUserName(sqlCursor.getString(ChatMsgDao.Properties.SourceUserName.ordinal));
        message.setIsGif(sqlCursor.getInt(ChatMsgDao.Properties.IsGif.ordinal));
        message.setResereInt1(sqlCursor.getInt(ChatMsgDao.Properties.ResereInt1.ordinal));
        message.setResereInt2(sqlCursor.getInt(ChatMsgDao.Properties.ResereInt2.ordinal));
        message.setResereInt3(sqlCursor.getInt(ChatMsgDao.Properties.ResereInt3.ordinal));
        message.setResereInt4(sqlCursor.getInt(ChatMsgDao.Properties.ResereInt4.ordinal));
        message.setResereStr1(sqlCursor.getString(ChatMsgDao.Properties.ResereStr1.ordinal));
        message.setResereStr2(sqlCursor.getString(ChatMsgDao.Properties.ResereStr2.ordinal));
        message.setResereStr3(sqlCursor.getString(ChatMsgDao.Properties.ResereStr3.ordinal));
        message.setResereStr4(sqlCursor.getString(ChatMsgDao.Properties.ResereStr4.ordinal));
        return message;
    }

    /**
     * Deletes the message from the friend's chat table by client id; when asked to refresh, the
     * recent-chat entry is rebuilt from the newest remaining message whose type is not 0.
     */
    public void removeResendAndRefresh(ChatMsg message, boolean isNeedRefresh, boolean isSync) {
        ChatMsgDao chatMsgDao = getChatMsgDao(message.getChatFriend());
        QueryBuilder qb = QueryBuilder.internalCreate(chatMsgDao);
        qb.where(ChatMsgDao.Properties.ClientMsgID.eq(message.getClientMsgID()));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
        if (isNeedRefresh) {
            ChatMsg lastMsg = null;

            // 重新获取最後一条消息
            String chatFriend = message.getChatFriend();
            ChatMsgDao msgDao = getChatMsgDao(chatFriend);
            QueryBuilder queryBuilder = QueryBuilder.internalCreate(msgDao);
            // Messages of type 0 are skipped, so they never become the preview of the
            // conversation.
            queryBuilder.where(ChatMsgDao.Properties.ChatFriend.eq(chatFriend),
                    ChatMsgDao.Properties.MsgType.notEq(0));
            queryBuilder.orderDesc(ChatMsgDao.Properties.Id);
            List<ChatMsg> list = queryBuilder.build().list();
            if (list != null && list.size() > 0) {
                lastMsg = list.get(0);
            }

            // When a message remains it becomes the recent entry; otherwise the recent entry for
            // the friend is reset.
            if (lastMsg != null) {
                CoreManager2.getInstance().getChatRecentModule().refreshRecentMsg(lastMsg,
                        ChatFileNameBuilder.getChatType(lastMsg), false, ChatFileNameBuilder.isIncoming(lastMsg));

            } else {
                if (isSync) {
                    CoreManager2.getInstance().getChatRecentModule().resetRecentMsg(message.getChatFriend());
                } else {
                    CoreManager2.getInstance().getChatRecentModule().resetRecentMsg(message.getChatFriend());
                }
            }
        }
    }

    /**
     * Returns all of the friend's messages with id at or above fromUTC, in ascending id order; a
     * fromUTC of 0 or below returns the whole conversation. No limit is passed, so every matching
     * row is loaded.
     */
    public  ArrayList<ChatMsg> queryMsgsFrom(String chatFriend, long fromUTC) {
        ArrayList<ChatMsg> msgList = new ArrayList<ChatMsg>();
        Cursor sqlCursor = null;
        try {
            StringBuilder whereCondition = new StringBuilder();
            whereCondition.append(ChatMsgDao.Properties.ChatFriend.columnName).append(" =? ");
            if (fromUTC > 0) {
                whereCondition.append(" and ");
                whereCondition.append(ChatMsgDao.Properties.Id.columnName).append(" >= ")
                        .append(fromUTC);
            }

            StringBuilder orderStr = new StringBuilder();
            orderStr.append(ChatMsgDao.Properties.Id.columnName).append(" DESC ");

            // 从数据库中查询到聊天记录
            SQLiteDatabase db = getChatMsgDao(chatFriend).getDatabase();
            sqlCursor = db.query(ChatFileNameBuilder.getTableName(chatFriend), null,
                    whereCondition.toString(), new String[] { chatFriend }, null, null,
                    orderStr.toString(), null);

            // Same reverse walk as queryMsgsBefore, turning the descending cursor into ascending
            // order.
            if (sqlCursor.moveToLast()) {
                do {
                    ChatMsg ChatMsg = cursorToChatMsg(sqlCursor);
                    msgList.add(ChatMsg);
                } while (sqlCursor.moveToPrevious());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqlCursor != null && !sqlCursor.isClosed()) {
                sqlCursor.close();
            }

        }
        return msgList;
    }

    /**
     * unique() returns null when no row matches; more than one match makes greenDAO throw.
     */
    public  ChatMsg getMsgByClientId(String chatFriend, String clientMsgId) {
        QueryBuilder qb = QueryBuilder.internalCreate(getChatMsgDao(chatFriend));
        qb.where(ChatMsgDao.Properties.ClientMsgID.eq(clientMsgId));
        ChatMsg msg = (ChatMsg) qb.build().unique();
        return msg == null ? null : msg;
    }

    /**
     * Joins the link fields with the "#link#" separator in the order image, description, title,
     * url, host; null fields turn into the text "null" through string concatenation, and a null
     * bean gives an empty string.
     */
    public static String buildLinkString(HtmlBean htmlBean) {
        if (htmlBean == null) {
            return "";
        }

        return htmlBean.firstImgURL + "#link#" + htmlBean.desc + "#link#"
                + htmlBean.title + "#link#" + htmlBean.url + "#link#"
                + htmlBean.host;
    }

    /**
     * The friend, and so the table, is derived from the client message id itself.
     */
    public int updateMsgStatus(String clientMsgId, int newStatus) {
        return updateStatusInTable(ChatFileNameBuilder.getFriendFromClientId(clientMsgId), clientMsgId, newStatus);
    }

    /**
     * Writes the status through raw SQL with the client id quoted by toSqlString, then mirrors the
     * same status into the recent-chat module whatever execSql returned.
     */
    public  int updateStatusInTable(String chatFriend, String clientId, int newStatus) {
        StringBuilder str = new StringBuilder();
        str.append("update ").append(ChatFileNameBuilder.getTableName(chatFriend))
                .append(" set ");
        str.append(ChatMsgDao.Properties.Status.columnName).append("=")
                .append(newStatus);
        str.append(" where ").append(ChatMsgDao.Properties.ClientMsgID.columnName)
                .append("=").append(toSqlString(clientId));
        ChatMsgDao dao = getChatMsgDao(chatFriend);
        int result =  dao.execSql(str.toString());
        controller.getChatRecentModule().updateMsgStatus(chatFriend, clientId, newStatus);
        return result;
    }

    /**
     * The client id is built from the current user, the friend and the millisecond clock, while
     * the stored timestamp is in seconds: a clock of 123456789 ms gives a timestamp of 123456.
     */
    public  long insertTextMsg(String name, int type, String text,
                                              boolean isCoreThread) {
        ChatMsg msg = new ChatMsg();
        long now = System.currentTimeMillis();
        msg.setClientMsgID(ChatFileNameBuilder.buildClientMsgId("EXAMPLE_TEXT",
                controller.getCurrentUser().getUserName(), name, now));
        msg.setChatFriend(name);
        msg.setTimeStamp(System.currentTimeMillis() / 1000);
        msg.setMsgType(type);
        msg.setContent(text);
        msg.setShowStatus(2);
        // The message is stored with status 12 and show status 2, not secret, and then goes
        // through saveMsg with notification on.
        msg.setStatus(12);
        msg.setSecret(false);
        return saveMsg(msg, isCoreThread, true);
    }

    /**
     * 插入消息到数据库
     */
    public long insertMsg(ChatMsg msg, boolean isCoreThread) {
        return saveMsg(msg, isCoreThread, true);
    }
    
    /**
     * Sets the direction from isCoreThread (1 when true, 2 when false, the latter also counting a
     * daily chat event), writes with insertOrReplace and returns the row id. With isNotify the
     * recent-chat module gets the message and a chat kind of 2 for group ids and 1 for others.
     */
    public  long saveMsg(ChatMsg msg, boolean isCoreThread, boolean isNotify) {
        if (isCoreThread) {
            msg.setChatDirection(1);
        } else {
            msg.setChatDirection(2);
            CoreManager2.getInstance().getStatsModule();
            ChatLaunchTracker.trackChatDaily();
        }
        
        ChatMsgDao msgDao = getChatMsgDao(msg.getChatFriend());
        long rowId = msgDao.insertOrReplace(msg);
        if (isNotify) {
            // 通知UI
            controller.getGroupModule();
            int isGroupId = ChatUpdateModule.isGroupId(msg
                    .getChatFriend()) ? 2 : 1;
            
            CoreManager2.getInstance().getChatRecentModule().updateRecentMsg(msg, isCoreThread, true, isGroupId);
        }
        return rowId;
    }

    /**
     * Fails with DaoException when the session has no DAO for ReadState, instead of silently doing
     * nothing.
     */
    public void clearReadStates() {
        AbstractDao dao = controller.getDbManager().getChatDaoSession().getDao(ReadState.class);
        if (dao == null) {
            throw new DaoException("No DAO registered for " + ReadState.class);
        }
        dao.deleteAll();
    }

    /**
     * Builds lightweight ChatMsg objects carrying only client id and chat friend, one per stored
     * read state.
     */
    public  ArrayList<ChatMsg> getReadStateMsgs() {

        List<ReadState> list = controller.getDbManager().getChatDaoSession().readStateDao.loadAll();

        ArrayList<ChatMsg> msgs = new ArrayList<ChatMsg>();
        for (ReadState state : list) {
            ChatMsg msg = new ChatMsg();
            msg.setClientMsgID(state.getClientMsgId());
            msg.setChatFriend(state.getChatFriend());
            msgs.add(msg);
        }

        return msgs;
    }

    /**
     * A null or empty list returns at once; otherwise every id is written with insertOrReplace
     * under the same chat friend.
     */
    public void saveReadStates(ArrayList<String> clientId,
                                              String chatFriend) {
        if (clientId == null || clientId.size() == 0) {
            return;
        }

        for (String id : clientId) {
            ReadState state = new ReadState();
            state.setChatFriend(chatFriend);
            state.setClientMsgId(id);
            controller.getDbManager().getChatDaoSession().readStateDao.insertOrReplace(state);
        }
    }

    /**
     * An empty friend or client id is reported as already present, so a caller that skips known
     * messages will also skip these.
     */
    public  boolean hasClientMsg(String chatFriend, String clientMsgId) {
        if (TextUtils.isEmpty(chatFriend) || TextUtils.isEmpty(clientMsgId)) {
            return true;
        }

        return existsByProperty(chatFriend, ChatMsgDao.Properties.ClientMsgID, clientMsgId);
    }

    public  boolean hasServerMsg(String chatFriend, int serverMsgId) {
        if (TextUtils.isEmpty(chatFriend)) {
            return true;
        }

        // The server id is matched as its decimal text.
        return existsByProperty(chatFriend, ChatMsgDao.Properties.ServerMsgID, serverMsgId + "");
    }

    /**
     * Returns true only when the query finds at least one row; a null value or a query that throws
     * gives false.
     */
    private  boolean existsByProperty(String chatFriend, Property property,
            Object value) {
        if (value != null) {
            ChatMsgDao chatMsgDao = getChatMsgDao(chatFriend);
            List<ChatMsg> list = null;
            QueryBuilder qb = QueryBuilder.internalCreate(chatMsgDao);
            try {
                qb.where(property.eq(value));
                list = qb.build().list();
            } catch (Exception e) {
                return false;
            }

            if (list != null && list.size() > 0) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Returns -1 without touching the table when the client id or friend is empty; otherwise
     * returns what execSql reports. A null md5 is written as the quoted text 'null' by
     * toSqlString.
     */
    public int updateMd5(String clientMsgId, String chatFriendName,
            String md5) {

        int result = -1;

        if (!TextUtils.isEmpty(clientMsgId)
                && !TextUtils.isEmpty(chatFriendName)) {
            StringBuilder str = new StringBuilder();
            str.append("update ")
                    .append(ChatFileNameBuilder.getTableName(chatFriendName))
                    .append(" set ");
            str.append(ChatMsgDao.Properties.Md5.columnName).append("=").append(toSqlString(md5));
            str.append(" where ").append(ChatMsgDao.Properties.ClientMsgID.columnName)
                    .append("=").append(toSqlString(clientMsgId));

            result = getChatMsgDao(chatFriendName).execSql(str.toString());
        }

        return result;
    }

    /**
     * Always sets the new status; only when status is 0 does newContent also replace the file
     * path. For example status 0 and newStatus 12 gives "set <status>=12,<filePath>='newContent'".
     * Empty id or friend returns -1.
     */
    public int updateSendStatus(String clientMsgId, String chatFriendName,
                                               int type, int status, int newStatus, String newContent) {
        int result = -1;

        if (!TextUtils.isEmpty(clientMsgId)
                && !TextUtils.isEmpty(chatFriendName)) {
            StringBuilder str = new StringBuilder();
            str.append("update ")
                    .append(ChatFileNameBuilder.getTableName(chatFriendName))
                    .append(" set ");
            str.append(ChatMsgDao.Properties.Status.columnName).append("=")
                    .append(newStatus);
            if (status == 0) {
                str.append(",");
                str.append(ChatMsgDao.Properties.FilePath.columnName).append("=")
                        .append(toSqlString(newContent));
            }
            str.append(" where ").append(ChatMsgDao.Properties.ClientMsgID.columnName)
                    .append("=").append(toSqlString(clientMsgId));
            result = getChatMsgDao(chatFriendName).execSql(str.toString());
        }

        return result;
    }

    /**
     * Turns content into a SendMsgMedia, stores its JSON form in the url column and its orgurl in
     * ResereStr1, and always sets status and server id; the timestamp is written only when status
     * is 12. Empty id or friend does nothing.
     */
    public  void updateSendResult(String clientMsgId, String chatFriendName,
                                                 int status, long time, int serverMsgId, String content) {
        String original = null;
        if (!TextUtils.isEmpty(clientMsgId)
                && !TextUtils.isEmpty(chatFriendName)) {
            String url;
            if (!TextUtils.isEmpty(content)) {
                // Parsing happens before the try, so an exception from MsgContentParser or Gson
                // reaches the caller and neither the table nor the recent chat is updated.
                SendMsgMedia media = MsgContentParser.parseSendMsgMedia(content);
                url = new Gson().toJson(media);
                original = media.orgurl;
            } else {
                url = null;
            }
            StringBuilder str = new StringBuilder();
            str.append("update ")
                    .append(ChatFileNameBuilder.getTableName(chatFriendName))
                    .append(" set ");
            str.append(ChatMsgDao.Properties.Status.columnName).append("=").append(status);
            str.append(",");
            str.append(ChatMsgDao.Properties.ServerMsgID.columnName).append("=")
                    .append(serverMsgId);
            if (12 == status) {
                str.append(",");
                str.append(ChatMsgDao.Properties.TimeStamp.columnName).append("=")
                        .append(time);
            }
            if (url != null) {
                str.append(",");
                str.append(ChatMsgDao.Properties.Url.columnName).append("=").append(toSqlString(url));
            }
            // ResereStr1 is only overwritten when the parsed media has a non-empty orgurl.
            if (!TextUtils.isEmpty(original)) {
                str.append(",");
                str.append(ChatMsgDao.Properties.ResereStr1.columnName).append("=").append(toSqlString(original));
            }
            str.append(" where ").append(ChatMsgDao.Properties.ClientMsgID.columnName)
                    .append("=").append(toSqlString(clientMsgId));

            try {
                getChatMsgDao(chatFriendName).execSql(str.toString());

                // The recent chat takes the new status whether or not the update succeeds. With an
                // empty id or friend, nothing is written.
                controller.getChatRecentModule().updateMsgStatus(chatFriendName, clientMsgId, status);
            } catch (Exception e) {
                CoreManager2.getInstance().getChatRecentModule().updateMsgStatus(chatFriendName, clientMsgId, status);
            }

        }

    }

    /**
     * Drops every table listed in the registry, then empties the registry and the manager's
     * chatDaos collection; the drop loop must run first because the registry is the only source of
     * the table names.
     */
    public void clearAllChatTables() {
        // 删除所有聊天信息表
        ChatMsgTablesDao chatTablesDao = CoreManager2.getInstance().getDbManager().getUserDaoSession().chatMsgTablesDao;
        for (ChatMsgTables chatTables : chatTablesDao.loadAll()) {
            String tableName = chatTables.getTableNname();
            ChatMsgDao.dropTable(controller.getDbManager().getChatDaoSession().getDatabase(), true, tableName);
        }
        chatTablesDao.deleteAll();
        controller.getDbManager().chatDaos.clear();
    }

    /**
     * Removes the friend's entry from the table registry, then deletes the friend's rows from the
     * chat table; the table itself is not dropped.
     */
    public void deleteChatByFriend(String friend) {
        // 删除个人聊天信息表
        QueryBuilder qb = QueryBuilder.internalCreate(CoreManager2.getInstance().getDbManager().getUserDaoSession().chatMsgTablesDao);
        qb.where(ChatMsgTablesDao.Properties.TableNname.in(ChatFileNameBuilder.getTableName(friend)));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
        
        QueryBuilder qb2 = QueryBuilder.internalCreate(getChatMsgDao(friend));
        qb2.where(ChatMsgDao.Properties.ChatFriend.in(friend));
        qb2.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Saves the batch without per-message notification, then sends the recent-chat module one
     * message per friend carrying the counts merged for it. A result of -1, which only an
     * exception produces, skips the notification.
     */
    public  long insertChatMsgs(ArrayList<ChatMsg> datas) {
        ArrayList<ChatMsg> msgs = new ArrayList<ChatMsg>();
        long result = insertMsgList(datas, msgs);

        // 批量消息转单个, 批量通知UI
        if (-1 != result) {
            ArrayList<ChatMsg> oneList = mergeByFriend(msgs);
            CoreManager2.getInstance().getChatRecentModule().updateRecentMsgs(oneList, true, true);
        }
 
        return result;
    }
    
    /**
     * Returns the last saveMsg row id, 0 for a null or empty batch, or -1 on any exception.
     * Messages saved before an exception stay in the database even though -1 is returned.
     */
    private  long insertMsgList(ArrayList<ChatMsg> datas, ArrayList<ChatMsg> msgs) {
        long result = 0;
        
        if (datas != null && !datas.isEmpty()) {
            try {
              // Direction for each message comes from its isComeHistoryMsg flag, which saveMsg
              // reads as isCoreThread.
              for (ChatMsg msg : datas) {
                  result = saveMsg(msg, msg.isComeHistoryMsg, false);
                  if (-1 != result) {
                      msgs.add(msg);
                  }
              }
                
            } catch (Exception e) {
                Logger.error(TAG, "insertChatMsgs error=" + e.getMessage());
                result = -1;
            }

        }
        return result;
    }

    /**
     * Reduces a batch to the last message per chat friend, carrying counts forward through the
     * message stored for that friend. A friend with a non-history m1 followed by a non-history m2
     * gives m2.newCount 2. A history message keeps its own newCount, and the next message counts
     * on from that value. A list of one is returned without setting counts.
     */
    private static ArrayList<ChatMsg> mergeByFriend(ArrayList<ChatMsg> msgs) {
        if (msgs.size() > 1) {
            // Hashtable rejects null keys, so every message here needs a non-null chat friend; the
            // returned order follows the table, not the input.
            Hashtable<String, ChatMsg> h = new Hashtable<String, ChatMsg>();
            for (ChatMsg msg : msgs) {
                if (h.containsKey(msg.getChatFriend())) {
                    ChatMsg localMessage = h.get(msg.getChatFriend());
                    // Secret messages of types 29 and 30 are not counted as new secret messages.
                    if (msg.getSecret()
                            && msg.getMsgType().intValue() != 30
                            && msg.getMsgType().intValue() != 29) {
                        // 未读秘密信息
                        msg.newSecretCount = localMessage.newSecretCount + 1;
                    }

                    // 是否全部的历史消息
                    if (!msg.isHistoryMsg) {
                        msg.newCount = localMessage.newCount + 1;
                    }
                    Logger.debug("ChatDBHelper", "newCount = " + msg.newCount);
                } else {
                    // 未读秘密信息
                    if (msg.getSecret()
                            && msg.getMsgType().intValue() != 30
                            && msg.getMsgType().intValue() != 29) {
                        msg.newSecretCount = 1;
                    }

                    // 是否全部的历史消息
                    if (!msg.isHistoryMsg) {
                        msg.newCount = 1;
                    }
                    Logger.debug("ChatDBHelper", "newCount = " + msg.newCount);
                }
                h.put(msg.getChatFriend(), msg);
            }
            msgs = new ArrayList<ChatMsg>(h.values());
        }
        return msgs;
    }

    /**
     * Selects the friend's messages of type 3 or 4 whose show status is not 3, oldest id first;
     * with no match an empty list is returned.
     */
    public  ArrayList<ChatMsg> getPendingMsgs(String chatFriend) {
        ArrayList<ChatMsg> datas = new ArrayList<ChatMsg>();

        ChatMsgDao msgDao = getChatMsgDao(chatFriend);
        QueryBuilder qb = QueryBuilder.internalCreate(msgDao);
        qb.where(ChatMsgDao.Properties.ChatFriend.eq(chatFriend), ChatMsgDao.Properties.MsgType
                        .in(3, 4),
                ChatMsgDao.Properties.ShowStatus
                        .notEq(3));
        qb.orderAsc(ChatMsgDao.Properties.Id);
        List<ChatMsg> list = qb.build().list();
        if (list != null && list.size() > 0) {
            datas = (ArrayList<ChatMsg>) list;
        }

        return datas;
    }
    
    
    /**
     * A null message gives -1; otherwise the row id from insertOrReplace, with no recent-chat
     * notification.
     */
    public long insertMsgIfValid(ChatMsg msg) {
        if (msg == null) {
            return -1;
        }
        
        return getChatMsgDao(msg.getChatFriend()).insertOrReplace(msg);
    }
    
    /**
     * Sets DestroyDuration to -100 for server ids in the closed range, so min 5 and max 8 touches
     * 5, 6, 7 and 8, and min above max touches nothing. An empty chat name gives -1.
     */
    public long markDestroyedRange(int min, int max, String chatName) {
        if (TextUtils.isEmpty(chatName)) {
            return -1;
        }
        StringBuilder str = new StringBuilder();
        str.append("update ").append(ChatFileNameBuilder.getTableName(chatName))
                .append(" set ");
        str.append(ChatMsgDao.Properties.DestroyDuration.columnName)
                .append("=-100");
        str.append(" where ");
        str.append(ChatMsgDao.Properties.ServerMsgID.columnName).append(">=").append(min);
        str.append(" and ").append(ChatMsgDao.Properties.ServerMsgID.columnName)
                .append("<=").append(max);
        int count = getChatMsgDao(chatName).execSql(str.toString());
        return count;
    }
    
    /**
     * Sets status 5 for server ids from min to max inclusive in the chat's table; an empty chat
     * name gives -1.
     */
    public long markStatusRange(int min, int max, String chatName, int status) {
        if (TextUtils.isEmpty(chatName)) {
            return -1;
        }
        StringBuilder str = new StringBuilder();
        str.append("update ").append(ChatFileNameBuilder.getTableName(chatName))
                .append(" set ");
        str.append(ChatMsgDao.Properties.Status.columnName)
                .append("=5");
        str.append(" where ");
        str.append(ChatMsgDao.Properties.ServerMsgID.columnName).append(">=").append(min);
        str.append(" and ").append(ChatMsgDao.Properties.ServerMsgID.columnName)
                .append("<=").append(max);
        return getChatMsgDao(chatName).execSql(str.toString());
    }
    
    /**
     * No ordering is applied, so the last element is simply the last in the order SQLite returns;
     * null when nothing matches.
     */
    public ChatMsg getLastMsgByServerId(String chatFriend, int msgId) {
        ChatMsg msg = null;
        
        ChatMsgDao msgDao = getChatMsgDao(chatFriend);
        QueryBuilder qb = QueryBuilder.internalCreate(msgDao);
        qb.where(ChatMsgDao.Properties.ServerMsgID.eq(msgId));
        List<ChatMsg> list = qb.build().list();
        if (list != null && list.size() > 0) {
            msg = list.get(list.size() - 1);
        }

        return msg;
    }

    /**
     * Sums the row counts of every registered chat table; a table whose count fails adds 0, and a
     * failure loading the registry makes the whole result 0.
     */
    public static long countAllMsgs() {
        long ret = 0;
        try {
            List<ChatMsgTables> msgTablesList = CoreManager2.getInstance().getDbManager().getUserDaoSession().chatMsgTablesDao.loadAll();
            for (ChatMsgTables chatMsgTables : msgTablesList) {
                SQLiteDatabase db = CoreManager2.getInstance().getDbManager().getChatDaoSession().getDatabase();
                long nCount = 0;
                try {
                    nCount = DatabaseUtils.queryNumEntries(db, "'" + chatMsgTables.getTableNname() + "'");
                } catch (Exception e) {
                }
                ret += nCount;
            }
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Rewrites status in each registered table in one SQL CASE: 2 becomes 3, 11 and 15 become 13,
     * anything else is kept. A failing table is only logged and the rest are still updated.
     */
    public static void updateStatusAllTables() {
        List<ChatMsgTables> msgTablesList = CoreManager2.getInstance().getDbManager().getUserDaoSession().chatMsgTablesDao.loadAll();
        if (msgTablesList == null || msgTablesList.isEmpty()) {
            return;
        }
        String fieldStatus = ChatMsgDao.Properties.Status.columnName;
        SQLiteDatabase db = CoreManager2.getInstance().getDbManager().getChatDaoSession().getDatabase();
        for (ChatMsgTables chatMsgTables : msgTablesList) {
            String strUpdate = "update " + chatMsgTables.getTableNname() +
                    " set " + fieldStatus + " = ( case " + fieldStatus +
                    " when 2 then 3 when 11 then 13 when 15 then 13 else " +  fieldStatus + " end);";
            try {
                db.execSQL(strUpdate);
            } catch (Exception sqle) {
                Logger.print(sqle.toString());
            }
        }
    }

    /**
     * Only the row matching both user name and uid is removed.
     */
    public void deleteRecentHistoryKey(String chatFriend, long timestamp) {
        QueryBuilder qb = QueryBuilder.internalCreate(controller.getDbManager().getChatDaoSession().recentMsgHistoryKeyDao);
        qb.where(RecentMsgHistoryKeyDao.Properties.UserName.eq(chatFriend),
                RecentMsgHistoryKeyDao.Properties.IUid.eq(timestamp));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Counts every row of the recent-history key table, without a filter.
     */
    public long countRecentHistoryKeys() {
        QueryBuilder qb = QueryBuilder.internalCreate(controller.getDbManager().getChatDaoSession().recentMsgHistoryKeyDao);
        return qb.buildCount().count();
    }

    /**
     * Returns the first row matching both user name and IUid, or a new unsaved RecentMsgHistoryKey
     * when none matches, so the result is never null.
     */
    public RecentMsgHistoryKey getRecentHistoryKey(String chatFriend, long timestamp) {
        RecentMsgHistoryKey result = null;

        QueryBuilder qb = QueryBuilder.internalCreate(controller.getDbManager().getChatDaoSession().recentMsgHistoryKeyDao);
        qb.where(RecentMsgHistoryKeyDao.Properties.UserName.eq(chatFriend),
                RecentMsgHistoryKeyDao.Properties.IUid.eq(timestamp));
        List<RecentMsgHistoryKey> list = qb.build().list();

        if (list != null && list.size() != 0) {
            result = list.get(0);
        } else {
            result = new RecentMsgHistoryKey();
        }
        return result;
    }

    /**
     * Finds the friend's newest message of type 10000 with Secret set; the descending order with a
     * limit of "1" leaves at most one row, so moveToLast lands on it. Returns null when there is
     * none or the query fails, and the finally block still closes the cursor after the early
     * returns.
     */
    public ChatMsg getLastSecretNotice(String chatFriend, int contentType) {

        Cursor sqlCursor = null;
        try {

            StringBuilder whereCondition = new StringBuilder();
            whereCondition.append(ChatMsgDao.Properties.ChatFriend.columnName).append(" =? ");
            whereCondition.append(" and ").append(ChatMsgDao.Properties.MsgType.columnName).append(" = 10000");
            whereCondition.append(" and ").append(ChatMsgDao.Properties.Secret.columnName).append(" = ").append(1);

            StringBuilder orderStr = new StringBuilder();
            orderStr.append(ChatMsgDao.Properties.Id.columnName).append(" DESC ");


            SQLiteDatabase db = getChatMsgDao(chatFriend).getDatabase();
            sqlCursor = db.query(ChatFileNameBuilder.getTableName(chatFriend), null,
                    whereCondition.toString(), new String[] { chatFriend }, null, null,
                    orderStr.toString(), "1");

            if (sqlCursor.moveToLast()) {
                ChatMsg chatMsg = cursorToChatMsg(sqlCursor);
                return chatMsg;
            } else {
                return null;
            }

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            if (sqlCursor != null && !sqlCursor.isClosed()) {
                sqlCursor.close();
            }

        }
        return null;
    }

    // 转义为带引号的SQL字符串常量, null 写为 'null'
    private static String toSqlString(String value) {
        // String.valueOf turns null into "null" before sqlEscapeString adds the quotes and doubles
        // any inner single quotes.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

}
