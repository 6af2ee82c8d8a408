/*
 * Chat listener made only of no-op defaults. ChatModule calls the method that matches each event,
 * and an implementation overrides just those it needs.
 */
package com.syvitia.im.core.callback.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.thread.DataBean;

/**
 * Chat events sent by ChatModule to its entities. Every method does nothing unless overridden.
 */
public interface ChatCallback extends CallbackTarget {

    default void onNewMsg(ChatMsg chatMsg) {
    }

    /**
     * serverMsgId and status are boxed Integer. Unboxing them throws NullPointerException if a
     * caller passes null.
     */
    default void onSendResult(int sendType, String chatFriend, String clientMsgId, Integer serverMsgId, Integer status) {
    }

    default void onDirectSendStatus(String chatFriend, int opt, int status) {
    }

    default void onChatText(String chatFriend, String content) {
    }

    default void onRelayResult(DataBean result, String clientMsgId) {
    }

    default void onPushSetting(int result, String errMsg, int type, String data) {
    }
}
