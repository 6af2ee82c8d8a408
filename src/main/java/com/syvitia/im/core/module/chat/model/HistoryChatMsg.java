/*
 * Describes one chat's stored history for a selectable list: the friend's user name and nickname,
 * an estimated message size, a media size and a selected flag.
 */
package com.syvitia.im.core.module.chat.model;

public class HistoryChatMsg {
    public static final float SINGLE_MSG_SIZE = 0.1f;
    public String mChatFriendName;
    public String mChatFriendNickName;
    private float msgsSize;
    private float mediaSize;
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public float getMsgsSize() {
        return msgsSize;
    }

    /**
     * Takes a message count but stores an estimate. Each message counts as SINGLE_MSG_SIZE, so 50
     * messages give 5.0f, and getMsgsSize never returns the count itself.
     */
    public void setMsgsSize(int msgCount) {
        this.msgsSize = msgCount * SINGLE_MSG_SIZE;
    }

    public float getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(float mediaSize) {
        this.mediaSize = mediaSize;
    }

    public String getChatFriendNickName() {
        return mChatFriendNickName;
    }

    public void setChatFriendNickName(String mChatFriendNickName) {
        this.mChatFriendNickName = mChatFriendNickName;
    }
}
