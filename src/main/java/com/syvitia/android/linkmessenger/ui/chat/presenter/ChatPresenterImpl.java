/*
 * Presenter for the chat screens' per-friend settings. Method names do not match what they change;
 * each comment names the setting it really touches. Reads come from the cached friend record,
 * writes go through FriendSettingUtils or the contact module, and only the settings screen's
 * constructor gets server answers.
 */
package com.syvitia.android.linkmessenger.ui.chat.presenter;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.view.FriendView;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.contact.FriendFlagBuilder;
import com.syvitia.im.core.storage.contact.FriendActionListener;

import java.util.ArrayList;

/**
 * The per-friend chat settings of the chat settings screens: pin, message notifications, sound,
 * the secret chat timer and copy permission, and clearing the history. Settings kept on the
 * friend (msg_top, secret_chat_time, secret_chat_is_copy) are written locally; notification bits
 * go to the server, whose answers reach a ChatSettingsCallback.
 */
public final class ChatPresenterImpl extends BasePresenter implements FriendView {
    /**
     * Null when built with a ChatCallback; then loadData binds nothing.
     */
    private FriendView.ChatSettingsCallback settingsCallback;

    public ChatPresenterImpl(FriendView.ChatCallback callback) {
    }

    public ChatPresenterImpl(FriendView.ChatSettingsCallback callback) {
        this.settingsCallback = callback;
    }

    @Override
    public final void loadData() {
        super.loadData();
        // Without a settings callback there is nothing to forward contact events to, so no
        // listener is bound.
        if (settingsCallback == null) {
            return;
        }
        // A contact sync (a bit change's among them) brings the friend as saved, once.
        bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {
            @Override
            public final void onFriendListUpdated(ArrayList<Friend> friends) {
                settingsCallback.onFriendsLoaded(friends);
            }

            // A bit change the server did not make
            @Override
            public final void onFriendDelete(int rows, String userName) {
                settingsCallback.onFriendError(rows, userName);
            }
        });
    }

    @Override
    public final Friend findFriend(String user) {
        // Reads the contact module's cache, not the server.
        return ImCoreProvider.getInstance().getContactModule().getCachedFriend(user);
    }

    /**
     * Sound of new messages off (the star bit, 8).
     */
    @Override
    public final void setFriendStarred(Friend friend, boolean starred) {
        ImCoreProvider.getInstance().getContactModule().setContactStarFlag(new String[]{friend.getUserName()}, starred);
    }

    /**
     * Pins the chat to the top of the recent list.
     */
    @Override
    public final void setFriendBlocked(Friend friend, boolean blocked) {
        FriendSettingUtils.saveSetting(friend, "msg_top", blocked ? "1" : "0");
    }

    /**
     * The secret chat timer in seconds, "-1" for none.
     */
    @Override
    public final void setFriendAlias(Friend friend, String alias) {
        FriendSettingUtils.saveSetting(friend, "secret_chat_time", alias);
    }

    /**
     * Whether secret messages may be copied.
     */
    @Override
    public final void setFriendPinned(Friend friend, boolean pinned) {
        FriendSettingUtils.saveSetting(friend, "secret_chat_is_copy", pinned ? "1" : "0");
    }

    /**
     * Notifications of the friend's messages off (bit 64).
     */
    @Override
    public final void setFriendMuted(Friend friend, boolean muted) {
        ImCoreProvider.getInstance().getContactModule().setContactBitValue(friend.getUserName(), 64L, muted);
    }

    /**
     * Clears the chat history with the user.
     */
    @Override
    public final void removeFriend(String user) {
        ImCoreProvider.getInstance().getChatManager().clearChatHistory(user);
    }

    /**
     * Whether the function switch with this id is on.
     */
    @Override
    public final boolean isFriendSelf(long friend) {
        // Backs the feature switches the settings screen checks, by flag id.
        return ImCoreProvider.getInstance().getConfigModule().hasFlag(friend);
    }

    @Override
    public final boolean isFriendOnline(Friend friend) {
        // True when message notifications are off, the bit 64 that setFriendMuted sets.
        return FriendSettingUtils.hasBit64(friend);
    }

    @Override
    public final boolean isFriendAdded(Friend friend) {
        // True when new message sound is off, the star bit 8 that setFriendStarred sets. A null
        // friend or null bit value gives false.
        return friend != null && friend.getBitVal() != null && (friend.getBitVal() & 8L) != 0;
    }

    @Override
    public final boolean isFriendHidden(Friend friend) {
        // True when the chat is pinned, the msg_top setting that setFriendBlocked writes.
        return FriendSettingUtils.isMsgTop(friend);
    }

    /**
     * A special contact (bit 0x80).
     */
    @Override
    public final boolean isFriendVerified(Friend friend) {
        return FriendFlagBuilder.isFlag0x80Set(friend);
    }

    /**
     * A contact with bit 4.
     */
    @Override
    public final boolean isFriendPinned(Friend friend) {
        return FriendFlagBuilder.isFlag4Set(friend);
    }

    @Override
    public final int getFriendStatus(Friend friend) {
        // The secret chat timer that setFriendAlias saves.
        return FriendSettingUtils.getSecretChatTime(friend);
    }

    @Override
    public final boolean isFriendMuted(Friend friend) {
        // Whether secret messages may be copied, as setFriendPinned saves it.
        return FriendSettingUtils.isSecretChatCopy(friend);
    }
}
