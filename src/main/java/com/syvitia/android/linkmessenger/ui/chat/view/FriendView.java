/*
 * Presenter contract for managing friends: lookup, removal, and setting or querying starred,
 * blocked, alias, pinned, muted and other per-friend state. ChatSettingsCallback carries friend
 * errors and loaded friend lists back to the caller.
 */
package com.syvitia.android.linkmessenger.ui.chat.view;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.Friend;

import java.util.ArrayList;

public interface FriendView extends Presenter {
    Friend findFriend(String user);

    void setFriendStarred(Friend friend, boolean starred);

    void setFriendBlocked(Friend friend, boolean blocked);

    void setFriendAlias(Friend friend, String alias);

    void setFriendPinned(Friend friend, boolean pinned);

    void setFriendMuted(Friend friend, boolean muted);

    void removeFriend(String user);

    boolean isFriendSelf(long friend);

    boolean isFriendOnline(Friend friend);

    boolean isFriendAdded(Friend friend);

    boolean isFriendHidden(Friend friend);

    boolean isFriendVerified(Friend friend);

    boolean isFriendPinned(Friend friend);

    int getFriendStatus(Friend friend);

    boolean isFriendMuted(Friend friend);

    interface ChatSettingsCallback {
        void onFriendError(int status, String user);

        void onFriendsLoaded(ArrayList<Friend> data);
    }

    /**
     * Declares no methods, so implementing it adds no obligations.
     */
    interface ChatCallback {

    }
}
