/*
 * Declares recent-chat list operations: clearing unread counts, checking the connection, and
 * pinning, updating and deleting entries. RecentMsgListener receives loaded lists, sync completion
 * and changes in sync state.
 */
package com.syvitia.android.linkmessenger.ui.chat.input;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.RecentMsg;

import java.util.ArrayList;

/**
 * 最近聊天公共方法
 */
public interface RecentMsgView extends Presenter {
    void clearUnreadCount();

    interface RecentMsgListener {
        void onRecentMsgsLoaded(ArrayList<RecentMsg> arrayList);
        void onSyncFinished(boolean isFinished);
        void onSyncStateChanged(boolean isSync);
    }

    boolean isConnected();

    void setMsgTop(String userName, boolean checked);

    void updateRecentMsg(RecentMsg item);

    void deleteRecentMsg(String userName, int chatType);
}
