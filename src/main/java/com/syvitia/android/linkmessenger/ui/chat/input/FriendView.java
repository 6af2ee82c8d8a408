/*
 * Declares per-contact chat settings on top of Presenter: read and write pairs for mute, top,
 * secret chat, copy permission and secret-chat time, plus lookup by name, history deletion and a
 * system-account check. FriendListener receives loaded friend lists and load failures.
 */
package com.syvitia.android.linkmessenger.ui.chat.input;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.Friend;

import java.util.ArrayList;

/**
 * 好友管理相关公共方法
 */
public interface FriendView extends Presenter {

    /**
     * Has no members; FriendPresenter accepts it only in the constructor that leaves the listener
     * unset.
     */
    interface FriendEvents {}

    interface FriendListener {
        void onFriendsLoaded(ArrayList<Friend> friends);

        void onLoadFailed(int flag, String username);
    }
    boolean isSystemAccount(long userName);

    boolean isMuted(Friend friend);

    int getFriendFlag(Friend friend);

    boolean isSecretChat(Friend friend);

    boolean isCopyAllowed(Friend friend);

    boolean isTopChat(Friend friend);

    boolean isNotifyOff(Friend friend);

    void setTopChat(Friend friend, boolean checked);

    void setMuted(Friend friend, boolean isMuted);

    void setSecretChat(Friend friend, boolean isSecret);

    Friend getFriendByName(String userName);

    void setSecretChatTime(Friend friend, String time);

    void setCopyAllowed(Friend friend, boolean isCopy);

    void deleteChatHistory(String getmUserName);

    boolean isSecretTop(Friend friend);
}
