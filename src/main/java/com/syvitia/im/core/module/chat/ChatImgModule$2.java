package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.chat.VoipCallback;
import com.syvitia.im.core.dao.model.ChatMsg;

import java.util.Collection;
import java.util.Iterator;

import bolts.Continuation;
import bolts.Task;

/**
 * Reports a finished image download with the stored code to each VoipCallback target, using the
 * message returned by the previous task.
 */
public final class ChatImgModule$2 implements Continuation {
   final ChatImgModule module;
   final int code;

   public ChatImgModule$2(ChatImgModule info, int code) {
      this.module = info;
      this.code = code;
   }

   @Override
   public Object then(Task task) throws Exception {
      Collection entities = this.module.getEntities();
      ChatMsg msg = (ChatMsg)task.getResult();
      Iterator itr = entities.iterator();

      while(itr.hasNext()) {
         CallbackTarget callback = (CallbackTarget)itr.next();
         // Other callback types are ignored.
         if (callback instanceof VoipCallback) {
            ((VoipCallback)callback).onFileDownloaded(this.code, (String)null, msg.getClientMsgID(), msg.getStatus().intValue(), msg.getFilePath());
         }
      }

      return null;
   }
}
