/*
 * A no-op ChatEventListener whose handlers are all final except onChatBean. A subclass can
 * therefore react only to onChatBean, and trying to override any other handler fails to compile.
 */
package com.syvitia.im.core.storage.chat;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.thread.DataBean;

/**
 * Adapter for chat message events
 */
public class ChatEventAdapter implements ChatEventListener {

    @Override
    public final void onChatSend(int errCode, String account, String clientMsgId, int msgType, int isFirstSend) {
    }

    @Override
    public final void onChatMsg(ChatMsg chatMsg) {
    }

    @Override
    public final void onChatStatus(String account, int msgSeq, int msgType) {
    }

    @Override
    public void onChatBean(DataBean view, String account) {
    }

    @Override
    public final void onChatRead(int msgId, boolean fromMe, long createTime, String talker) {
    }

    @Override
    public final void onChatPair(String talker, String fromUserName) {
    }
}
