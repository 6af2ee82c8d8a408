/*
 * Implements per-contact settings for a friend. Most getters and setters delegate to
 * FriendSettingUtils or the friend module, reading and writing flag bits and named settings on a
 * Friend. loadData binds to the contact module so that friend-list loads and deletions reach the
 * listener. Only the listener constructor makes those callbacks do anything.
 */
package com.syvitia.android.linkmessenger.ui.chat.input.impl;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.input.FriendView;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.ChatBgModule;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;

import java.util.ArrayList;

public final class FriendPresenter extends BasePresenter implements FriendView {
    private FriendEvents eventTag;
    FriendView.FriendListener listener;
    private String mUserName;
    /**
     * With this constructor the listener stays null, so the contact callbacks bound in loadData do
     * nothing.
     */
    public FriendPresenter(FriendEvents eventTag) {
        this.eventTag = eventTag;
    }

    public FriendPresenter(FriendListener listener) {
        this.listener = listener;
    }

    @Override
    public final void loadData() {
        super.loadData();
        // A friend deletion is forwarded as onLoadFailed with the same flag and username.
        bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {
            @Override
            public final void onFriendListLoaded(ArrayList<Friend> data) {
                if (listener != null) {
                    listener.onFriendsLoaded(data);
                }
            }

            @Override
            public final void onFriendDelete(int wParam, String userName) {
                if (listener != null) {
                    listener.onLoadFailed(wParam, userName);
                }
            }
        });
    }

    @Override
    public final boolean isMuted(Friend friend) {
        // Reads bit 64, the bit that setMuted writes. isNotifyOff reads the same bit, so the two
        // always return the same value.
        return FriendSettingUtils.hasBit64(friend);
    }

    @Override
    public final int getFriendFlag(Friend friend) {
        // Returns the secret-chat time setting, which setSecretChatTime stores as a string.
        return FriendSettingUtils.getSecretChatTime(friend);
    }

    @Override
    public final boolean isSecretChat(Friend friend) {
        return FriendSettingUtils.isChatStatusOn(friend);
    }

    @Override
    public final boolean isCopyAllowed(Friend friend) {
        return FriendSettingUtils.isSecretChatCopy(friend);
    }

    @Override
    public final boolean isTopChat(Friend friend) {
        return FriendSettingUtils.isMsgTop(friend);
    }

    @Override
    public final void setTopChat(Friend friend, boolean checked) {
        // Stored under the named setting "msg_top" as "1" for on and "0" for off.
        // RecentMsgPresenter.updateRecentMsg writes the same key.
        FriendSettingUtils.saveSetting(friend, "msg_top",
                checked ? "1" : "0");
    }

    @Override
    public final void setMuted(Friend friend, boolean isMuted) {
        mUserName = friend.getUserName();
        ChatBgModule chatBgModule = ImCoreProvider.getInstance().getChatBgModule();
        String userName = friend.getUserName();
        // Sets or clears bit 64 of the contact's bit value, through the friend module reached via
        // the chat-background module's core.
        chatBgModule.core.getFriendModule().setContactBitVal(userName, 64L,
                isMuted);
    }

    @Override
    public final void setSecretChat(Friend friend, boolean isSecret) {
        mUserName = friend.getUserName();
        // Uses setChatFlag16, which RecentMsgPresenter.setMsgTop also calls for contacts.
        FriendSettingUtils.setChatFlag16(friend, isSecret);
    }

    @Override
    public final Friend getFriendByName(String userName) {
        // Uses getCachedFriend, the same lookup that RecentMsgPresenter.updateRecentMsg uses for
        // contacts.
        return ImCoreProvider.getInstance().getFriendModule().getCachedFriend(
                userName);
    }

    @Override
    public final void setSecretChatTime(Friend friend, String time) {
        // The time string is stored as given under "secret_chat_time".
        FriendSettingUtils.saveSetting(friend, "secret_chat_time", time);
    }

    @Override
    public final void setCopyAllowed(Friend friend, boolean isCopy) {
        // Stored as "1" or "0" under "secret_chat_is_copy", which isCopyAllowed reads back through
        // isSecretChatCopy.
        FriendSettingUtils.saveSetting(friend, "secret_chat_is_copy",
                isCopy ? "1" : "0");
    }

    @Override
    public final void deleteChatHistory(String userName) {
        ImCoreProvider.getInstance().getChatManager()
                .clearChatHistory(userName);
    }

    @Override
    public final boolean isSystemAccount(long userName) {
        // The result comes from the config module's hasFlag on the fixed value 13000001; the
        // userName argument is not consulted.
        return ImCoreProvider.getInstance().getConfigModule()
                .hasFlag(13000001L);
    }

    @Override
    public final boolean isNotifyOff(Friend friend) {
        return FriendSettingUtils.hasBit64(friend);
    }

    @Override
    public final boolean isSecretTop(Friend friend) {
        // Reads bit 16 through hasBit16.
        return FriendSettingUtils.hasBit16(friend);
    }
}
