/*
 * A concrete, non-abstract class whose group handlers are all empty, so it can be created directly
 * as a do-nothing listener or subclassed to override any subset of them. Results arrive either as
 * raw status codes with names or ids, or as whole response objects.
 */
package com.syvitia.im.core.storage.contact;

import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.api.model.response.SearchGroupByNumResponse;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.model.TempGroupMember;

import java.util.ArrayList;

public class ContactListener implements Callback {
    public void onGroupsLoaded() {
    }

    public void onGroupCreated(int status, String groupName, String path,
        String groupId) {
    }

    public void onGroupMemberAdded(int type, String account, String roomName) {
    }

    public void onGroupMemberRemoved(int type, String account, String roomName) {

    }

    public void onChatRoomMemberAdded(
        AddChatRoomMemberResponse addChatRoomMemberResponse) {

    }

    public void onGroupListLoaded(
        ArrayList<GroupInfo> arrayList) {

    }

    public void onGroupDismissed(int status, String groupId) {
    }

    public void onGroupModified(int type, String roomName,
        int isModify) {
    }

    public void onGroupSynced() {
    }

    public void onGroupNameChanged(String roomName) {
    }

    /**
     * Receives the whole CreateGroupResponse, unlike onGroupCreated, which gets the status, name,
     * path and id as separate values.
     */
    public void onGroupCreateResult(CreateGroupResponse createGroupResponse) {
    }

    public void onGroupSearchResult(int status, String desc,
        SearchGroupByNumResponse list) {

    }

    public void onTempGroupMember(TempGroupMember tempGroupMembers) {

    }

    public void onGroupHandled(int status, String roomName) {
    }
}
