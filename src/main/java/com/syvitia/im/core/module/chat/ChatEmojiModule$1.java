package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.callback.chat.VoipCallback;
import com.syvitia.im.core.dao.model.ChatMsg;

import java.util.Collection;
import java.util.Iterator;

import bolts.Continuation;
import bolts.Task;

/**
 * Continuation that reports a finished emoji download to every registered callback, with the
 * stored code and the message from the previous task.
 */
public final class ChatEmojiModule$1 implements Continuation {
   final ChatEmojiModule module;
   final int code;

   public ChatEmojiModule$1(ChatEmojiModule info, int code) {
      this.module = info;
      this.code = code;
   }

   @Override
   public Object then(Task task) throws Exception {
      Collection entities = this.module.getEntities();
      // The previous task must return a ChatMsg with a non-null status.
      ChatMsg info = (ChatMsg)task.getResult();

      Iterator message = entities.iterator();
      while(message.hasNext()) {
         VoipCallback callback = (VoipCallback)message.next();
         callback.onFileDownloaded(this.code, (String)null, info.getClientMsgID(), info.getStatus().intValue(), info.getFilePath());
      }

      return null;
   }
}
