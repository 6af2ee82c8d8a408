/*
 * Declares the forward flow: loadFriends fetches candidate targets and delivers them through
 * ForwardListener.showFriends, buildForwardMsg makes the outgoing copy, and onDataLoaded carries
 * chat data beans.
 */
package com.syvitia.android.linkmessenger.ui.chat.input;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.thread.DataBean;

import java.util.List;

/**
 * 转发相关公共方法
 */
public interface ForwardView extends Presenter {

    void loadFriends();

    ChatMsg buildForwardMsg(String srcFromUser, String srcToUser, int srcMsgId, long srcSeq);

    interface ForwardListener {
        void showFriends(List<Friend> results);

        void onDataLoaded(DataBean bean, String username);
    }
}
