/*
 * Secret-chat listener made only of no-op defaults, covering send results, online status, start,
 * cancel and message status. An implementation overrides just the events it needs.
 */
package com.syvitia.im.core.callback.listener;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.ChatMsg;

/**
 * Secret chat events sent by P2PChatManager. Every method does nothing unless overridden.
 */
public interface SecretChatCallback extends CallbackTarget {

    default void onP2PSendResult(int result, String chatFriend, String clientMsgId, int status) {
    }

    /**
     * updateTime is a long, unlike the int times used elsewhere in these callbacks.
     */
    default void onOnlineStatus(int result, boolean isOnline, long updateTime, String userName) {
    }

    default void onSecretChatStarted(int result, String chatFriend, boolean isSender, ChatMsg msg) {
    }

    /**
     * The cancel event carries the notice message and a hasCanceled flag next to the result code.
     */
    default void onSecretChatCanceled(int result, String chatFriend, String clientMsgId, ChatMsg noticeMsg, boolean hasCanceled) {
    }

    /**
     * status is a boxed Integer, so unboxing it throws if a caller passes null.
     */
    default void onMsgStatusChanged(String chatFriend, String clientMsgId, Integer status) {
    }
}
