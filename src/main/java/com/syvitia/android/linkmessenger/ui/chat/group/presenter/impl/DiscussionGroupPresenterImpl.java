/*
 * One presenter serves the face-to-face group search, group creation and the group settings
 * screen, all through the shared group module. The constructor overload fixes which view field is
 * set. The single GroupListener bound in loadData then forwards each module event only to that
 * field. The face-to-face search needs a location fix first: a number asked for early is parked in
 * pendingNumber, and the fix that arrives later sends it. joinedTempGroup records whether a search
 * result has put this device into a temporary group that has not yet been entered or quit.
 */
package com.syvitia.android.linkmessenger.ui.chat.group.presenter.impl;

import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.CreateGroupPresenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.DiscussionGroupPresenter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.api.model.response.SearchGroupByNumResponse;
import com.syvitia.im.core.callback.group.GroupListener;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.GroupManager;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.module.contact.model.TempGroupMember;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.model.LocationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Group creation, the member list and the group settings, on the group module. Server answers
 * reach the screen that built the presenter through the GroupListener bound in loadData; the
 * other screens' callbacks stay null and their events are dropped.
 */
public final class DiscussionGroupPresenterImpl extends BasePresenter implements CreateGroupPresenter,
        DiscussionGroupPresenter, LocationModule.LocationCallback {
    /**
     * Set only by the CreateGroupPresenter.Callback constructor; receives search, temp member and
     * enter-by-number results plus location errors.
     */
    private CreateGroupPresenter.Callback faceToFaceView;
    private CreateGroupPresenter.CreateGroupCallback createView;
    private DiscussionGroupPresenter.Callback settingView;
    /**
     * The last location fix, kept for the life of the presenter, so later searches reuse it
     * without asking again.
     */
    private LocationInfo locationInfo;
    /**
     * The four digits waiting for a location fix before the search can be sent.
     */
    private String pendingNumber;
    /**
     * Becomes true when a search answers with code 0. It is cleared when entering the group by
     * number succeeds or quitTempGroup is called.
     */
    private boolean joinedTempGroup;

    public DiscussionGroupPresenterImpl(CreateGroupPresenter.Callback view) {
        this.faceToFaceView = view;
    }

    public DiscussionGroupPresenterImpl(CreateGroupPresenter.CreateGroupCallback view) {
        this.createView = view;
    }

    /**
     * Leaves every view field null, so the listener bound in loadData forwards nothing for a
     * presenter built this way.
     */
    public DiscussionGroupPresenterImpl(CreateGroupPresenter.MembersView view) {
    }

    public DiscussionGroupPresenterImpl(DiscussionGroupPresenter.Callback view) {
        this.settingView = view;
    }

    /**
     * Looks the module up on every call, so each request goes to whatever module the provider
     * holds at that moment.
     */
    private static GroupManager groups() {
        return ImCoreProvider.getInstance().getGroupModule();
    }

    @Override
    public final void loadData() {
        super.loadData();
        // Every branch checks its own view field, so one listener can be shared by every
        // constructor overload.
        bindModule(groups(), new GroupListener() {
            @Override
            public void onGroupCreated(String groupUserName) {
                if (createView != null) {
                    createView.onGroupCreateSuccess(groupUserName);
                }
            }

            @Override
            public void onGroupCreateFailed(CreateGroupResponse response) {
                if (createView != null) {
                    createView.onCreateGroupResult(response);
                }
            }

            // Members that are no longer friends are dropped from the selection when the
            // contacts change.
            @Override
            public void onRefresh() {
                if (createView != null) {
                    createView.removeUnregisteredMembers();
                }
            }

            @Override
            public void onSearchGroupByNumber(int retCode, String errMsg, SearchGroupByNumResponse response) {
                if (faceToFaceView != null) {
                    faceToFaceView.onSearchResult(retCode, errMsg, response);
                    // A code of 0 means the search placed this device in a temp group; the flag is
                    // set before showGroupMembers so the view can already read it there.
                    if (retCode == 0) {
                        joinedTempGroup = true;
                        faceToFaceView.showGroupMembers();
                    }
                }
            }

            @Override
            public void onTempGroupMember(TempGroupMember tempMember) {
                if (faceToFaceView != null) {
                    faceToFaceView.onGroupMemberChanged(tempMember);
                }
            }

            @Override
            public void onEnterGroupByNumber(int retCode, String maxMemberCount) {
                if (faceToFaceView != null) {
                    // Cleared before onCreateResult runs, so a view reading hasJoinedTempGroup
                    // inside that callback already sees false.
                    if (retCode == 0) {
                        joinedTempGroup = false;
                    }
                    faceToFaceView.onCreateResult(retCode, maxMemberCount);
                }
            }

            @Override
            public void onGroupQuit(int resultCode, String message, String userName) {
                if (settingView != null) {
                    settingView.onQuitResult(resultCode, userName, message);
                }
            }

            @Override
            public void onGroupMembersDeleted(int resultCode, String message, String groupUserName) {
                if (settingView != null) {
                    settingView.onGroupModified(resultCode, message, groupUserName);
                }
            }

            @Override
            public void onGroupMembersAdded(AddChatRoomMemberResponse response) {
                if (settingView != null) {
                    settingView.onAddMembersResult(response);
                }
            }

            @Override
            public void onGroupInfosUpdated(ArrayList<GroupInfo> groupInfos) {
                if (settingView != null) {
                    settingView.onGroupsChanged(groupInfos);
                }
            }

            // A flag change of a group is answered with the number of rows changed.
            @Override
            public void onGroupUpdated(int code, String groupUserName) {
                if (settingView != null) {
                    // A positive count reloads the list; the copy made with new ArrayList gives
                    // the view its own list apart from the module's. A zero or negative count goes
                    // to onGroupError.
                    if (code > 0) {
                        settingView.onGroupsLoaded(new ArrayList<>(groups().getGroupList()));
                    } else {
                        settingView.onGroupError(code, groupUserName);
                    }
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // requestLocation registers this presenter with the location module, so it must be removed
        // here to stop fixes arriving after the screen is gone.
        ImCoreProvider.getInstance().getLocationModule().removeListener(this);
    }

    @Override
    public final Friend getFriend(String userName) {
        return ImCoreProvider.getInstance().getContactModule().getCachedFriend(userName);
    }

    @Override
    public final String getMyUserName() {
        return ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getUserName();
    }

    @Override
    public final GroupInfo getGroupInfo(long groupId) {
        return groups().getGroupInfo(groupId);
    }

    @Override
    public final GroupInfo getGroupInfo(String groupUserName) {
        return groups().getGroupByUserName(groupUserName);
    }

    @Override
    public final List<GroupMemberInfo> getGroupMembers(long groupId) {
        return groups().getGroupMembers(groupId);
    }

    @Override
    public final void requestLocation() {
        // A location the module can hand back at once is processed now. Otherwise onLocationFound
        // is called later by the module.
        LocationInfo location = ImCoreProvider.getInstance().getLocationModule().requestLocation(this);
        if (location != null) {
            onLocationFound(location);
        }
    }

    @Override
    public final boolean onLocationFound(LocationInfo location) {
        // A null fix reports the error to the face-to-face view and leaves pendingNumber in place,
        // so the next good fix still sends the search.
        if (location == null) {
            if (faceToFaceView != null) {
                faceToFaceView.onLocationError();
            }
            return false;
        }
        locationInfo = location;
        // Example: searchGroupByNumber("1234") without a fix parks "1234". When the fix arrives,
        // locationInfo is set and the pending number is cleared before the call, so the retry goes
        // straight to the module and is sent once.
        if (pendingNumber != null) {
            String number = pendingNumber;
            pendingNumber = null;
            searchGroupByNumber(number);
        }
        return false;
    }

    /**
     * Without a location yet the number waits for the next fix.
     */
    @Override
    public final void searchGroupByNumber(String number) {
        if (locationInfo == null) {
            pendingNumber = number;
            requestLocation();
            return;
        }
        // Both coordinates are narrowed to float. The number must be decimal digits:
        // Integer.parseInt throws NumberFormatException otherwise, and "0123" is sent as 123.
        groups().searchGroupByNumber((float) locationInfo.fLongitude, (float) locationInfo.fLatitude,
                Integer.parseInt(number));
    }

    @Override
    public final boolean hasJoinedTempGroup() {
        return joinedTempGroup;
    }

    @Override
    public final void quitTempGroup(long chatRoomId) {
        // The flag is cleared before the request goes out, whatever the server later answers.
        joinedTempGroup = false;
        groups().quitTempGroup(chatRoomId);
    }

    @Override
    public final void createGroup(int number, long chatRoomId) {
        // The answer comes back through onEnterGroupByNumber with the code and the member limit.
        groups().enterGroupByNumber(number, chatRoomId);
    }

    /**
     * Keeps a record of the new group until the next sync fills it in.
     */
    @Override
    public final void saveCreatedGroup(long chatRoomId, String chatRoomName) {
        // Only writes when no record with this user name exists, so a group already filled in by
        // sync is not overwritten with empty names.
        if (groups().getGroupByUserName(chatRoomName) == null) {
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setGroupId(chatRoomId);
            groupInfo.setGroupUserName(chatRoomName);
            groupInfo.setGroupNickName("");
            groupInfo.setGroupType(1);
            groupInfo.setTPYInitial("");
            groupInfo.setQuanPin("");
            groups().saveGroupInfo(groupInfo);
        }
    }

    @Override
    public final boolean isFeatureEnabled(long featureId) {
        return ImCoreProvider.getInstance().getConfigModule().hasFlag(featureId);
    }

    @Override
    public final boolean isPinned(GroupInfo groupInfo) {
        return GroupSettingUtil.isTopChat(groupInfo);
    }

    @Override
    public final void setPinned(GroupInfo groupInfo, boolean pinned) {
        // Writes the same msg_top setting that isTopChat reads, as "1" or "0".
        GroupSettingUtil.addGroupSetting(groupInfo, "msg_top", pinned ? "1" : "0");
    }

    /**
     * Groups saved to contacts carry bit 1024.
     */
    @Override
    public final boolean isShownInContacts(GroupInfo groupInfo) {
        return GroupSettingUtil.isBit1024Set(groupInfo);
    }

    @Override
    public final void setShowInContacts(GroupInfo groupInfo, boolean shown) {
        // Sets or clears the 1024 bit by group user name; this is the same bit isShownInContacts
        // tests.
        GroupSettingUtil.setContactBitVal(groupInfo.getGroupUserName(), 1024L, shown);
    }

    @Override
    public final String getChatBackground(GroupInfo groupInfo) {
        return GroupSettingUtil.getChatBackground(groupInfo);
    }

    @Override
    public final void addMembers(String groupUserName, String[] userNames) {
        // A static module call; the server's answer reaches the view through onGroupMembersAdded.
        GroupManager.addGroupMembers(groupUserName, userNames);
    }

    @Override
    public final void removeMembers(String groupUserName, String[] userNames) {
        // Answered through onGroupMembersDeleted, which the listener passes on to onGroupModified.
        GroupManager.removeGroupMembers(groupUserName, userNames);
    }

    @Override
    public final void clearHistory(String groupUserName) {
        groups().clearGroupChatData(groupUserName);
    }

    @Override
    public final void quitGroup(String groupUserName) {
        // Quits as the logged-in account; the result arrives through onGroupQuit.
        GroupManager.quitGroup(groupUserName, getMyUserName());
    }
}
