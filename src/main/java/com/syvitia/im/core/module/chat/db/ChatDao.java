/*
 * Stores, reads and updates chat messages kept in one table per conversation. The table name is
 * ChatMsgUtils.getChatMsgKey(chatFriend), and the same key selects the ChatMsgDao. Most methods
 * resolve that key first, then either run a greenDAO QueryBuilder on the DAO or build a raw UPDATE
 * string whose table name is the key. Inserts and menu deletes also push the change into the
 * recent-chat list through ChatRecentModule, so that entry follows the newest stored message. The
 * static helpers walk the user session's ChatMsgTables registry to count or bulk-update every
 * conversation table. Other helpers touch the resend and read-state tables in the chat session.
 */
package com.syvitia.im.core.module.chat.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.ChatMsgTablesDao;
import com.syvitia.im.core.dao.RecentMsgDao;
import com.syvitia.im.core.dao.ResendTableDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.ChatMsgTables;
import com.syvitia.im.core.dao.model.ReadState;
import com.syvitia.im.core.dao.model.ResendTable;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.chat.ChatRecentModule;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.helper.ChatXmlUtil;
import com.syvitia.im.core.module.chat.model.SendMsgMedia;
import com.syvitia.im.core.module.linkmessenger.LinkMessengerLaunch;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ChatDao extends BaseModule {

    /**
     * Used as the log tag in insertEachMsg; computeNewCounts writes the same text as a literal
     * instead.
     */
    private final String TAG = "ChatDBHelper";

    public ChatDao() {
    }

    /**
     * 根据会话用户名获取聊天内容表
     *
     * @param chatFriend 会话用户名
     * @return chat msg dao
     */
    public final ChatMsgDao getChatMsgDao(String chatFriend) {
        // The key is both the DAO lookup name and the raw table name used by the SQL-building
        // methods below, so the two must keep resolving to the same table.
        String chatMsg = ChatMsgUtils.getChatMsgKey(chatFriend);
        return core.getDaoManager().getChatMsgDao(chatMsg);
    }

    /**
     * Sums row counts over every table listed in the user session's ChatMsgTables, counting each
     * one in the chat session database. For example, tables with 10 and 5 rows plus one that
     * throws give 15. If loading the registry fails, the result is 0.
     */
    public static long countAllMsgs() {
        long count = 0;
        try {
            List<ChatMsgTables> tables = ImCoreProvider.getInstance().getDaoManager().getUserDaoSession().chatMsgTablesDao.loadAll();

            long total = 0;
            for (ChatMsgTables chatMsgTables : tables) {
                SQLiteDatabase  database =  ImCoreProvider.getInstance().getDaoManager().getChatDaoSession().getDatabase();
                long res = 0;
                try {
                    // The table name is wrapped in single quotes before counting. A table that
                    // fails to count, for example one that no longer exists, leaves res at 0 and
                    // does not stop the loop.
                    res = DatabaseUtils.queryNumEntries(database, "'"+chatMsgTables.getTableNname()+"'");
                } catch (Exception ex) {

                }
                total = total + res;
            }
            count = total;
        } catch (Exception ex) {

        }

        return count;
    }

    /**
     * 按ID升序获取该会话中状态为11的消息
     *
     * @param chatFriend chatFriend
     * @param maxCount maxCount
     * @return list
     */
    public final List<ChatMsg> getPendingMsgs(String chatFriend, int maxCount) {

        // Returns every row of the conversation whose Status is 11, oldest Id first.
        ChatMsgDao chatMsgDao = getChatMsgDao(chatFriend);
        QueryBuilder queryBuilder = QueryBuilder.internalCreate(chatMsgDao);

        queryBuilder.where(ChatMsgDao.Properties.ChatFriend.eq(chatFriend),
                ChatMsgDao.Properties.Status.eq(11));
        queryBuilder.orderAsc(ChatMsgDao.Properties.Id);
        return queryBuilder.build().list();
    }

    /**
     * Removes all resend rows carrying this client message ID. Deleting without detaching leaves
     * any already-loaded ResendTable objects in greenDAO's identity scope.
     */
    public final void deleteResendMsg(String clientMsgID){
        QueryBuilder queryBuilder = QueryBuilder.internalCreate(core.getDaoManager().getChatDaoSession().resendTableDao);
        queryBuilder.where(ResendTableDao.Properties.ClientMsgId.eq(clientMsgID));

        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 将聊天消息转换为重发表记录
     *
     * @return ResendTable
     */
    static public ResendTable toResendTable(ChatMsg chatMsg) {
        ResendTable resendTable = new ResendTable();
        resendTable.setChatDirection(chatMsg.getChatDirection());
        resendTable.setChatFriend(chatMsg.getChatFriend());
        resendTable.setClientMsgID(chatMsg.getClientMsgID());
        resendTable.setContent(chatMsg.getContent());
        resendTable.setCopyEnable(chatMsg.getCopyEnable());
        resendTable.setDestroyDuration(chatMsg.getDestroyDuration());
        resendTable.setDestroyTime(chatMsg.getDestroyTime());
        resendTable.setFilePath(chatMsg.getFilePath());
        resendTable.setHeight(chatMsg.getHeight());
        // The message's own Id is carried over, so the resend row carries the same Id as the chat
        // row it came from.
        resendTable.setId(chatMsg.getId());
        resendTable.setKey1(chatMsg.getKey1());
        resendTable.setKey2(chatMsg.getKey2());
        resendTable.setLength(chatMsg.getLength());
        resendTable.setMd5(chatMsg.getMd5());
        resendTable.setMsgType(chatMsg.getMsgType());
        resendTable.setOfflineBefore(chatMsg.getOfflineBefore());
        resendTable.setOtherRead(chatMsg.getOtherRead());
        resendTable.setResereInt1(chatMsg.getResereInt1());
        resendTable.setResereInt2(chatMsg.getResereInt2());
        resendTable.setResereInt3(chatMsg.getResereInt3());
        resendTable.setResereInt4(chatMsg.getResereInt4());
        resendTable.setResereStr1(chatMsg.getResereStr1());
        resendTable.setResereStr2(chatMsg.getResereStr2());
        resendTable.setResereStr3(chatMsg.getResereStr3());
        resendTable.setResereStr4(chatMsg.getResereStr4());
        resendTable.setSecret(chatMsg.getSecret());
        resendTable.setIsGif(chatMsg.getIsGif());
        return resendTable;
    }

    public final void saveResendTable(ChatMsg chatMsg) {

        ResendTable resendTable = toResendTable(chatMsg);

        // insertOrReplace writes a new row, or overwrites the row with the same key if one already
        // exists.
        core.getDaoManager().getChatDaoSession().resendTableDao.insertOrReplace(resendTable);
    }

    /**
     * 获取ID小于此seq的记录
     *
     * @param chatFriend 用户名
     * @param seq        最顶端记录的seq
     * @param pageNum    获取记录的条数
     * @return ArrayList
     */
    public final ArrayList<ChatMsg> getMsgsBefore(String chatFriend, long seq, int pageNum) {

        // Returns up to pageNum messages older than seq, in ascending order. Exceptions are
        // printed, and whatever was collected so far is returned, possibly an empty list. The
        // cursor is closed in finally on every path.
        Cursor c = null;
        ArrayList<ChatMsg> chatMsgs = new ArrayList<>();
        try {

            StringBuilder whereClause = new StringBuilder();
            // The seq value is compared with the Id column. When seq is 0 or negative the Id bound
            // is dropped and paging starts from the newest row.
            if (seq > 0L) {
                whereClause.append(ChatMsgDao.Properties.Id.columnName).append(" < ").append(seq);
                whereClause.append(" and ");
            }

            // chatFriend is escaped inline rather than bound. String.valueOf turns a null into the
            // text 'null', which matches no real conversation name.
            whereClause.append(ChatMsgDao.Properties.ChatFriend.columnName).
                    append(" =").append(DatabaseUtils.sqlEscapeString(String.valueOf(chatFriend)));

            String groupBy = null;
            // Sorting by Id DESC with LIMIT picks the pageNum newest rows below seq. For example,
            // with Ids 1 to 10, seq 8 and pageNum 3, the query yields 7, 6, 5.
            String orderBy = ChatMsgDao.Properties.Id.columnName + " DESC ";
            String limit = String.valueOf(pageNum);

            c = getChatMsgDao(chatFriend).getDatabase().query(
                    ChatMsgUtils.getChatMsgKey(chatFriend), null
                    , whereClause.toString()
                    , null, groupBy, null, orderBy
                    , limit);

            // Walking the cursor from the last row back to the first reverses the DESC order. The
            // Ids 7, 6, 5 become the list 5, 6, 7, ready to prepend above the rows already shown.
            if (c.moveToLast()) {
                do {
                    ChatMsg chatMsg = readChatMsg(c);
                    chatMsgs.add(chatMsg);
                } while (c.moveToPrevious());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return chatMsgs;
    }

    /**
     * 读取聊天内容信息
     *
     * @param c Cursor
     * @return ChatMsg
     */
    private static ChatMsg readChatMsg(Cursor c) {
        // Reads each column by its property ordinal. This relies on the queries here passing a
        // null projection, which returns every column in the table's schema order, matching
        // ChatMsgDao.Properties.
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setId(c.getLong(ChatMsgDao.Properties.Id.ordinal));
        chatMsg.setSeq(c.getLong(ChatMsgDao.Properties.Seq.ordinal));
        chatMsg.setServerMsgID(c.getInt(ChatMsgDao.Properties.ServerMsgID.ordinal));
        chatMsg.setClientMsgID(c.getString(ChatMsgDao.Properties.ClientMsgID.ordinal));
        chatMsg.setMsgType(c.getInt(ChatMsgDao.Properties.MsgType.ordinal));
        chatMsg.setChatFriend(c.getString(ChatMsgDao.Properties.ChatFriend.ordinal));
        chatMsg.setChatDirection(c.getInt(ChatMsgDao.Properties.ChatDirection.ordinal));
        chatMsg.setContent(c.getString(ChatMsgDao.Properties.Content.ordinal));
        chatMsg.setFilePath(c.getString(ChatMsgDao.Properties.FilePath.ordinal));
        chatMsg.setUrl(c.getString(ChatMsgDao.Properties.Url.ordinal));
        chatMsg.setLength(c.getInt(ChatMsgDao.Properties.Length.ordinal));
        chatMsg.setWidth(c.getInt(ChatMsgDao.Properties.Width.ordinal));
        chatMsg.setHeight(c.getInt(ChatMsgDao.Properties.Height.ordinal));
        chatMsg.setTimeStamp(c.getLong(ChatMsgDao.Properties.TimeStamp.ordinal));
        chatMsg.setMd5(c.getString(ChatMsgDao.Properties.Md5.ordinal));
        chatMsg.setStatus(c.getInt(ChatMsgDao.Properties.Status.ordinal));
        chatMsg.setShowStatus(c.getInt(ChatMsgDao.Properties.ShowStatus.ordinal));
        // Boolean flags are stored as integers, and only the value 1 is read as true.
        chatMsg.setOfflineBefore(1 == c.getInt(ChatMsgDao.Properties.OfflineBefore.ordinal));
        chatMsg.setSecret(1 == c.getInt(ChatMsgDao.Properties.Secret.ordinal));
        chatMsg.setDestroyDuration(c.getInt(ChatMsgDao.Properties.DestroyDuration.ordinal));
        chatMsg.setDestroyTime(c.getLong(ChatMsgDao.Properties.DestroyTime.ordinal));
        chatMsg.setOtherRead(1 == c.getInt(ChatMsgDao.Properties.OtherRead.ordinal));
        chatMsg.setCopyEnable(1 == c.getInt(ChatMsgDao.Properties.CopyEnable.ordinal));
        chatMsg.setGroupMemberName(c.getString(ChatMsgDao.Properties.GroupMemberName.ordinal));
        chatMsg.setGroupMemberDisplayName(c.getString(ChatMsgDao.Properties.GroupMemberDisplayName.ordinal));
        chatMsg.setMTranslation(c.getString(ChatMsgDao.Properties.MTranslation.ordinal));
        chatMsg.setSourceSeq(c.getLong(ChatMsgDao.Properties.SourceSeq.ordinal));
        chatMsg.setSourceServerMsgID(c.getInt(ChatMsgDao.Properties.SourceServerMsgID.ordinal));
        chatMsg.setSourceUserName(c.getString(ChatMsgDao.Properties.SourceUserName.ordinal));
        chatMsg.setIsGif(c.getInt(ChatMsgDao.Properties.IsGif.ordinal));
        chatMsg.setResereInt1(c.getInt(ChatMsgDao.Properties.ResereInt1.ordinal));
        chatMsg.setResereInt2(c.getInt(ChatMsgDao.Properties.ResereInt2.ordinal));
        chatMsg.setResereInt3(c.getInt(ChatMsgDao.Properties.ResereInt3.ordinal));
        chatMsg.setResereInt4(c.getInt(ChatMsgDao.Properties.ResereInt4.ordinal));
        chatMsg.setResereStr1(c.getString(ChatMsgDao.Properties.ResereStr1.ordinal));
        chatMsg.setResereStr2(c.getString(ChatMsgDao.Properties.ResereStr2.ordinal));
        chatMsg.setResereStr3(c.getString(ChatMsgDao.Properties.ResereStr3.ordinal));
        chatMsg.setResereStr4(c.getString(ChatMsgDao.Properties.ResereStr4.ordinal));
        return chatMsg;
    }

    /**
     * 删除聊天内容，并更新聊天列表记录
     */
    public final void deleteChatMsg(ChatMsg chatMsg, boolean isMenu, boolean deleteFriend) {

        // Deletes every row with this client message ID in the conversation's table. The
        // recent-chat list is only touched when isMenu is true.
        ChatMsgDao chatMsgDao = getChatMsgDao(chatMsg.getChatFriend());
        QueryBuilder queryBuilder = QueryBuilder.internalCreate(chatMsgDao);
        queryBuilder.where(ChatMsgDao.Properties.ClientMsgID.eq(chatMsg.getClientMsgID()));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

        // After a menu delete, the recent entry is rebuilt from the newest remaining message whose
        // MsgType is not 0. If none remains, deleteFriend decides whether the recent row is
        // deleted outright or only reset.
        if (isMenu) {
            // 获取该用户下一条聊天信息
            String chatFriend = chatMsg.getChatFriend();
            ChatMsg lastChatMsg = getLastChatMsg(chatFriend);
            if (lastChatMsg != null) {
                ImCoreProvider.getInstance().getChatRecentModule().refreshRecentMsg(lastChatMsg, 1,
                        false, ChatMsgUtils.isOutgoing(lastChatMsg));
            } else {
                // 删除聊天列表用户
                if (deleteFriend) {
                    ChatRecentModule recentModule = ImCoreProvider.getInstance().getChatRecentModule();
                    String friendName = chatMsg.getChatFriend();
                    QueryBuilder recentBuilder = QueryBuilder.internalCreate(recentModule.getRecentMsgDao());
                    recentBuilder.where(RecentMsgDao.Properties.UserName.eq(friendName));
                    recentBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
                } else {
                    ImCoreProvider.getInstance().getChatRecentModule().resetRecentMsg(chatMsg.getChatFriend());
                }

            }
        }
    }

    /**
     * 获取ID大于等于此seq的记录
     *
     * @param chatFriend 用户名
     * @param seq        最顶端记录的seq
     * @return ArrayList
     */
    public final ArrayList<ChatMsg> getMsgsFrom(String chatFriend, long seq) {

        // Returns every message with Id at or above seq, in ascending order and with no page
        // limit. When seq is 0 or negative, the whole conversation is returned. Errors are printed
        // and the partial list is returned.
        Cursor c = null;
        ArrayList<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
        try {

            StringBuilder whereClause = new StringBuilder();
            // Unlike getMsgsBefore, chatFriend is bound as a ? argument here, so no escaping is
            // needed.
            whereClause.append(ChatMsgDao.Properties.ChatFriend.columnName).append(" =? ");

            if (seq > 0L) {
                whereClause.append(" and ");
                whereClause.append(ChatMsgDao.Properties.Id.columnName).append(" >= ").append(seq);
            }

            String groupBy = null;
            String orderBy = ChatMsgDao.Properties.Id.columnName + " DESC ";
            // With no limit, the DESC query followed by the reverse walk turns Ids 10, 9, 8 (for
            // seq 8) into the list 8, 9, 10.
            String limit = null;


            c = getChatMsgDao(chatFriend).getDatabase().query(
                    ChatMsgUtils.getChatMsgKey(chatFriend), null
                    , whereClause.toString(), new String[]{chatFriend}
                    , groupBy, null, orderBy
                    , limit);

            if (c.moveToLast()) {
                do {
                    ChatMsg chatMsg = readChatMsg(c);
                    chatMsgs.add(chatMsg);
                } while (c.moveToPrevious());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return chatMsgs;
    }

    /**
     * 根据指定ID获取聊天记录
     *
     * @param id ID
     * @return ChatMsg
     */
    public final ChatMsg getChatMsg(String chatFriend, String id) {

        // The lookup filters only on ClientMsgID inside the table chosen by chatFriend. greenDAO's
        // unique() returns null when nothing matches and throws when more than one row does.
        ChatMsgDao chatMsgDao = getChatMsgDao(chatFriend);
        ChatMsg chatMsg = (ChatMsg) QueryBuilder.internalCreate(chatMsgDao)
                .where(ChatMsgDao.Properties.ClientMsgID.eq(id))
                .build().unique();
        if (chatMsg == null) {
            return null;
        } else {
            return chatMsg;
        }
    }

    /**
     * Joins the five link-preview fields in a fixed order with "#link#" between them. For example,
     * a, b, c, d, e become "a#link#b#link#c#link#d#link#e". A null field appears as the text
     * "null", and a null bean gives "".
     */
    public static String joinHtmlBean(HtmlBean htmlBean) {
        if (htmlBean == null) {
            return "";
        }
        return htmlBean.firstImgURL + "#link#"
                + htmlBean.desc + "#link#" + htmlBean.title + "#link#" + htmlBean.url + "#link#" + htmlBean.host;
    }

    /**
     * 更新聊天内容状态
     *
     * @param clientMsgID clientMsgID
     * @param status      status
     * @return int
     */
    public final int updateMsgStatus(String clientMsgID, int status) {

        // The conversation is recovered from the client message ID itself. This works only when
        // the ID carries the peer in the form getPeerFromKey reads.
        String chatFriend = ChatMsgUtils.getPeerFromKey(clientMsgID);

        return updateMsgStatusInTable(chatFriend, clientMsgID, status);
    }

    /**
     * 更新聊天内容状态
     *
     * @param chatFriend  chatFriend
     * @param clientMsgID clientMsgID
     * @param status      状态
     * @return 更新的记录条数
     */
    public final int updateMsgStatusInTable(String chatFriend, String clientMsgID, int status) {
        // Builds "update <key> set <Status>=<n> where <ClientMsgID>='<id>'". The status is written
        // as a bare integer and the ID is escaped, so a null ID becomes the literal 'null'.
        StringBuffer whereBuffer = new StringBuffer();
        whereBuffer.append("update ");
        whereBuffer.append(ChatMsgUtils.getChatMsgKey(chatFriend));
        whereBuffer.append(" set ");
        whereBuffer.append(ChatMsgDao.Properties.Status.columnName).append("=").append(status);
        whereBuffer.append(" where ");
        whereBuffer.append(ChatMsgDao.Properties.ClientMsgID.columnName).append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(clientMsgID)));

        return getChatMsgDao(chatFriend).execSql(whereBuffer.toString());
    }

    /**
     * 插入消息
     *
     * @param chatMsg chatMsg
     * @return long
     */
    public final long insertChatMsg(ChatMsg chatMsg, boolean isComeMsg, boolean isUpNewCount) {

        // Direction is always overwritten from isComeMsg: 1 for incoming and 2 for outgoing. Any
        // value the caller set beforehand is lost.
        if (isComeMsg) {
            chatMsg.setChatDirection(1);
        } else {
            chatMsg.setChatDirection(2);
            ImCoreProvider.getInstance().getNotifyModule();
            LinkMessengerLaunch.trackChatLaunch();
        }
        ChatMsgDao chatMsgDao = getChatMsgDao(chatMsg.getChatFriend());
        // insertOrReplace means a message whose key already exists replaces the stored row instead
        // of adding a second one.
        long rowID = chatMsgDao.insertOrReplace(chatMsg);


        if (isUpNewCount) {
            // An empty GroupMemberName marks a private chat, passed to updateRecentMsg as 1.
            // Anything else is treated as a group and passed as 2.
            boolean isPrivate = TextUtils.isEmpty(chatMsg.getGroupMemberName());
            ImCoreProvider.getInstance().getChatRecentModule().updateRecentMsg(chatMsg, isComeMsg, true, isPrivate ? 1 : 2);
        }
        return rowID;
    }

    /**
     * Writes a call record (type 88 voice, 89 video) into the chat with userName and tells the
     * chat listeners; isComeMsg puts it on the caller's side. The recent-chat entry shows it too.
     */
    public final long addCallMessage(String userName, int msgType, String content, boolean isComeMsg) {
        // The client message ID is built from the "IGG_TEXT" prefix, the current user, the peer
        // and the current time in milliseconds. The stored timestamp is the same instant in
        // seconds, so now 1700000123456 becomes 1700000123.
        String me = ImCoreProvider.getInstance().getAccountModule().getUserName();
        long now = System.currentTimeMillis();
        ChatMsg chatMsg = com.syvitia.im.core.module.chat.sysmsg.MsgConverter.createMsg(
                ChatMsgUtils.buildMsgKey("IGG_TEXT", me, userName, now), now / 1000, msgType, userName, content, null, false);
        chatMsg.setStatus(12);
        // For an outgoing call in a group, the current user is set as the group member. That makes
        // insertChatMsg see a non-empty member name and update the recent entry as a group.
        if (com.syvitia.im.core.module.chat.ChatGroupUtils.isGroupId(userName) && !isComeMsg) {
            chatMsg.setGroupMemberName(me);
        }
        long rowID = insertChatMsg(chatMsg, isComeMsg, true);
        // Listeners are told only after the row is stored and the recent entry is updated.
        ImCoreProvider.getInstance().getChatModule().notifyNewMsg(chatMsg);
        return rowID;
    }

    /**
     * 保存阅读状态记录
     *
     * @param serverMsgList serverMsgList
     * @param chatFriend    chatFriend
     */
    public final void saveReadStates(ArrayList<String> serverMsgList, String chatFriend) {
        // A null or empty list returns without touching the database. Each ID is written as a
        // separate insertOrReplace, with no transaction around the loop.
        if (serverMsgList == null || serverMsgList.size() == 0) return;

        for (String clientMsgId : serverMsgList) {
            ReadState reCord = new ReadState();
            reCord.setChatFriend(chatFriend);
            reCord.setClientMsgId(clientMsgId);
            // The strings from serverMsgList are stored in the ClientMsgId column of the
            // read-state record.
            core.getDaoManager().getChatDaoSession().readStateDao.insertOrReplace(reCord);
        }
    }

    /**
     * 判断clientMsgID是否存在
     *
     * @param chatFriend  用户名
     * @param clientMsgID ID
     * @return boolean 是否存在
     */
    public final boolean existsClientMsgId(String chatFriend, String clientMsgID) {
        return existsBy(chatFriend, ChatMsgDao.Properties.ClientMsgID, clientMsgID);
    }

    /**
     * 判断serverMsgId是否存在
     *
     * @param chatFriend  用户名
     * @param serverMsgId ID
     * @return boolean 是否存在
     */
    public final boolean existsServerMsgId(String chatFriend, int serverMsgId) {
        return existsBy(chatFriend, ChatMsgDao.Properties.ServerMsgID, String.valueOf(serverMsgId));
    }

    /**
     * Shared by both exists checks. A null value returns false without querying, and any query
     * exception also yields false.
     */
    private boolean existsBy(String chatFriend, Property column, Object val) {
        boolean exists = false;
        if (val == null) {
            return false;
        }

        ChatMsgDao chatMsgDao = getChatMsgDao(chatFriend);

        QueryBuilder queryBuilder = QueryBuilder.internalCreate(chatMsgDao);
        try {
            // Loads every matching row only to test whether the list is non-empty. Callers get a
            // boolean only.
            List<ChatMsg> msgList = queryBuilder.where(column.eq(val)).build().list();
            if (msgList != null && msgList.size() > 0) {
                exists = true;
            }
        } catch (Exception ex) {
        }
        return exists;
    }

    /**
     * 从chatFriend表中，获取一条最新的数据
     *
     * @param chatFriend msg
     * @return ChatMsg
     */
    private ChatMsg getLastChatMsg(String chatFriend) {

        // Returns the newest message by Id whose MsgType is not 0, or null when there is none.
        // Rows with MsgType 0 are never chosen as the one that refreshes the recent entry.
        ChatMsgDao chatMsgDao = getChatMsgDao(chatFriend);

        QueryBuilder queryBuilder = QueryBuilder.internalCreate(chatMsgDao);
        queryBuilder.where(ChatMsgDao.Properties.ChatFriend.eq(chatFriend),
                ChatMsgDao.Properties.MsgType.notEq(0));
        // Descending Id order puts the newest row at index 0 of the loaded list.
        queryBuilder.orderDesc(ChatMsgDao.Properties.Id);

        List<ChatMsg> msgList = queryBuilder.build().list();
        if (msgList != null && msgList.size() > 0) {
            return msgList.get(0);
        } else {
            return null;
        }
    }

    public final int updateMd5(String clientMsgId, String chatFriend, String md5) {

        // An empty ID or conversation returns -1 without building or running any SQL.
        // updateStatusAndPath uses the same guard.
        if (TextUtils.isEmpty(clientMsgId) || TextUtils.isEmpty(chatFriend)) {
            return -1;
        }

        StringBuffer whereBuffer = new StringBuffer();
        whereBuffer.append("update ");
        whereBuffer.append(ChatMsgUtils.getChatMsgKey(chatFriend));
        whereBuffer.append(" set ");
        // A null md5 is written as the text 'null' because of String.valueOf.
        whereBuffer.append(ChatMsgDao.Properties.Md5.columnName).append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(md5)));
        whereBuffer.append(" where ");
        whereBuffer.append(ChatMsgDao.Properties.ClientMsgID.columnName).append("=").append(DatabaseUtils.sqlEscapeString(clientMsgId));

        return getChatMsgDao(chatFriend).execSql(whereBuffer.toString());
    }

    /**
     * 更新filePath和status
     *
     * @param clientMsgId clientMsgId
     * @param chatFriend  chatFriend
     * @param filePath    filePath
     * @return int
     */
    public final int updateStatusAndPath(String clientMsgId, String chatFriend, int voiceType, int voiceTime, int status, String filePath) {

        if (TextUtils.isEmpty(clientMsgId) || TextUtils.isEmpty(chatFriend)) {
            return -1;
        }

        StringBuffer whereBuffer = new StringBuffer();
        whereBuffer.append("update ");
        whereBuffer.append(ChatMsgUtils.getChatMsgKey(chatFriend));
        whereBuffer.append(" set ");

        whereBuffer.append(ChatMsgDao.Properties.Status.columnName).append("=").append(status);
        // FilePath is written only when voiceTime is 0. For example, voiceTime 5 gives "update
        // <key> set <Status>=<n> where ...", with the path left as it was.
        if (voiceTime == 0) {
            whereBuffer.append(",");
            whereBuffer.append(ChatMsgDao.Properties.FilePath.columnName).append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(filePath)));
        }

        whereBuffer.append(" where ");
        whereBuffer.append(ChatMsgDao.Properties.ClientMsgID.columnName).append("=").append(DatabaseUtils.sqlEscapeString(clientMsgId));

        return getChatMsgDao(chatFriend).execSql(whereBuffer.toString());
    }


    /**
     * 发送后更新消息状态及服务器返回的参数
     *
     * @param clientMsgId clientMsgId
     * @param chatFriend  chatFriend
     * @param status      status
     * @param timeStamp   timeStamp
     * @param serverMsgId serverMsgId
     * @param serverParam serverParam
     */
    public final void updateAfterSend(String clientMsgId, String chatFriend, int status, long timeStamp, int serverMsgId, String serverParam) {

        if (TextUtils.isEmpty(clientMsgId) || TextUtils.isEmpty(chatFriend)) return;

        // Both values stay null when serverParam is empty. In that case only Status, ServerMsgID
        // and possibly TimeStamp are updated.
        String orgUrl = null;
        String sendUrl = null;
        if (!TextUtils.isEmpty(serverParam)) {

            // The server's XML reply is parsed into SendMsgMedia and stored whole as JSON in Url.
            // Its orgurl goes separately into ResereStr1 when it is non-empty.
            SendMsgMedia sendMsg = ChatXmlUtil.parseSendMsgMedia(serverParam);
            Gson gson = new Gson();
            sendUrl = gson.toJson(sendMsg);

            orgUrl = sendMsg.orgurl;
        }
        StringBuffer whereBuffer = new StringBuffer();
        whereBuffer.append("update ");
        whereBuffer.append(ChatMsgUtils.getChatMsgKey(chatFriend));
        whereBuffer.append(" set ");
        whereBuffer.append(ChatMsgDao.Properties.Status.columnName).append("=").append(status);
        whereBuffer.append(",");
        whereBuffer.append(ChatMsgDao.Properties.ServerMsgID.columnName).append("=").append(serverMsgId);
        // TimeStamp is replaced with the server's value only when the new status is 12. Other
        // statuses keep the locally stored time.
        if (12 == status) {
            whereBuffer.append(",");
            whereBuffer.append(ChatMsgDao.Properties.TimeStamp.columnName).append("=").append(timeStamp);
        }
        if (sendUrl != null) {
            whereBuffer.append(",");
            whereBuffer.append(ChatMsgDao.Properties.Url.columnName).append("=").append(DatabaseUtils.sqlEscapeString(sendUrl));
        }
        if (!TextUtils.isEmpty(orgUrl)) {
            whereBuffer.append(",");
            whereBuffer.append(ChatMsgDao.Properties.ResereStr1.columnName).append("=").append(DatabaseUtils.sqlEscapeString(orgUrl));
        }

        whereBuffer.append(" where ");
        whereBuffer.append(ChatMsgDao.Properties.ClientMsgID.columnName).append("=").append(DatabaseUtils.sqlEscapeString(clientMsgId));
        try {
            // Only a failure of this UPDATE is caught. An exception from parsing serverParam above
            // still propagates to the caller.
            getChatMsgDao(chatFriend).execSql(whereBuffer.toString());
        } catch (Exception mModChexception) {
            // 聊天表更新失败时，改为更新recent表中该消息的状态
            ChatRecentModule recentModule = ImCoreProvider.getInstance().getChatRecentModule();
            // The fallback writes just the status into the recent table row with the same client
            // message ID. The server ID, URL and time are not saved on this path.
            StringBuffer recentBuffer = new StringBuffer();
            recentBuffer.append("update ");
            recentBuffer.append(RecentMsgDao.TABLENAME);
            recentBuffer.append(" set ");
            recentBuffer.append(RecentMsgDao.Properties.Status.columnName).append("=").append(status);
            recentBuffer.append(" where ");
            recentBuffer.append(RecentMsgDao.Properties.ClientMsgId.columnName).append("=").append(DatabaseUtils.sqlEscapeString(clientMsgId));

            recentModule.getRecentMsgDao().executeSql(recentBuffer.toString());
        }


    }

    /**
     * 删除该用户下所有聊天内容
     *
     * @param chatFriend 用户名
     */
    public final void deleteChatFriend(String chatFriend) {
        // 删除用户记录
        QueryBuilder.internalCreate(ImCoreProvider.getInstance().getDaoManager().getUserDaoSession().chatMsgTablesDao).
                where(ChatMsgTablesDao.Properties.TableNname.in(ChatMsgUtils.getChatMsgKey(chatFriend))).
                buildDelete().executeDeleteWithoutDetachingEntities();

        // 清空该用户下的聊天内容
        QueryBuilder.internalCreate(getChatMsgDao(chatFriend)).
                where(ChatMsgDao.Properties.ChatFriend.in(chatFriend)).
                buildDelete().executeDeleteWithoutDetachingEntities();

    }

    /**
     * Returns the row ID of the last insert. An empty or null list returns 0 and still calls
     * updateRecentMsgs with an empty list. On -1, messages stored before the failure stay in their
     * tables but the recent list is not updated.
     */
    public final long insertChatMsgs(ArrayList<ChatMsg> msgArrayList) {
        ArrayList<ChatMsg> saveMsgList = new ArrayList<>();
        long rowID = insertEachMsg(msgArrayList, saveMsgList);

        // Recent entries are updated once for the whole batch, after merging to one message per
        // conversation.
        if (-1L != rowID) {
            saveMsgList = computeNewCounts(saveMsgList);

            ImCoreProvider.getInstance().getChatRecentModule().updateRecentMsgs(saveMsgList, true, true);
        }

        return rowID;
    }

    // 逐条保存聊天信息
    private long insertEachMsg(ArrayList<ChatMsg> msgArrayList, ArrayList<ChatMsg> saveMsgList) {
        // Each message is inserted with isUpNewCount false, so no per-message recent update
        // happens here. An exception stops the loop and turns the result into -1.
        long rowID = 0;
        if (msgArrayList != null && !msgArrayList.isEmpty()) {
            try {
                for (ChatMsg chatMsg : msgArrayList) {
                    // isComeHistoryMsg is passed as the direction flag, so it decides whether the
                    // stored direction becomes 1 or 2.
                    rowID = insertChatMsg(chatMsg, chatMsg.isComeHistoryMsg, false);
                    if (-1L != rowID) {
                        saveMsgList.add(chatMsg);
                    }
                }
            } catch (Exception e) {
                AppLogger.logError(TAG, "insertChatMsgs error=" + e.getMessage());
                rowID = -1L;
            }
        }
        return rowID;
    }

    // 按会话合并消息，并累计每个会话的新消息数
    private static ArrayList<ChatMsg> computeNewCounts(ArrayList<ChatMsg> chatMsgArrayList) {

        // A list of zero or one message is returned unchanged, so a single message keeps whatever
        // newCount it already had.
        if (chatMsgArrayList.size() > 1) {
            Hashtable<String, ChatMsg> hashtable = new Hashtable<>();
            for (ChatMsg chatMsg : chatMsgArrayList) {
                if (hashtable.containsKey(chatMsg.getChatFriend())) {
                    ChatMsg table = hashtable.get(chatMsg.getChatFriend());
                    // Secret messages whose type is neither 30 nor 29 extend the secret count of
                    // the conversation's previous latest message by one.
                    if (chatMsg.getSecret() && chatMsg.getMsgType() != 30 && chatMsg.getMsgType() != 29) {
                        chatMsg.newSecretCount = table.newSecretCount + 1;
                    }


                    // Non-history messages extend the running count. For example, A1, A2, B1 end
                    // as A2 with newCount 2 and B1 with newCount 1. A history message keeps its
                    // own count yet still replaces the stored entry, so counts gathered before it
                    // are not carried past it.
                    if (!chatMsg.isHistoryMsg) {
                        chatMsg.newCount = table.newCount + 1;
                    }

                    AppLogger.logDebug("ChatDBHelper", "newCount = " + chatMsg.newCount);
                } else {
                    if (chatMsg.getSecret() && chatMsg.getMsgType() != 30 && chatMsg.getMsgType() != 29) {
                        chatMsg.newSecretCount = 1;
                    }


                    if (!chatMsg.isHistoryMsg) {
                        chatMsg.newCount = 1;
                    }

                    AppLogger.logDebug("ChatDBHelper", "newCount = " + chatMsg.newCount);
                }
                hashtable.put(chatMsg.getChatFriend(), chatMsg);
            }
            // The result holds the latest message of each conversation, in Hashtable iteration
            // order rather than input order.
            chatMsgArrayList = new ArrayList<>(hashtable.values());
        }
        return chatMsgArrayList;
    }

    /**
     * 获取该用户所所有媒体信息
     *
     * @param chatFriend chatFriend
     * @return ArrayList
     */
    public final ArrayList<ChatMsg> getMediaMsgs(String chatFriend) {

        // Returns messages of type 3 or 4 whose ShowStatus is not 3, oldest Id first.
        ChatMsgDao chatMsgDao = getChatMsgDao(chatFriend);
        QueryBuilder queryBuilder = QueryBuilder.internalCreate(chatMsgDao);
        queryBuilder.where(ChatMsgDao.Properties.ChatFriend.eq(chatFriend),
                ChatMsgDao.Properties.MsgType.in(3, 4),
                ChatMsgDao.Properties.ShowStatus.notEq(3));
        queryBuilder.orderAsc(ChatMsgDao.Properties.Id);
        return queryBuilder.build().list() != null ? (ArrayList<ChatMsg>) queryBuilder.build().list() : new ArrayList<ChatMsg>();
    }

    /**
     * Stores the message as given. It does not set a direction or update the recent list, and a
     * null message returns -1.
     */
    public final long insertChatMsgSafe(ChatMsg chatMsg) {
        if (null != chatMsg) {
            ChatMsgDao chatMsgDao = getChatMsgDao(chatMsg.getChatFriend());
            long rowID = chatMsgDao.insertOrReplace(chatMsg);
            return rowID;
        }
        return -1;
    }

    /**
     * Sets DestroyDuration to -100 on every row whose ServerMsgID lies in the inclusive range. For
     * example, 5 to 8 covers 5, 6, 7 and 8, while begin greater than end matches nothing. An empty
     * friend name returns -1.
     */
    public final long markDestroyed(int beginServerMsgId, int endServerMsgId, String friendUserName) {
        if (TextUtils.isEmpty(friendUserName)) {
            return -1L;
        }

        StringBuffer whereBuffer = new StringBuffer();
        whereBuffer.append("update ");
        whereBuffer.append(ChatMsgUtils.getChatMsgKey(friendUserName));
        whereBuffer.append(" set ");
        whereBuffer.append(ChatMsgDao.Properties.DestroyDuration.columnName).append("=-100");
        whereBuffer.append(" where ");
        // The range is not narrowed by ChatFriend; the only scope is the table chosen by
        // friendUserName.
        whereBuffer.append(ChatMsgDao.Properties.ServerMsgID.columnName).append(">=").append(beginServerMsgId);
        whereBuffer.append(" and ");
        whereBuffer.append(ChatMsgDao.Properties.ServerMsgID.columnName).append("<=").append(endServerMsgId);

        return getChatMsgDao(friendUserName).execSql(whereBuffer.toString());
    }

    /**
     * Returns the last of the rows sharing this server ID, or null when none match.
     */
    public final ChatMsg getLastMsgByServerId(String chatFriend, int serverMsgId) {
        ChatMsgDao chatMsgDao = getChatMsgDao(chatFriend);
        List<ChatMsg> msgList = QueryBuilder.internalCreate(chatMsgDao).where(ChatMsgDao.Properties.ServerMsgID.eq(serverMsgId)).build().list();
        if (msgList != null && msgList.size() > 0) {
            // The query has no ORDER BY, so which row comes last follows the order SQLite returns
            // them in.
            return msgList.get(msgList.size() - 1);
        }
        return null;
    }

    /**
     * Rewrites status codes in every registered conversation table with one CASE update per table.
     * 2 becomes 3, 11 and 15 become 13, and any other value is kept. So statuses 2, 11, 12, 15
     * become 3, 13, 12, 13.
     */
    public static void updateStatusInAllTables() {
        List<ChatMsgTables> tables = ImCoreProvider.getInstance().getDaoManager().getUserDaoSession().chatMsgTablesDao.loadAll();

        if (tables == null || tables.isEmpty()) {
            return;
        }

        SQLiteDatabase db = ImCoreProvider.getInstance().getDaoManager().getChatDaoSession().getDatabase();
        String columnName = ChatMsgDao.Properties.Status.columnName;

        for (ChatMsgTables table : tables) {
            String tableName = table.getTableNname();
            // Unlike countAllMsgs, the table name is inserted here without quotes.
            String sql = "update " + tableName + " set " + columnName + " = ( case " + columnName + " when 2 then 3 when 11 then 13 when 15 then 13 else " + columnName + " end);";

            // A failure on one table is logged, and the loop moves on to the remaining tables.
            try {
                db.execSQL(sql);
            } catch (Exception ex) {
                AppLogger.errorLink(ex.toString());
            }
        }
    }
}
