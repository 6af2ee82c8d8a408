/*
 * Adds one callback on top of Callback. SecretMsgStatusNotifier calls it on each registered
 * listener with the message's friend, client id and status.
 */
package com.syvitia.im.core.storage.listener;

import com.syvitia.im.core.storage.Callback;

/**
 * Status change of a secret message.
 */
public interface ChatStatusListener extends Callback {

    void onSecretMsgStatusChanged(String chatFriend, String clientMsgId, Integer status);
}
