/*
 * Narrows ContactCallback to two required methods. onFriendsUpdated is rerouted to
 * onFriendsLoaded, and the other contact events stay no-ops.
 */
package com.syvitia.im.core.callback.listener;

import com.syvitia.im.core.callback.contact.ContactCallback;
import com.syvitia.im.core.dao.model.Friend;

import java.util.ArrayList;

/**
 * The friend list for a search screen; it is handed over each time FriendManager updates it.
 */
public interface FriendLoadListener extends ContactCallback {

    void onFriendsLoaded(ArrayList<Friend> friendList);

    /**
     * Declared without a default, and no default in this interface calls it.
     */
    void onError(int errCode, String errMsg);

    @Override
    default void onFriendsUpdated(ArrayList<Friend> friends) {
        onFriendsLoaded(friends);
    }
}
