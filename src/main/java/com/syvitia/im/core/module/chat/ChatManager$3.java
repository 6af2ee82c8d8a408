package com.syvitia.im.core.module.chat;

import com.syvitia.android.im.msg.RelayMsgResponse;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;

import java.util.concurrent.Callable;

/**
 * Applies a relay send result to the stored message found by client message id. The chat friend is
 * derived from that same id.
 */
public final class ChatManager$3 implements Callable<ChatMsg> {
    final ChatManager chatManager;
    final RelayMsgResponse relayResponse;
    
    public ChatManager$3(final ChatManager chatManager, final RelayMsgResponse relayResponse) {
        this.chatManager = chatManager;
        this.relayResponse = relayResponse;
    }
    
    @Override
    public final ChatMsg call() throws Exception {
        final String fromUserName = ChatMsgUtils.getFriendFromKey(this.relayResponse.strClientMsgId);
        ChatMsg msg = this.chatManager.getMsgManager().getChatMsg(fromUserName, this.relayResponse.strClientMsgId);
        if (msg == null) {
            msg = null;
        }
        else if (1 != msg.getMsgType() && 2 != msg.getMsgType() && 6 != msg.getMsgType() && 85 != msg.getMsgType()) {
            if (3 == msg.getMsgType() || 5 == msg.getMsgType()) {
                final int mapMsgType = ChatMsgUtils.mapMsgType(this.relayResponse.nRetCode, false);
                this.chatManager.getMsgManager().updateAfterSend(this.relayResponse.strClientMsgId, fromUserName, mapMsgType, this.relayResponse.iCreateTime, this.relayResponse.iMsgId, "");
            }
        }
        else {
            final int mapMsgType2 = ChatMsgUtils.mapMsgType(this.relayResponse.nRetCode, true);
            this.chatManager.getMsgManager().updateAfterSend(this.relayResponse.strClientMsgId, fromUserName, mapMsgType2, this.relayResponse.iCreateTime, this.relayResponse.iMsgId, "");
            // After the status update, a -65535 result resends the stored message.
            if (-65535 == this.relayResponse.nRetCode) {
                final ChatMsg storedMsg = this.chatManager.getMsgManager().getChatMsg(fromUserName, this.relayResponse.strClientMsgId);
                final ChatDao msgManager = this.chatManager.getMsgManager();
                this.chatManager.resendMsg(ChatDao.toResendTable(storedMsg));
            }
            // Returns null for status 15. Otherwise it returns the message as it was read before
            // the update.
            if (15 == mapMsgType2) {
                msg = null;
            }
        }
        return msg;
    }
}
