/*
 * Creates, stores and sends location messages whose content is a JSON object holding the place
 * name, coordinates and map URL. The message is inserted as direction 2 before sending. It then
 * goes through either the secret-chat module or the native layer, and a logged-out user triggers
 * the failure and resend handling used by the other chat modules.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.convert.MsgConverter;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.util.Logger;

import org.json.JSONObject;

public class ChatLocationModule extends EntityModule {

	private ChatDBHelper chatDao;
	
	private ChatDBHelper getChatDao() {
		if (chatDao == null) {
			chatDao = com.syvitia.im.core.CoreManager2.getInstance().getChatDBHelper();
        }
        
        return chatDao;
    }

	/**
	 * Returns null when no account user name is set or when the JSON cannot be built. For example,
	 * a NaN coordinate makes JSONObject.put throw before the message exists. An exception after
	 * creation is only logged, and the partly handled message is returned.
	 */
	public ChatMsg createLocationMsg(String userName/*目的地*/, double locationX/*x*/, double locationY/*y*/, String mapUrl/*地图地址*/, String toUserId, int chatType, boolean secret) {
        ChatMsg msg = null;
        String myUserName = com.syvitia.im.core.CoreManager2.getInstance().getAccountInfo().getUserName();
        if (myUserName == null) {
            return null;
        }

        // Each call builds a new id from both user names and the current millisecond time; no
        // existing id can be passed in.
        String clientId = ChatFileNameBuilder.buildClientId("IGG_TEXT", 
                myUserName, toUserId, System.currentTimeMillis());
        String fileCintent = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("map_location_name", userName);
            // locationX is stored as longitude and locationY as latitude.
            obj.put("longitude", locationX);
            obj.put("latitude", locationY);
            obj.put("map_url", mapUrl);
            fileCintent = obj.toString();
            MsgConverter.getInstance();
            msg = MsgConverter.createChatMsg(clientId, System.currentTimeMillis() / 1000,
                    48, toUserId, userName, fileCintent, secret, 0);
            msg.setUrl(mapUrl);
            // The length is the character count of the JSON string.
            msg.setLength(fileCintent.length());
            if (chatType == 2) {
                msg.setGroupMemberName(myUserName);
            }
            // The width and height are fixed at 348 and 240, whatever the map.
            msg.setWidth(348);
            msg.setHeight(240);
            int result = 0;
            if (secret) {
                int timing = 0;
                int needReceipt = 0;
                // needReceipt becomes 1 only when the friend allows copying. A missing friend
                // leaves the duration at 0.
                Friend myFriend = com.syvitia.im.core.CoreManager2.getInstance().getFriendModule().getFriend(toUserId);
                if (myFriend != null) {
                    timing = ChatFileChecker.getDestroyDuration(myFriend);
                }

                if (ChatFileChecker.isCopyEnable(myFriend)) {
                    needReceipt = 1;
                }
                msg.setDestroyDuration(timing);
                msg.setCopyEnable(ChatFileChecker.isCopyEnable(myFriend));

                msg.setChatDirection(2);
                getChatDao().insertMsg(msg, false);
                if (com.syvitia.im.core.CoreManager2.getInstance().getLoginModule().isLogined()) {
                    // Type 3 is passed here where the sticker module passes 1 to the same call.
                    com.syvitia.im.core.CoreManager2.getInstance().getSecretChatModule().sendP2PTextMsg(toUserId, myUserName, clientId, fileCintent,
                            clientId, 3, timing, needReceipt);
                } else {
                    result = controller.getChatModule().getSendFailCode();
                }
            } else {
                msg.setChatDirection(2);
                getChatDao().insertMsg(msg, false);
                if (com.syvitia.im.core.CoreManager2.getInstance().getLoginModule().isLogined()) {
                    // The native call's result is not read, so result stays 0 on this path.
                    JavaCallC.TextMsg_SendLocaltion(myUserName, toUserId, clientId, fileCintent, 0);
                } else {
                    result = controller.getChatModule().getSendFailCode();
                }
            }

            // mark as failed unless the code is -10000, then keep the message for resending
            if (result != 0) {
                // Example: a fail code of -1 marks the message 13 and saves it for resend, while
                // -10000 only saves it.
                if (result != -10000) {
                    msg.setStatus(13);
                    getChatDao().updateMsgStatus(clientId, 13);
                }
                getChatDao().saveResend(msg);
            }
        } catch (Exception e) {
        	Logger.debug("log", "create chat location json error:" + e.getMessage());
        }

        return msg;
    }	
}
