/*
 * Presenter for the recent chats list. Every change made here is followed by a refresh, and the
 * module's full-list answer arrives in onRecentList. The loading flag brackets each refresh. Pin
 * toggles and mutes branch on whether the user name is a group id, since groups and friends keep
 * their settings in different places.
 */
package com.syvitia.android.linkmessenger.ui.chat.presenter.impl;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.view.RecentView;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.chat.ChatRecentListener;

import java.util.ArrayList;

/**
 * The recent chats list: loads it from the recent-chat module and changes the pin, mute and
 * delete state of one chat. The module answers every change with the whole list.
 */
public final class RecentChatPresenter extends BasePresenter implements RecentView, ChatRecentListener {
    private final RecentView.RecentViewListener view;
    /**
     * True from refreshRecentList until the module answers with onRecentList.
     */
    private boolean loading;

    public RecentChatPresenter(RecentView.RecentViewListener view) {
        this.view = view;
    }

    @Override
    public final void loadData() {
        super.loadData();
        bindModule(ImCoreProvider.getInstance().getChatRecentModule(), this);
    }

    @Override
    public final void onRecentList(ArrayList<RecentMsg> messages) {
        // Cleared before the view is told, so the view reads isLoading as false while it handles
        // the list.
        loading = false;
        if (view != null) {
            view.onRecentMsgsLoaded(messages);
            // Called with false on every load, whatever the size of the list.
            view.onEmptyChanged(false);
        }
    }

    @Override
    public final void onRecentRemoved(String account) {
        // A removal reported by the module triggers a full reload rather than an edit of the shown
        // list.
        refreshRecentList();
    }

    @Override
    public final boolean isLoading() {
        return loading;
    }

    @Override
    public final void refreshRecentList() {
        loading = true;
        ImCoreProvider.getInstance().getChatRecentModule().refreshRecentMsgs();
    }

    /**
     * Deletes the chat from the list; chat type 5, the suggestion to create a group, is deleted
     * for good.
     */
    @Override
    public final void setRecentStatus(String userName, int chatType) {
        if (chatType == 5) {
            ImCoreProvider.getInstance().getChatRecentModule().deleteBizRecentMsgs();
            // Records in the config that a group was created, alongside deleting the biz recent
            // entries.
            ConfigManager.getInstance().markGroupCreated();
        } else {
            ImCoreProvider.getInstance().getChatRecentModule().deleteRecentMsg(userName);
        }
        // Reloads so the view drops the deleted row.
        refreshRecentList();
    }

    /**
     * Mutes the chat when top is true and unmutes it otherwise: bit 16 of a group, bit 64 of a
     * friend.
     */
    @Override
    public final void setRecentTop(String userName, boolean top) {
        if (ImCoreProvider.getInstance().getChatGroupUtils().isGroupId(userName)) {
            GroupInfo groupInfo = ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(userName);
            // A group id with no local record is left unchanged.
            if (groupInfo != null) {
                GroupSettingUtil.setContactFlagged(groupInfo, top);
            }
        } else {
            ImCoreProvider.getInstance().getContactModule().setContactBitValue(userName, 64L, top);
        }
    }

    /**
     * Pins the chat to the top, or takes it down when it is pinned.
     */
    @Override
    public final void updateRecentMsg(RecentMsg item) {
        String userName = item.getUserName();
        if (ImCoreProvider.getInstance().getChatGroupUtils().isGroupId(userName)) {
            GroupInfo groupInfo = ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(userName);
            // Toggles msg_top: a pinned chat gets "0", any other gets "1".
            GroupSettingUtil.addGroupSetting(groupInfo, "msg_top", GroupSettingUtil.isTopChat(groupInfo) ? "0" : "1");
        } else {
            Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(userName);
            FriendSettingUtils.saveSetting(friend, "msg_top", FriendSettingUtils.isMsgTop(friend) ? "0" : "1");
        }
        // The pin toggle changes the order of the list, so it is reloaded.
        refreshRecentList();
    }
}
