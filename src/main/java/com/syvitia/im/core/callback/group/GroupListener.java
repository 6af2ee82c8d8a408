/*
 * Group listener made only of no-op defaults covering list updates, creation, topic changes,
 * membership, search and joining. An implementation overrides just the events it needs.
 */
package com.syvitia.im.core.callback.group;

import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.api.model.response.SearchGroupByNumResponse;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.model.TempGroupMember;

import java.util.ArrayList;

/**
 * Group events sent by GroupManager. Every method does nothing unless overridden.
 */
public interface GroupListener extends CallbackTarget {

    /**
     * Owned groups and joined groups arrive as separate list updates, so a screen showing both
     * must override both methods.
     */
    default void onGroupInfosUpdated(ArrayList<GroupInfo> groupInfos) {
    }

    default void onJoinGroupInfosUpdated(ArrayList<GroupInfo> groupInfos) {
    }

    default void onGroupMembersSynced() {
    }

    default void onGroupCreated(String groupUserName) {
    }

    /**
     * A failure passes the whole CreateGroupResponse, while success passes only the new group's
     * user name.
     */
    default void onGroupCreateFailed(CreateGroupResponse response) {
    }

    default void onGroupTopicModified(int resultCode, String groupUserName, String topic, String latestEditTime) {
    }

    default void onGroupQuit(int resultCode, String message, String userName) {
    }

    default void onGroupMembersDeleted(int resultCode, String message, String groupUserName) {
    }

    /**
     * This receives the native message response type, unlike the api response types used by
     * onGroupCreateFailed and onSearchGroupByNumber.
     */
    default void onGroupMembersAdded(AddChatRoomMemberResponse response) {
    }

    default void onGroupUpdated(int code, String topic) {
    }

    default void onEnterGroupByQrcode(int retCode, String errMsg, int maxMemberCount) {
    }

    default void onRefresh() {
    }

    default void onSearchGroupByNumber(int retCode, String errMsg, SearchGroupByNumResponse response) {
    }

    /**
     * maxMemberCount is a String here but an int in onEnterGroupByQrcode, so parse it before
     * comparing.
     */
    default void onEnterGroupByNumber(int retCode, String maxMemberCount) {
    }

    default void onTempGroupMember(TempGroupMember tempMember) {
    }
}
