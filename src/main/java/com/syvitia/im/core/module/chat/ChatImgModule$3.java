package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.util.Logger;

import java.util.concurrent.Callable;

/**
 * Stores the final image download status with file type 3 and returns the message for the next
 * task.
 */
public final class ChatImgModule$3 implements Callable {
   final ChatImgModule info;
   final ChatMsg msg;
   final int code;

   public ChatImgModule$3(ChatImgModule info, ChatMsg msg, int code) {
      this.info = info;
      this.msg = msg;
      this.code = code;
   }

   @Override
   public Object call() throws Exception {
      // A prior status of 0 becomes 5; anything else becomes 3.
      int status = 3;
      if(this.msg.getStatus().intValue() == 0) {
         status = 5;
      }

      this.msg.setStatus(status);
      ChatDBHelper chatDao = this.info.getChatDao();
      chatDao.updateSendStatus(this.msg.getClientMsgID(), this.msg.getChatFriend(), 3, this.code, status, this.msg.getFilePath());
      Logger.debug("ChatImgModule", "onHttpDownload " + this.code);
      return this.msg;
   }
}
