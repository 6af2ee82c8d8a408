package com.syvitia.im.core.callback.chat;

/**
 * Secret (peer-to-peer) chat events, kept by P2PChatManager.
 */
public interface SecretChatCallback extends com.syvitia.im.core.callback.listener.SecretChatCallback {
}
