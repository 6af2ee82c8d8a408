/*
 * Declares what a group's settings screen may ask of its presenter and the Callback through which
 * answers arrive. Reads such as the group, its members, pin state, contact visibility and
 * background return at once. Member changes, clearing history and quitting are requests, and each
 * result comes back later through a Callback method.
 */
package com.syvitia.android.linkmessenger.ui.chat.group.presenter;

import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one group: members, pin, contacts, background, history and leaving.
 */
public interface DiscussionGroupPresenter extends Presenter {
    boolean isFeatureEnabled(long featureId);

    GroupInfo getGroupInfo(String groupUserName);

    List<GroupMemberInfo> getGroupMembers(long groupId);

    Friend getFriend(String userName);

    boolean isPinned(GroupInfo groupInfo);

    void setPinned(GroupInfo groupInfo, boolean pinned);

    boolean isShownInContacts(GroupInfo groupInfo);

    void setShowInContacts(GroupInfo groupInfo, boolean shown);

    String getChatBackground(GroupInfo groupInfo);

    void addMembers(String groupUserName, String[] userNames);

    void removeMembers(String groupUserName, String[] userNames);

    void clearHistory(String groupUserName);

    void quitGroup(String groupUserName);

    /**
     * In the implementation these are raised from the group module's listener. After a flag
     * change, the server's row count picks the method: onGroupsLoaded gets a fresh copy of the
     * whole group list, and onGroupError gets the code.
     */
    interface Callback {
        void onQuitResult(int retCode, String groupUserName, String selfUserName);

        void onGroupModified(int retCode, String selfUserName, String operateUserName);

        void onAddMembersResult(AddChatRoomMemberResponse response);

        void onGroupsLoaded(ArrayList<GroupInfo> groups);

        void onGroupError(int retCode, String groupUserName);

        void onGroupsChanged(ArrayList<GroupInfo> groups);
    }
}
