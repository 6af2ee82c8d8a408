package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;

public class ChatUpdateModule extends EntityModule {

    private ChatDBHelper chatDao;

    public static boolean isGroupId(String userId) {
        return (!TextUtils.isEmpty(userId) && userId.endsWith("@group"));
    }

    /**
     * Example: 12345 becomes "12345@group".
     */
    public static String toGroupId(long groupId) {
        return groupId + "@group";
    }

    /**
     * Replaces a stored message's content and sets type 10000. Returns the row id written, or 0 for
     * empty arguments or an unknown message; the recent chat is updated only when a row was written.
     */
    public long updateMsgContent(String chatUserName, String id, String msg) {
        long r = 0;
        if (!TextUtils.isEmpty(chatUserName) && !TextUtils.isEmpty(id)) {
            if (chatDao == null) {
                chatDao = CoreManager2.getInstance().getChatDBHelper();
            }

            ChatMsg chatMsg = chatDao.getMsgByClientId(chatUserName, id);
            if (chatMsg != null) {
                chatMsg.setContent(msg);
                chatMsg.setMsgType(10000);
                r = controller.getDbModule().getChatMsgDao(ChatFileNameBuilder.getTableName(chatUserName)).insertOrReplace(chatMsg);
                if (r > 0) {
                    com.syvitia.im.core.CoreManager2.getInstance().getChatRecentModule().updateContent(id, msg);
                }
            }
        }

        return r;
    }

}
