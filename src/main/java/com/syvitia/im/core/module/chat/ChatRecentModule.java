package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.RecentMsgDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatRecentListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * The recent chats: one RecentMsg row per chat, holding its last message and its unread counts.
 * Registered ChatRecentListener callbacks get the new list after each change.
 */
public class ChatRecentModule extends CachedModule {

    public final RecentMsgDao getRecentMsgDao() {
        return core.getDaoManager().getChatDaoSession().recentMsgDao;
    }

    private RecentMsg getRecentMsg(String userName) {
        List<RecentMsg> list = QueryBuilder.internalCreate(getRecentMsgDao())
                .where(RecentMsgDao.Properties.UserName.eq(userName)).list();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public final RecentMsg getRecentMsgByChatType(int chatType) {
        List<RecentMsg> list = QueryBuilder.internalCreate(getRecentMsgDao())
                .where(RecentMsgDao.Properties.ChatType.eq(chatType)).list();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Newest chat first.
     */
    public final ArrayList<RecentMsg> getRecentMsgs() {
        return new ArrayList<RecentMsg>(QueryBuilder.internalCreate(getRecentMsgDao())
                .orderDesc(RecentMsgDao.Properties.Timestamp).list());
    }

    /**
     * Sends the stored list to the listeners.
     */
    public final void refreshRecentMsgs() {
        new AsyncCollectionNotifier<ArrayList<RecentMsg>>(this, getRecentMsgs()) {
            @Override
            public void onResult(ArrayList<RecentMsg> list, Collection<Callback> callbacks) {
                for (Callback callback : callbacks) {
                    if (callback instanceof ChatRecentListener) {
                        ((ChatRecentListener) callback).onRecentList(list);
                    }
                }
            }
        };
    }

    /**
     * Makes msg the last message of its chat. A received message that is not from history adds to
     * the unread count (newCount when a batch counted it, else 1), a received secret one other
     * than the types 29 and 30 to the secret unread count.
     */
    public final void updateRecentMsg(ChatMsg msg, boolean isComeMsg, boolean isNotify, int chatType) {
        RecentMsg recent = getRecentMsg(msg.getChatFriend());
        if (recent == null) {
            recent = new RecentMsg();
            recent.setUserName(msg.getChatFriend());
            recent.setNewCount(0);
            recent.setNewSecretCount(0);
        }
        recent.setChatType(chatType);
        setLastMsg(recent, msg, msg.getChatDirection() == null ? (isComeMsg ? 1 : 2) : msg.getChatDirection());
        if (isComeMsg && !msg.isHistoryMsg) {
            recent.setNewCount(recent.getNewCount() + (msg.newCount > 0 ? msg.newCount : 1));
        }
        if (isComeMsg && Boolean.TRUE.equals(msg.getSecret()) && msg.getMsgType() != 29 && msg.getMsgType() != 30) {
            recent.setNewSecretCount(recent.getNewSecretCount() + (msg.newSecretCount > 0 ? msg.newSecretCount : 1));
        }
        getRecentMsgDao().insertOrReplace(recent);
        if (isNotify) {
            refreshRecentMsgs();
        }
    }

    /**
     * The last message of each chat of a batch; the list is sent to the listeners once.
     */
    public final void updateRecentMsgs(ArrayList<ChatMsg> msgs, boolean isComeMsg, boolean isNotify) {
        for (ChatMsg msg : msgs) {
            updateRecentMsg(msg, isComeMsg && msg.getChatDirection() != null && msg.getChatDirection() == 1, false,
                    ChatGroupUtils.isGroupId(msg.getChatFriend()) ? 2 : 1);
        }
        if (isNotify) {
            refreshRecentMsgs();
        }
    }

    /**
     * Shows msg as the chat's last message again (after a newer one was deleted); the unread counts
     * stay.
     */
    public final void refreshRecentMsg(ChatMsg msg, int chatType, boolean isNotify, boolean isComeMsg) {
        RecentMsg recent = getRecentMsg(msg.getChatFriend());
        if (recent == null) {
            recent = new RecentMsg();
            recent.setUserName(msg.getChatFriend());
            recent.setChatType(chatType);
        }
        setLastMsg(recent, msg, isComeMsg ? 1 : 2);
        getRecentMsgDao().insertOrReplace(recent);
        if (isNotify) {
            refreshRecentMsgs();
        }
    }

    private static void setLastMsg(RecentMsg recent, ChatMsg msg, int direction) {
        recent.setClientMsgId(msg.getClientMsgID());
        recent.setMsgType(msg.getMsgType());
        recent.setChatDirection(direction);
        recent.setContent(msg.getContent());
        recent.setStatus(msg.getStatus());
        recent.setTimeStamp(msg.getTimeStamp());
        recent.setIsSecret(msg.getSecret());
    }

    /**
     * Marks the chat read: its unread counts go to zero, its last message stays.
     */
    public final void clearUnread(String userName) {
        RecentMsg recent = getRecentMsg(userName);
        if (recent != null) {
            recent.setNewCount(0);
            recent.setNewSecretCount(0);
            getRecentMsgDao().insertOrReplace(recent);
        }
        refreshRecentMsgs();
    }

    /**
     * The chat stays in the list without a last message or unread count.
     */
    public final void resetRecentMsg(String userName) {
        RecentMsg recent = getRecentMsg(userName);
        if (recent != null) {
            recent.setClientMsgId(null);
            recent.setMsgType(0);
            recent.setContent("");
            recent.setNewCount(0);
            recent.setNewSecretCount(0);
            getRecentMsgDao().insertOrReplace(recent);
        }
        refreshRecentMsgs();
    }

    /**
     * The status of the chat's last message, when msg is it.
     */
    public final void updateMsgStatus(String userName, String clientMsgId, int status) {
        RecentMsg recent = getRecentMsg(userName);
        if (recent != null && clientMsgId != null && clientMsgId.equals(recent.getClientMsgId())) {
            recent.setStatus(status);
            getRecentMsgDao().insertOrReplace(recent);
            refreshRecentMsgs();
        }
    }

    /**
     * The text of the chat's last message, when msg is it; the message is now a notice (type
     * 10000), e.g. after a recall.
     */
    public final void updateContent(String clientMsgId, String content) {
        List<RecentMsg> list = QueryBuilder.internalCreate(getRecentMsgDao())
                .where(RecentMsgDao.Properties.ClientMsgId.eq(clientMsgId)).list();
        for (RecentMsg recent : list) {
            recent.setContent(content);
            recent.setMsgType(10000);
            getRecentMsgDao().insertOrReplace(recent);
        }
        if (!list.isEmpty()) {
            refreshRecentMsgs();
        }
    }

    public final void deleteRecentMsg(final String userName) {
        QueryBuilder.internalCreate(getRecentMsgDao()).where(RecentMsgDao.Properties.UserName.eq(userName))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        new AsyncCollectionNotifier<String>(this, userName) {
            @Override
            public void onResult(String name, Collection<Callback> callbacks) {
                for (Callback callback : callbacks) {
                    if (callback instanceof ChatRecentListener) {
                        ((ChatRecentListener) callback).onRecentRemoved(name);
                    }
                }
            }
        };
        refreshRecentMsgs();
    }

    /**
     * Removes the entries of chat type 5.
     */
    public final void deleteBizRecentMsgs() {
        QueryBuilder.internalCreate(getRecentMsgDao()).where(RecentMsgDao.Properties.ChatType.eq(5))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        refreshRecentMsgs();
    }

    /**
     * Unread messages of all chats; with secret, the unread secret messages only.
     */
    public final int getUnreadCount(boolean secret) {
        int count = 0;
        List<RecentMsg> all = getRecentMsgDao().loadAll();
        for (RecentMsg recent : all) {
            count += secret ? recent.getNewSecretCount() : recent.getNewCount();
        }
        return count;
    }

    public final int getSecretUnreadCount(String userName, boolean secret) {
        RecentMsg recent = getRecentMsg(userName);
        if (recent == null) {
            return 0;
        }
        return secret ? recent.getNewSecretCount() : recent.getNewCount();
    }
}
