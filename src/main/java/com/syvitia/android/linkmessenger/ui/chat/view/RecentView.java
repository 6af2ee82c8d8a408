/*
 * Presenter contract for the recent-chats list that refreshes it, changes an entry's status or top
 * flag and updates one message; RecentViewListener reports empty, loading and loaded-list changes.
 */
package com.syvitia.android.linkmessenger.ui.chat.view;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.RecentMsg;

import java.util.ArrayList;

public interface RecentView extends Presenter {
    boolean isLoading();

    void refreshRecentList();

    void setRecentStatus(String id, int status);

    void setRecentTop(String uri, boolean top);

    void updateRecentMsg(RecentMsg msgs);

    interface RecentViewListener {
        void onEmptyChanged(boolean empty);

        void onLoadingChanged(boolean loading);

        void onRecentMsgsLoaded(ArrayList<RecentMsg> msgs);
    }
}
