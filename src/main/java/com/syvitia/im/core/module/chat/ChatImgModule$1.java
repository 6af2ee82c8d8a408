package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.chat.VoipCallback;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.report.ClientErrorFileEvent;
import com.syvitia.im.core.thread.AsyncResultCallable;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;

import java.util.Collection;
import java.util.Iterator;

/**
 * Finishes an image upload. It logs a statistics event for any status other than 12, writes the
 * send result to the database, then reports it to the VoipCallback targets.
 */
public final class ChatImgModule$1 extends AsyncResultCallable {
   final ChatImgModule module;

   public ChatImgModule$1(ChatImgModule info, ChatMsg msg) {
      super(msg);
      this.module = info;
   }

   @Override
   protected final Object computeResult(Object value) {
      ChatMsg msg = (ChatMsg)value;
      // The event is raised only while the stored message exists. Upload time is now minus its
      // stored timestamp, e.g. stored at 1000 s and finished at 1030 s gives 30s.
      if(msg.getStatus().intValue() != 12) {
         ChatMsg chatMsg = this.module.getChatDao().getMsgByClientId(msg.getChatFriend(), msg.getClientMsgID());
         if(chatMsg != null) {
            String content = "userName:" + CoreManager2.getInstance().getUserInfo().getUserName() + ",msg:" + msg.getContent() + ",net:" + DeviceUtils.getNetTypeName(DeviceUtils.getNetType(this.module.getContext())) + ",uploadTime:" + (System.currentTimeMillis() / 1000L - chatMsg.getTimeStamp().longValue()) + "s" + ",fileSize:" + com.syvitia.app.common.util.FileUtils.formatFileSize(FileUtils.getFileSize(chatMsg.getFilePath())) + ",filePath:" + chatMsg.getFilePath();
            ClientErrorFileEvent info = new ClientErrorFileEvent();
            info.location = "uploadImage";
            info.errorType = "common";
            info.code = msg.getStatus();
            info.info = "chat";
            info.stackTrace = content;
            Logger.warn("ChatImgModule", content);
            StatisticsAgent.getInstance().onEvent(info);
         }
      }

      ChatDBHelper chatDao = this.module.getChatDao();
      // Status, timestamp and server id are unboxed, so all three must be set.
      chatDao.updateSendResult(msg.getClientMsgID(), msg.getChatFriend(), msg.getStatus().intValue(), msg.getTimeStamp().longValue(), msg.getServerMsgID().intValue(), msg.getUrl());
      return msg;
   }

   @Override
   protected final void onResult(Object value) {
      ChatMsg msg = (ChatMsg)value;
      Collection c = this.module.getEntities();
      Iterator itr = c.iterator();

      while(itr.hasNext()) {
         CallbackTarget t = (CallbackTarget)itr.next();
         // Targets that are not VoipCallback are skipped.
         if (t instanceof VoipCallback) {
            VoipCallback callback = (VoipCallback)t;
            callback.onImgSendResult(msg.getResereInt1().intValue(), msg.getChatFriend(), msg.getClientMsgID(), msg.getServerMsgID().intValue(), msg.getStatus().intValue());
         }
      }

   }
}
