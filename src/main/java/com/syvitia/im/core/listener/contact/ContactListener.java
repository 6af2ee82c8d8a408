/*
 * Empty default bodies let an implementer override only the events it needs: a received greeting,
 * a received friend request, or a greeting accepted from the given user.
 */
package com.syvitia.im.core.listener.contact;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.dao.model.SayHello;

/**
 * Friend request and greeting events sent by FriendRequestManager. Every method does nothing
 * unless overridden.
 */
public interface ContactListener extends CallbackTarget {

    default void onSayHelloReceived(SayHello sayHello) {
    }

    default void onRequestFriendReceived(RequestFriend requestFriend) {
    }

    default void onSayHelloAccepted(String userName) {
    }
}
