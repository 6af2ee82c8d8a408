/*
 * Drives the recent-chat list. As a ChatRecentListener it receives the recent list and passes it
 * on, and it turns group, contact and setting events into sync signals. After loadData has made
 * its four subscriptions, any group list load or dismissal and any friend list load or deletion
 * reports onSyncFinished(true). Setting changes and saves flip onSyncStateChanged. The other
 * methods act on storage: pinning chats, deleting entries, toggling the msg_top setting and
 * computing connection state from the receive module.
 */
package com.syvitia.android.linkmessenger.ui.chat.input.impl;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.input.RecentMsgView;
import com.syvitia.im.core.storage.chat.ChatRecentListener;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.listener.setting.SettingListener;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.module.linkmessenger.RecvMsgModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.utils.NetworkUtils;

import java.util.ArrayList;

public final class RecentMsgPresenter extends BasePresenter implements RecentMsgView, ChatRecentListener {

    RecentMsgView.RecentMsgListener listener;

    public RecentMsgPresenter(RecentMsgListener listener) {
        this.listener = listener;
    }

    @Override
    public final void loadData() {
        super.loadData();
        // The presenter is its own recent-module listener, so onRecentList and onRecentRemoved are
        // its callbacks.
        bindModule(ImCoreProvider.getInstance().getChatRecentModule(), this);
        bindModule(ImCoreProvider.getInstance().getGroupContactManager(), new ContactListener() {
            @Override
            public final void onGroupListLoaded(ArrayList<GroupInfo> groupInfos) {
                listener.onSyncFinished(true);
            }

            @Override public final void onGroupDismissed(int wParam, String lParam) {
                listener.onSyncFinished(true);
            }
        });
        bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {
            @Override
            public final void onFriendListLoaded(ArrayList<Friend> contactInfos) {
                listener.onSyncFinished(true);
            }

            @Override public final void onFriendDelete(int wParam, String lParam) {
                listener.onSyncFinished(true);
            }
        });
        // A setting change reports sync state true and a save reports false. Each callback calls
        // super before notifying.
        registerModule(ImCoreProvider.getInstance().getRecvMsgModule(), new SettingListener() {
            @Override
            public final void onSettingChanged() {
                super.onSettingChanged();
                if (listener != null) {
                    listener.onSyncStateChanged(true);
                }
            }

            @Override
            public final void onSettingSaved() {
                super.onSettingSaved();
                if (listener != null) {
                    listener.onSyncStateChanged(false);
                }
            }
        });
    }

    @Override
    public final void clearUnreadCount() {
        // Delegates to the recent module's refreshRecentMsgs.
        ImCoreProvider.getInstance().getChatRecentModule().refreshRecentMsgs();
    }

    @Override
    public final void onRecentList(ArrayList<RecentMsg> result) {
        if (listener != null) {
            listener.onRecentMsgsLoaded(result);
        }
    }

    @Override
    public final void onRecentRemoved(String userName) {
        if (listener == null) {
            return;
        }
    }

    @Override
    public final void setMsgTop(String userName, boolean isTopChat) {
        ImCoreProvider.getInstance().getGroupChatModule();
        if (ChatGroupUtils.isGroupId(userName)) {
            GroupInfo groupInfo = ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(userName);
            GroupSettingUtil.setContactFlagged(groupInfo, isTopChat);
        } else {
            Friend user = ImCoreProvider.getInstance().getFriendModule().findFriendByName(userName);
            FriendSettingUtils.setChatFlag16(user, isTopChat);
        }
    }

    @Override
    public final void deleteRecentMsg(String userName, int chatType) {
        // Chat type 5 ignores userName: it calls deleteBizRecentMsgs and markGroupCreated. Any
        // other type deletes that user's recent entry and clears its notifications.
        if (chatType == 5) {
            ImCoreProvider.getInstance().getChatRecentModule().deleteBizRecentMsgs();
            ConfigManager.getInstance().markGroupCreated();
        } else {
            ImCoreProvider.getInstance().getChatRecentModule().deleteRecentMsg(userName);
            ImCoreProvider.getInstance().getNotifyModule().clearNotify(userName);
        }
        // Both branches end by reporting onSyncFinished(true).
        if (listener != null) {
            listener.onSyncFinished(true);
        }
    }

    @Override
    public final void updateRecentMsg(final RecentMsg item) {
        String status;
        boolean isTopChat = false;
        // Cases 2 and 1 share one branch, and it is the last in the switch, so no break is needed.
        switch (item.getChatType()) {
            case 2:
            case 1:
                ImCoreProvider.getInstance().getGroupChatModule();
                if (ChatGroupUtils.isGroupId(item.getUserName())) {
                    GroupInfo groupInfo = ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(item.getUserName());
                    isTopChat = GroupSettingUtil.isTopChat(groupInfo);
                } else {
                    Friend user = ImCoreProvider.getInstance().getFriendModule().getCachedFriend(item.getUserName());
                    isTopChat = FriendSettingUtils.isMsgTop(user);
                }
        }

        if (!isTopChat) {
            status = "1";
        } else {
            status = "0";
        }

        // The write target is chosen again by group id, whatever the chat type, using the same
        // lookups as the read.
        ImCoreProvider.getInstance().getGroupChatModule();
        if (ChatGroupUtils.isGroupId(item.getUserName())) {
            GroupInfo groupInfo = ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(item.getUserName());
            GroupSettingUtil.addGroupSetting(groupInfo, "msg_top", status);
        } else {
            Friend user = ImCoreProvider.getInstance().getFriendModule().getCachedFriend(item.getUserName());
            FriendSettingUtils.saveSetting(user, "msg_top", status);
        }
    }

    @Override
    public final boolean isConnected() {
        RecvMsgModule recvModule = ImCoreProvider.getInstance().getRecvMsgModule();
        if (!NetworkUtils.isNetworkAvailable(recvModule.mContext)) {
            recvModule.recvingMsg = false;
        }
        if (ImCoreProvider.getInstance().getLoginModule().isConnecting()) {
            recvModule.recvingMsg = false;
        }
        if (!ImCoreProvider.getInstance().getLoginModule().isLogined()) {
            recvModule.recvingMsg = false;
        }
        return recvModule.recvingMsg;
    }
}
