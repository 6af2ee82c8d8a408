/*
 * Reports chat sync for one user with an error code, plus a separate done notice.
 */
package com.syvitia.im.core.storage.chat;

import com.syvitia.im.core.storage.Callback;

public interface ChatBgCallback extends Callback {

    public void onChatSync(int errCode, String username);

    public void onChatSyncDone();
}
