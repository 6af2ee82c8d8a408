package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;

import java.util.concurrent.Callable;

/**
 * Computes and stores the final emoji download status, then returns the message for the next step.
 */
public final class ChatEmojiModule$2 implements Callable {
   final ChatMsg msg;
   final boolean isSuccess;
   final ChatEmojiModule module;
   final int code;

   public ChatEmojiModule$2(ChatEmojiModule info, boolean isSuccess, ChatMsg msg, int code) {
      this.module = info;
      this.isSuccess = isSuccess;
      this.msg = msg;
      this.code = code;
   }

   @Override
   public Object call() throws Exception {
      // Success gives 5 and failure 4; any non-zero prior status overrides both with 3.
      int status = this.isSuccess?5:4;
      if(this.msg.getStatus().intValue() != 0) {
         status = 3;
      }

      this.msg.setStatus(status);
      ChatDBHelper chatDao = this.module.getChatDao();
      chatDao.updateSendStatus(this.msg.getClientMsgID(), this.msg.getChatFriend(), 6, this.code, status, this.msg.getFilePath());
      return this.msg;
   }
}
