/*
 * Background task that applies a relay send result to the stored message. It finds the row from
 * the client ID in the response, updates it, and returns the message, or null when nothing should
 * be reported.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.android.im.msg.RelayMsgResponse;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;

import java.util.concurrent.Callable;

public final class RelayMsgTask implements Callable {
    final ChatModule chatModule;
    final RelayMsgResponse response;

    public RelayMsgTask(ChatModule chatModule, RelayMsgResponse response) {
        this.chatModule = chatModule;
        this.response = response;
    }

    @Override
    public Object call() throws Exception {
        String uFriend = ChatFileNameBuilder.parseChatFriend(response.strClientMsgId);
        ChatMsg chatMsg = chatModule.getChatDao().getMsgByClientId(uFriend, response.strClientMsgId);
        // No stored row for the client ID means no update and a null result.
        if (chatMsg == null) {
            return null;
        } else if (1 == chatMsg.getMsgType()
                || 2 == chatMsg.getMsgType()
                || 6 == chatMsg.getMsgType()
                || 85 == chatMsg.getMsgType()) {
            // Text, voice, emoji and card messages (1, 2, 6, 85) get a status from toMsgStatus
            // with true. Code -65535 also starts a resend. Status 15 returns null.
            int status = ChatFileNameBuilder.toMsgStatus(response.nRetCode, true);
            chatModule.getChatDao().updateSendResult(response.strClientMsgId, uFriend, status, response.iCreateTime, response.iMsgId, "");
            if (-65535 == response.nRetCode) {// 错误码为-65535 ，重发消息
                chatModule.resendMsgById(uFriend, response.strClientMsgId);
            }
            if (15 == status) {
                return null;
            }
        } else if (3 == chatMsg.getMsgType()
                || 5 == chatMsg.getMsgType()) {// 图片、视频 只更新msg表 状态
            // Images and videos (3, 5) use toMsgStatus with false and are never resent here. Other
            // types return unchanged.
            int status = ChatFileNameBuilder.toMsgStatus(response.nRetCode, false);
            chatModule.getChatDao().updateSendResult(response.strClientMsgId, uFriend, status, response.iCreateTime,
                    response.iMsgId, "");
        }

        return chatMsg;
    }
}
