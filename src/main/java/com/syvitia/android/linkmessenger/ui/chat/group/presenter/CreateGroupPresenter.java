/*
 * Declares the calls the group screens make on their presenter, plus three view interfaces the
 * presenter reports to. Callback serves the face-to-face screen, CreateGroupCallback the screen
 * built from chosen friends, and MembersView, which declares nothing, the member list.
 */
package com.syvitia.android.linkmessenger.ui.chat.group.presenter;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.api.model.response.SearchGroupByNumResponse;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.model.TempGroupMember;

import java.util.List;

/**
 * Creating a group: from chosen friends, or face to face by a shared four-digit number near the
 * user's location; and the member list of a group.
 */
public interface CreateGroupPresenter extends Presenter {
    Friend getFriend(String userName);

    String getMyUserName();

    GroupInfo getGroupInfo(long groupId);

    List<GroupMemberInfo> getGroupMembers(long groupId);

    void requestLocation();

    /**
     * Takes the number as a String, while createGroup takes it as an int.
     */
    void searchGroupByNumber(String number);

    boolean hasJoinedTempGroup();

    /**
     * Temporary groups are named by a long chat room id here, as in createGroup and
     * saveCreatedGroup.
     */
    void quitTempGroup(long chatRoomId);

    void createGroup(int number, long chatRoomId);

    void saveCreatedGroup(long chatRoomId, String chatRoomName);

    /**
     * The face-to-face group screen.
     */
    interface Callback {
        void onLocationError();

        void showGroupMembers();

        /**
         * The error code and message come together with the response data.
         */
        void onSearchResult(int errorCode, String errorMsg, SearchGroupByNumResponse data);

        /**
         * Passes the one member that changed, not the whole list.
         */
        void onGroupMemberChanged(TempGroupMember changedMember);

        void onCreateResult(int errorCode, String errorMsg);
    }

    /**
     * The screen that creates a group from chosen friends.
     */
    interface CreateGroupCallback {
        void removeUnregisteredMembers();

        void onGroupCreateSuccess(String userName);

        void onCreateGroupResult(CreateGroupResponse response);
    }

    /**
     * The member list screen; it only reads.
     */
    interface MembersView {
    }
}
