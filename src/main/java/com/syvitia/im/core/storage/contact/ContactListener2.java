/*
 * Abstract base with empty handlers for a friend request, a SayHello and a done notice keyed by
 * account; subclasses override the ones they use.
 */
package com.syvitia.im.core.storage.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.dao.model.SayHello;

public abstract class ContactListener2 implements Callback {

	public void onFriendRequest(final RequestFriend friend) {
	}

	public void onSayHello(final SayHello sayHello) {
	}

	public void onRequestDone(String account) {
	}


}
