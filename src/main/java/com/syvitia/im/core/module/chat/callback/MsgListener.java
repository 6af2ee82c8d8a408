/*
 * Callback interface that receives one ChatMsg per onMessage call.
 */
package com.syvitia.im.core.module.chat.callback;

import com.syvitia.im.core.dao.model.ChatMsg;

public interface MsgListener {
    public void onMessage(ChatMsg msg);
}
