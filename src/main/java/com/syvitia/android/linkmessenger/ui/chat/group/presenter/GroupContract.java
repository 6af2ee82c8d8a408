/*
 * Declares the operations a group screen asks of its presenter, together with the callback
 * interfaces through which results come back. The operations cover member changes, group flags,
 * removal of local chat history and a location-based group search. An implementation is built with
 * one of these callbacks and forwards the matching module events to it. Void calls such as
 * addMembers or requestLocation report back, if at all, only through that callback. SearchCallback
 * is the only one fed by the location path.
 */
package com.syvitia.android.linkmessenger.ui.chat.group.presenter;

import android.widget.ImageView;

import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.api.model.response.SearchGroupByNumResponse;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.model.TempGroupMember;

import java.util.ArrayList;
import java.util.List;

public interface GroupContract extends Presenter {
    void addMembers(String cGroupName, String[] cUserList);

    void createLocalGroup(long groupId, String groupUserName);

    void deleteChatHistory(String conversation);

    GroupInfo getGroupById(long groupId);

    GroupInfo getGroupByName(String cHatRoomName);

    String getGroupDisplayName(GroupInfo groupInfo);

    int getGroupMemberCount(long groupId);

    List<GroupMemberInfo> getMemberList(Long groupId);

    boolean isFeatureEnabled(long featureId);

    boolean isGroupHidden(GroupInfo groupInfo);

    boolean isGroupNotify(GroupInfo groupInfo);

    boolean isGroupOwner(GroupInfo groupInfo);

    boolean isGroupSaved(GroupInfo groupInfo);

    /**
     * True only after a position has been obtained and a search sent for it; requestLocation
     * clears it again before it starts.
     */
    boolean isLocationReady();

    void loadAvatar(ImageView imageView, long groupId, long memberId);

    void quitGroup(String mGroupName);

    void registerLocationListener();

    void removeMembers(String cGroupName, String[] cUserList);

    /**
     * mGroupName must be numeric text, since it is parsed as an integer group number for the
     * search once a position is at hand.
     */
    void requestLocation(String mGroupName);

    void saveGroup(GroupInfo groupInfo);

    void setGroupFlagBit(GroupInfo groupInfo, boolean on);

    void setGroupMuted(GroupInfo groupInfo, boolean mute);

    void setGroupNickName(String groupName, String groupTopic);

    void setGroupStatusFlag(GroupInfo groupInfo, boolean checked);

    void setGroupTop(GroupInfo groupInfo, boolean top);

    void updateGroupMember(int requestCount, long groupId);

    String getCurrentUserName();

    Friend getFriend(String userName);

    /**
     * Declares no methods, so a presenter built with it receives module events but passes none of
     * them on.
     */
    public interface ContactCallback {
    }

    public interface CreateGroupCallback {
        void onCreateGroupCancel();

        void onCreateGroupError(String msg);

        void onGroupCreated(CreateGroupResponse createGroupResponse);
    }

    public interface GroupListCallback {
        void onGroupError(int errCode, String errMsg);

        void onGroupsLoaded(ArrayList<GroupInfo> list);
    }

    /**
     * Also empty; a presenter built with it forwards no events either.
     */
    public interface GroupMarker {
    }

    public interface GroupOperationCallback {
        void onGroupsUpdated(ArrayList<GroupInfo> groupList);

        void onMemberAdded(AddChatRoomMemberResponse response);

        void onMemberOpFailed(int errCode, String errMsg, String msg);

        void onOpError(int errCode, String errMsg);

        void onOpResult(int errCode, String cErrMsg, String msg);
    }

    public interface InviteCallback {
        void onInviteResult(int errCode, String errMsg, String username, String url);
    }

    /**
     * Receives the location-based search. onSearchStart comes only just before a result with error
     * code zero, and onLocationUnavailable comes when no position can be had.
     */
    public interface SearchCallback {
        void onError(int errCode, String errMsg);

        void onLocationUnavailable();

        void onSearchResult(int errCode, String errMsg, SearchGroupByNumResponse response);

        void onSearchStart();

        void onTempMemberAdded(TempGroupMember tempGroupMember);
    }
}
