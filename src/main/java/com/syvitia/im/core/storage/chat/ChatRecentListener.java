/*
 * Callback that carries a list of RecentMsg entries, and a notice naming one account removed from
 * the recent list.
 */
package com.syvitia.im.core.storage.chat;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.dao.model.RecentMsg;

import java.util.ArrayList;

/**
 * Listener for recent message lists
 */
public interface ChatRecentListener extends Callback {

	public void onRecentList(final ArrayList<RecentMsg> messages);

	public void onRecentRemoved(final String account);

}
