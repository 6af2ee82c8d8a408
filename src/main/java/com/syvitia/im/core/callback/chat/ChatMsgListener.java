package com.syvitia.im.core.callback.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.thread.DataBean;

/**
 * Data received for a chat, with the chat's user name.
 */
public interface ChatMsgListener extends CallbackTarget {

    void onDataReceived(DataBean bean, String userName);
}
