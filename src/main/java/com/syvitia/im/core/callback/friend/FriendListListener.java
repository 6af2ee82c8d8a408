/*
 * Narrows ContactCallback to two required methods. onFriendsUpdated is rerouted to
 * onFriendListLoaded, and the other contact events stay no-ops.
 */
package com.syvitia.im.core.callback.friend;

import com.syvitia.im.core.callback.contact.ContactCallback;
import com.syvitia.im.core.dao.model.Friend;

import java.util.ArrayList;

/**
 * The friend list for a settings screen; it is handed over each time FriendManager updates it.
 */
public interface FriendListListener extends ContactCallback {

    void onFriendListLoaded(ArrayList<Friend> friends);

    /**
     * Declared without a default, and no default in this interface calls it.
     */
    void onError(int errCode, String errMsg);

    @Override
    default void onFriendsUpdated(ArrayList<Friend> friends) {
        onFriendListLoaded(friends);
    }
}
