/*
 * Declares what a chat screen's presenter offers on top of Presenter: sending text, image, share
 * and location messages, tracking each message's progress and state, unread counts, the title and
 * friend name, and group member lists. The nested ChatListener carries send outcomes back through
 * separate success, media, state-change and failure callbacks.
 */
package com.syvitia.android.linkmessenger.ui.chat.input;

import android.content.Intent;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.List;

/**
 * 聊天相关公共方法
 */
public interface ChatView extends Presenter {
    void setFriendName(String friendName);

    String getFriendName();

    void setInputEnabled(boolean hasInput);

    /**
     * setUnreadCount is keyed by chat type, while updateUnreadCount takes a username and two
     * separate counts.
     */
    void setUnreadCount(int chatType, int unreadCount);

    interface ChatListener {
        void onMsgSent(ChatMsg msg, boolean isSendMsg, boolean isUpdate);

        void onMediaMsgSent(String username, int errCode, boolean canRetry, String username1, int msgTyoe, int currentSize);

        void onMsgStateChanged(String username, int errCode, boolean canRetry);

        void onMsgFailed(ChatMsg msg, boolean canRetry);
    }

    void updateMsgProgress(final String msgKey, final int progress, int statusType);

    void sendImage(String currentChatName, int msgType, int scene, String dataPath);

    void sendTextMsg(String tempMsg, int msgType, String msgKey, boolean isSecret, String atNameList);

    void sendShareMsg(String word, int msgId, String msgKey, String url, String title, boolean isLongClick);

    void sendLocation(Intent data, int msgType, String fileName, double lat, double lng, String filePath);

    void updateUnreadCount(String mUserName, int fullUnreadCount, int unreadCount);

    void scrollToBottom();

    void appendMsg(ChatMsg msg);

    void onSendFailed(String fromUser, int errCode);

    void showGroupMembers(String toChatName, List<GroupMemberInfo> memberInfos);

    void updateMsgState(String msgKey, int status, boolean isUpdate);

    void showTitle(String friendName);

    /**
     * Takes the local id, not the msgKey that the progress and state update methods use.
     */
    boolean isMsgDeleted(long msgLocalId);

    void showError(int showError);
}
