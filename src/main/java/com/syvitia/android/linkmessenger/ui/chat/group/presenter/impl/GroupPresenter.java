/*
 * Adapts the IM core's group, contact and location modules to a group screen. Queries and setting
 * changes go straight through to core managers and GroupSettingUtil, while asynchronous answers
 * come back through listeners that loadData binds. Each constructor stores exactly one callback
 * and leaves the rest null, so every listener forwards an event only when its own target callback
 * was the one supplied. The location path keeps state: requestLocation records the group number,
 * then either searches at once with a position already on hand or waits for onLocationFound.
 * updateLocation marks locationReady before sending the search, and onDestroy unregisters
 * whichever location listeners this object may have added.
 */
package com.syvitia.android.linkmessenger.ui.chat.group.presenter.impl;

import android.widget.ImageView;

import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.GroupContract;
import com.syvitia.android.linkmessenger.utils.AvatarLoader;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.api.model.response.SearchGroupByNumResponse;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.ChatMsgTablesDao;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.callback.group.GroupListener;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.contact.GroupContactManager;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.module.contact.model.TempGroupMember;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.model.LocationInfo;

import de.greenrobot.dao.query.QueryBuilder;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocationCallback itself so requestLocation can register this object, which ties the
 * answer to the stored groupName and searchCallback.
 */
public final class GroupPresenter extends BasePresenter implements GroupContract, LocationModule.LocationCallback {
    CreateGroupCallback createGroupCallback;
    private ContactCallback contactCallback;
    /**
     * Group number text kept by requestLocation for use when the position arrives later in
     * onLocationFound.
     */
    private String groupName;
    private GroupMarker markerCallback;
    GroupListCallback groupListCallback;
    /**
     * Set true by updateLocation and cleared at the start of each requestLocation;
     * registerLocationListener never changes it.
     */
    public boolean locationReady;
    /**
     * Last position seen from either location listener, or null when the location module had none
     * to give.
     */
    LocationInfo locationInfo;
    /**
     * Separate listener created by registerLocationListener; it is kept here so onDestroy can
     * remove it.
     */
    private LocationModule.LocationCallback locationListener;
    GroupOperationCallback operationCallback;
    SearchCallback searchCallback;
    InviteCallback inviteCallback;

    public GroupPresenter(ContactCallback callback) {
        this.contactCallback = callback;
    }

    public GroupPresenter(GroupMarker markerCallback) {
        this.markerCallback = markerCallback;
    }

    public GroupPresenter(SearchCallback callback) {
        this.searchCallback = callback;
    }

    public GroupPresenter(GroupListCallback callback) {
        this.groupListCallback = callback;
    }

    public GroupPresenter(CreateGroupCallback callback) {
        this.createGroupCallback = callback;
    }

    public GroupPresenter(GroupOperationCallback callback) {
        this.operationCallback = callback;
    }

    public GroupPresenter(InviteCallback callback) {
        this.inviteCallback = callback;
    }

    @Override
    public final void loadData() {
        super.loadData();
        // The server's answers to a rename and to a flag change of a group arrive at the group
        // module; they reach the same callbacks as the contact module's events below.
        bindModule(ImCoreProvider.getInstance().getGroupModule(), new GroupListener() {
            @Override
            public void onGroupTopicModified(int resultCode, String groupUserName, String topic, String latestEditTime) {
                if (GroupPresenter.this.inviteCallback != null) {
                    // The error text is always empty here, and the new topic travels in the url
                    // slot of onInviteResult.
                    GroupPresenter.this.inviteCallback.onInviteResult(resultCode, "", groupUserName, topic);
                }
            }

            @Override
            public void onGroupUpdated(int rows, String groupUserName) {
                if (GroupPresenter.this.groupListCallback != null) {
                    // A positive row count means the update took, so a fresh copy of the module's
                    // group list is sent. Zero or a negative count goes out as the error code,
                    // with the group's user name as the message.
                    if (rows > 0) {
                        GroupPresenter.this.groupListCallback.onGroupsLoaded(
                                new ArrayList<>(ImCoreProvider.getInstance().getGroupModule().getGroupList()));
                    } else {
                        GroupPresenter.this.groupListCallback.onGroupError(rows, groupUserName);
                    }
                }
            }
        });
        bindModule(ImCoreProvider.getInstance().getGroupContactManager(), new ContactListener() {
            @Override
            public final void onGroupCreated(int errCode, String errMsg, String text, String key) {
                if (GroupPresenter.this.inviteCallback != null) {
                    // text and key go unchanged into the username and url slots of onInviteResult.
                    GroupPresenter.this.inviteCallback.onInviteResult(errCode, errMsg, text, key);
                }
            }

            @Override
            public final void onGroupMemberAdded(int errCode, String errMsg, String notice) {
                if (GroupPresenter.this.operationCallback != null) {
                    // A member-add answer goes to onMemberOpFailed whatever its error code, so the
                    // receiver must check errCode itself.
                    GroupPresenter.this.operationCallback.onMemberOpFailed(errCode, errMsg, notice);
                }
            }

            @Override
            public final void onGroupMemberRemoved(int errCode, String errMsg, String notice) {
                if (GroupPresenter.this.operationCallback != null) {
                    GroupPresenter.this.operationCallback.onOpResult(errCode, errMsg, notice);
                }
            }

            @Override
            public final void onChatRoomMemberAdded(AddChatRoomMemberResponse response) {
                if (GroupPresenter.this.operationCallback != null) {
                    GroupPresenter.this.operationCallback.onMemberAdded(response);
                }
            }

            @Override
            public final void onGroupListLoaded(ArrayList<GroupInfo> groupList) {
                if (GroupPresenter.this.groupListCallback != null) {
                    // The same list object reaches both callbacks with no copy, unlike
                    // onGroupUpdated above, which copies the module's list.
                    GroupPresenter.this.groupListCallback.onGroupsLoaded(groupList);
                }
                if (GroupPresenter.this.operationCallback != null) {
                    GroupPresenter.this.operationCallback.onGroupsUpdated(groupList);
                }
            }

            @Override
            public final void onGroupDismissed(int errCode, String errMsg) {
                if (GroupPresenter.this.groupListCallback != null) {
                    // A dismissal answer, whatever its code, is reported on the error paths of
                    // both callbacks.
                    GroupPresenter.this.groupListCallback.onGroupError(errCode, errMsg);
                }
                if (GroupPresenter.this.operationCallback != null) {
                    GroupPresenter.this.operationCallback.onOpError(errCode, errMsg);
                }
            }

            @Override
            public final void onGroupNameChanged(String groupName) {
                if (GroupPresenter.this.createGroupCallback != null) {
                    // The new name is passed as the error text of onCreateGroupError.
                    GroupPresenter.this.createGroupCallback.onCreateGroupError(groupName);
                }
            }

            @Override
            public final void onGroupCreateResult(CreateGroupResponse response) {
                if (GroupPresenter.this.createGroupCallback != null) {
                    GroupPresenter.this.createGroupCallback.onGroupCreated(response);
                }
            }

            @Override
            public final void onGroupSearchResult(int errCode, String errMsg, SearchGroupByNumResponse response) {
                if (GroupPresenter.this.searchCallback != null) {
                    // A zero error code triggers onSearchStart first, so a successful result
                    // always arrives right after it; on any other code only onSearchResult is
                    // called.
                    if (errCode == 0) {
                        GroupPresenter.this.searchCallback.onSearchStart();
                    }
                    GroupPresenter.this.searchCallback.onSearchResult(errCode, errMsg, response);
                }
            }

            @Override
            public final void onTempGroupMember(TempGroupMember tempGroupMember) {
                if (GroupPresenter.this.searchCallback != null) {
                    GroupPresenter.this.searchCallback.onTempMemberAdded(tempGroupMember);
                }
            }

            @Override
            public final void onGroupHandled(int errCode, String errMsg) {
                if (GroupPresenter.this.searchCallback != null) {
                    GroupPresenter.this.searchCallback.onError(errCode, errMsg);
                }
            }
        });
        bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {
            @Override
            public final void onFriendsLoaded() {
                if (GroupPresenter.this.createGroupCallback != null) {
                    // When the contact module reports its friends loaded, a create-group screen is
                    // told onCreateGroupCancel.
                    GroupPresenter.this.createGroupCallback.onCreateGroupCancel();
                }
            }
        });
    }

    @Override
    public final GroupInfo getGroupById(long groupId) {
        return ImCoreProvider.getInstance().getGroupContactManager().getGroupInfo(groupId);
    }

    @Override
    public final boolean isGroupSaved(GroupInfo group) {
        return GroupSettingUtil.isTopChat(group);
    }

    @Override
    public final boolean isGroupHidden(GroupInfo groupInfo) {
        // Reads bit 1024, the same bit setGroupFlagBit writes.
        return GroupSettingUtil.isBit1024Set(groupInfo);
    }

    @Override
    public final List<GroupMemberInfo> getMemberList(Long groupId) {
        return ImCoreProvider.getInstance().getGroupContactManager().getGroupMembersByRoomId(groupId);
    }

    @Override
    public final void setGroupTop(GroupInfo info, boolean top) {
        GroupSettingUtil.addGroupSetting(info, "msg_top", top ? "1" : "0");
    }

    @Override
    public final void setGroupNickName(String groupName, String groupTopic) {
        ImCoreProvider.getInstance().getGroupContactManager();
        // The answer to this rename comes back through onGroupTopicModified, bound in loadData,
        // which reports it to inviteCallback.
        GroupContactManager.modifyGroupTopic(groupName, groupTopic);
    }

    @Override
    public final void saveGroup(GroupInfo group) {
        ImCoreProvider.getInstance().getGroupContactManager().saveGroupInfo(group);
    }

    @Override
    public final GroupInfo getGroupByName(String groupName) {
        return ImCoreProvider.getInstance().getGroupContactManager().getGroupInfoByUserName(groupName);
    }

    @Override
    public final String getGroupDisplayName(GroupInfo groupInfo) {
        // Returns whatever GroupSettingUtil.getChatBackground gives for the group; nothing else
        // feeds the display name here.
        return GroupSettingUtil.getChatBackground(groupInfo);
    }

    @Override
    public final boolean isGroupOwner(GroupInfo group) {
        // Reads bit 64, the same bit setGroupStatusFlag writes.
        return GroupSettingUtil.isBit64Set(group);
    }

    @Override
    public final boolean isGroupNotify(GroupInfo group) {
        return GroupSettingUtil.isBit16Set(group);
    }

    @Override
    public final void setGroupStatusFlag(GroupInfo group, boolean checked) {
        // Changes bit 64, addressed by the group's user name rather than by the object;
        // isGroupOwner reads the same bit.
        GroupSettingUtil.setContactBitVal(group.getGroupUserName(), 64L, checked);
    }

    @Override
    public final void setGroupMuted(GroupInfo group, boolean mute) {
        GroupSettingUtil.setContactFlagged(group, mute);
    }

    @Override
    public final void setGroupFlagBit(GroupInfo group, boolean on) {
        // Changes bit 1024, which isGroupHidden reads back.
        GroupSettingUtil.setContactBitVal(group.getGroupUserName(), 1024L, on);
    }

    @Override
    public final void deleteChatHistory(String cHatRoomName) {
        GroupContactManager groupManager = ImCoreProvider.getInstance().getGroupContactManager();
        new ArrayList<>();
        // Collects this conversation's messages with status 2 to 6 and message type 3, oldest id
        // first, and hands them to collectMsgTexts. This must happen before the deletes below, or
        // the list would already be empty.
        QueryBuilder queryBuilder = QueryBuilder.internalCreate(groupManager.getChatMsgDao(cHatRoomName));
        queryBuilder.where(ChatMsgDao.Properties.Status.in(Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5),
                Integer.valueOf(6)), ChatMsgDao.Properties.MsgType.eq(Integer.valueOf(3)));
        queryBuilder.orderAsc(ChatMsgDao.Properties.Id);
        ArrayList list = (ArrayList) queryBuilder.build().list();
        groupManager.core.getChatManager().collectMsgTexts(list);
        // Removes the chatMsgTablesDao row whose table name matches this conversation, then every
        // row of the conversation's own message table. The WithoutDetaching form leaves entities
        // that greenDAO has already cached in place.
        QueryBuilder.internalCreate(groupManager.core.getDbModule().getUserDaoSession().chatMsgTablesDao)
                .where(ChatMsgTablesDao.Properties.TableNname.eq(ChatFileNameBuilder.getTableName(cHatRoomName))).buildDelete().executeDeleteWithoutDetachingEntities();
        QueryBuilder.internalCreate(groupManager.getChatMsgDao(cHatRoomName)).buildDelete().executeDeleteWithoutDetachingEntities();
        // Finally drops the conversation from the recent-chat list.
        groupManager.core.getRecentChatModule().deleteRecentMsg(cHatRoomName);
    }

    @Override
    public final void quitGroup(String mGroupName) {
        ImCoreProvider.getInstance().getGroupContactManager();
        // Leaves the group under the signed-in account's user name.
        GroupContactManager.quitGroup(mGroupName, ImCoreProvider.getInstance().getAccountManager().getAccountInfo().getUserName());
    }

    @Override
    public final void addMembers(String cGroupName, String[] cUserList) {
        ImCoreProvider.getInstance().getGroupContactManager();
        GroupContactManager.addGroupMembers(cGroupName, cUserList);
    }

    @Override
    public final void removeMembers(String cGroupName, String[] cUserList) {
        ImCoreProvider.getInstance().getGroupContactManager();
        GroupContactManager.delGroupMembers(cGroupName, cUserList);
    }

    @Override
    public final Friend getFriend(String userName) {
        return ImCoreProvider.getInstance().getFriendManager().getCachedFriend(userName);
    }

    @Override
    public final boolean isFeatureEnabled(long feature) {
        // Always checks the same fixed feature id, whatever is passed in.
        return ImCoreProvider.getInstance().getFeatureManager().isEnabled(13000001L);
    }

    @Override
    public final String getCurrentUserName() {
        return ImCoreProvider.getInstance().getAccountManager().getAccountInfo().getUserName();
    }

    @Override
    public final void loadAvatar(ImageView view, long groupId, long memberId) {
        AvatarLoader.loadAvatar(view, groupId, memberId);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LocationModule locationModule = ImCoreProvider.getInstance().getLocationModule();
        // requestLocation registers this object and registerLocationListener registers the
        // separate listener; both are removed because either may be in place.
        locationModule.removeListener(this);
        if (this.locationListener != null) {
            locationModule.removeListener(this.locationListener);
        }
    }

    @Override
    public final void registerLocationListener() {
        LocationModule locationModule = ImCoreProvider.getInstance().getLocationModule();
        // This listener only stores the position: it neither sets locationReady nor starts a
        // search.
        this.locationListener = new LocationModule.LocationCallback() {
            @Override
            public final boolean onLocationFound(LocationInfo info) {
                GroupPresenter.this.locationInfo = info;
                return false;
            }
        };
        // The return value is a position already on hand, or null; in the null case locationInfo
        // stays null until the listener fires.
        this.locationInfo = locationModule.requestLocation(this.locationListener);
    }

    @Override
    public final boolean isLocationReady() {
        return this.locationReady;
    }

    @Override
    public final int getGroupMemberCount(long groupId) {
        List<GroupMemberInfo> members = ImCoreProvider.getInstance().getGroupContactManager().getGroupMembersByRoomId(groupId);
        return members == null ? 0 : members.size();
    }

    @Override
    public final void requestLocation(String mGroupName) {
        // Cleared first so that isLocationReady reads false until this request leads to a search.
        this.locationReady = false;
        this.groupName = mGroupName;
        LocationModule locationInstance = ImCoreProvider.getInstance().getLocationModule();
        this.locationInfo = locationInstance.requestLocation(this);
        // Null means no position is on hand. If the module is still locating, onLocationFound
        // carries on later; if it is idle, the search callback, when present, hears
        // onLocationUnavailable at once. Example: when a position is already on hand the call
        // returns non-null, and the search goes out before this method returns.
        if (this.locationInfo == null) {
            if (!locationInstance.isLocating() && this.searchCallback != null) {
                this.searchCallback.onLocationUnavailable();
                return;
            }
            return;
        }
        updateLocation(this.groupName, this.locationInfo);
    }

    @Override
    public final boolean onLocationFound(LocationInfo locationInfo) {
        // A null position reports unavailability; any other position continues the search with the
        // group number that requestLocation stored.
        this.locationInfo = locationInfo;
        if (locationInfo == null) {
            this.searchCallback.onLocationUnavailable();
        } else {
            updateLocation(this.groupName, this.locationInfo);
        }
        return false;
    }

    private void updateLocation(String groupName, LocationInfo locationInfo) {
        this.locationReady = true;
        // Coordinates come from the stored locationInfo and are narrowed to float, and longitude
        // is passed before latitude. Example: group text "1234" searches group number 1234, while
        // non-numeric text makes parseInt throw NumberFormatException.
        float latitude = (float) this.locationInfo.fLatitude;
        float longitude = (float) this.locationInfo.fLongitude;
        ImCoreProvider.getInstance().getGroupContactManager().searchGroupByNum(longitude, latitude, Integer.parseInt(groupName));
    }

    @Override
    public final void createLocalGroup(long groupId, String groupUserName) {
        // Any exception from the lookup or the save is caught and dropped, so callers get no sign
        // of failure.
        try {
            // A group already stored under this user name is left untouched, so repeated calls add
            // no duplicate.
            GroupInfo groupInfo = getGroupByName(groupUserName);
            if (groupInfo == null) {
                // A fresh record gets group type 1 and an empty nick name, TPYInitial and QuanPin,
                // so none of these fields is left null.
                GroupInfo newGroup = new GroupInfo();
                newGroup.setGroupId(groupId);
                newGroup.setGroupUserName(groupUserName);
                newGroup.setGroupNickName("");
                newGroup.setGroupType(1);
                newGroup.setTPYInitial("");
                newGroup.setQuanPin("");
                ImCoreProvider.getInstance().getGroupContactManager().saveGroupInfo(newGroup);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void updateGroupMember(int number, long groupId) {
        ImCoreProvider.getInstance().getGroupContactManager().enterGroupByNum(number, groupId);
    }
}
