/*
 * A no-op ChatRecentListener in which onRecentList is final and cannot be overridden, while
 * subclasses may override onRecentRemoved.
 */
package com.syvitia.im.core.storage.chat;

import com.syvitia.im.core.dao.model.RecentMsg;

import java.util.ArrayList;

/**
 * Empty adapter for recent message events
 */
public class ChatRecentAdapter implements ChatRecentListener {

	@Override
	public final void onRecentList(final ArrayList<RecentMsg> messages) {
	}

	@Override
	public void onRecentRemoved(final String account) {
	}

}
