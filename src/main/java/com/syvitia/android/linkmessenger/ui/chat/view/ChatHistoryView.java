/*
 * Presenter contract for chat history that clears input and builds a ChatMsg from id, sender, date
 * and timestamp; ChatPresenterListener receives a ready DataBean with its string and the loaded
 * member list.
 */
package com.syvitia.android.linkmessenger.ui.chat.view;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.thread.DataBean;

import java.util.List;

public interface ChatHistoryView extends Presenter {
    void clearInput();

    ChatMsg createChatMsg(String clientMsgId, String senderId, int date, long timestamp);

    interface ChatPresenterListener {
        void onDataBeanReady(DataBean nickname, String data);

        void onMembersLoaded(List<Friend> data);
    }
}
