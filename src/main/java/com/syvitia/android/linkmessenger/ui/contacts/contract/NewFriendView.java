/*
 * Declares the contract for the new-friend screen, which mixes incoming friend requests with
 * suggested contacts. The screen implements NewFriendListener to get the merged list, the added
 * names and error codes. The presenter loads the list, sends add and accept calls, ignores
 * suggestions and reports whether an entry is a suggestion.
 */
package com.syvitia.android.linkmessenger.ui.contacts.contract;

import com.syvitia.android.linkmessenger.model.NewFriendBean;
import com.syvitia.android.linkmessenger.ui.base.Presenter;

import java.util.List;

public interface NewFriendView extends Presenter {

    /* ***************************************************************************************************************
     * Listener
     */
    interface NewFriendListener {

        void showNewFriends(List<NewFriendBean> newFriends);

        void onFriendsAdded(List<String> addedUserNames);

        void onError(int errorCode, String errorMessage);

    }

    /* ***************************************************************************************************************
     * Interface Methods
     */

    void loadNewFriends();

    void addFriends(String userName, String nickName, int shareCardScene);

    void acceptRequest(NewFriendBean item);

    void removeFriend(NewFriendBean item);

    boolean isInviteAllowed();

    boolean isPossibleFriend(NewFriendBean item);

}
