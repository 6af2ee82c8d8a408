/*
 * Contract that ChatPresenter implements: the view sets group mode, then calls the send, resend
 * and cancel methods for each message kind, and reads the friend name and red-dot state. Results
 * flow back through the nested ChatViewListener.
 */
package com.syvitia.android.linkmessenger.ui.chat.view;

import android.content.Intent;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.List;

public interface ChatView extends Presenter {
    void setGroupChat(boolean isGroupChat);

    void removeDraft(String friendName);

    void resendMsg(ChatMsg msg);

    void sendImageFile(String imagePath, int sendState, boolean original, boolean compress);

    void sendSelectedPhotos(int sendState);

    void sendCardMsg(String userId, int sendState);

    void sendGroupTextMsg(String text, List<GroupMemberInfo> mentionedInfos);

    void sendLocationMsg(Intent intent, int sendState, String place, double x, double y, String url);

    void sendEmojiMsg(String clientMsgId, int sendState, String groupId, String name, String url, boolean resend);

    void sendTextMsg(String msgId, int sendState, String text, boolean allowSplit, String mentionedInfos);

    void sendVideoMsg(String videoPath, int sendState, int duration);

    void sendVoiceMsg(String path, int sendState, int duration);

    void sendImageMsg(String clientMsgId, int sendState, int qualityType, String path);

    void sendInteractiveMsg(int type, int count);

    void cancelSendingMsgs();

    boolean hasRedDot(long id);

    String getFriendName();

    /**
     * ChatPresenter calls onMsgAdded for image messages, onMsgInserted for the other sends and
     * onMsgFailed from cancelSendingMsgs. It calls onMediaMsgUpdated with client id, status,
     * false, file path, height and width, in that order.
     */
    interface ChatViewListener {

        void onMsgAdded(ChatMsg msg, boolean sent, boolean imp);

        void onMsgInserted(ChatMsg msg, boolean sent);

        void onMsgFailed(String clientId, int msgId, boolean connected);

        void onMediaMsgUpdated(String uri, int height, boolean sent, String path, int progress, int error);
    }
}
