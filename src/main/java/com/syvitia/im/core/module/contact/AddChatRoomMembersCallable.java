/*
 * Writes the members returned by a successful add-members response into the local group member
 * table. call() finds the group through the manager's cache by the response's room name. It turns
 * each returned member into a member row tied to that group's id and stores them all in one
 * transaction. It returns null in every case, so its only effect is the database write.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.android.im.msg.ChatRoomMember;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AddChatRoomMembersCallable implements Callable {

    final GroupContactManager manager;
    final AddChatRoomMemberResponse response;

    public AddChatRoomMembersCallable(GroupContactManager groupcontactmanager, AddChatRoomMemberResponse addchatroommemberresponse) {
        manager = groupcontactmanager;
        response = addchatroommemberresponse;
    }

    @Override
    public final Object call() throws Exception
    {
        // A non-zero return code skips all storage, and so does an unknown group or an empty
        // member list.
        if (response.nRetCode == 0){
            GroupInfo groupInfo = manager.getGroupInfoByUserName(response.strRoomID);
            if (groupInfo != null && response.memberList != null && response.memberList.size() > 0) {
                List<GroupMemberInfo> memberList = new ArrayList<>();
                for (ChatRoomMember chatRoomMember : response.memberList) {
                    GroupMemberInfo info = new GroupMemberInfo();
                    info.setRoomId(groupInfo.getGroupId());
                    info.setBirthDay(chatRoomMember.iBirthDay);
                    info.setBirthMonth(chatRoomMember.iBirthMonth);
                    info.setBirthYear(chatRoomMember.iBirthYear);
                    // Mod type 1 is the value getGroupMembersByRoomId filters on, so these rows
                    // appear in member lists right away.
                    info.setModType(1);
                    info.setNickName(chatRoomMember.strNickName);
                    info.setPcCity(chatRoomMember.strCity);
                    info.setPcSmallImgUrl(chatRoomMember.tSmallHeadImgUrl);
                    info.setPyInitial(chatRoomMember.strPYInitial);
                    info.setQuanPin(chatRoomMember.strQuanPin);
                    info.setSex(chatRoomMember.iSex);
                    info.setUserName(chatRoomMember.strMemberName);
                    memberList.add(info);
                }
                // insertOrReplaceInTx overwrites any stored row with the same key instead of
                // adding a second one.
                manager.getGroupMemberInfoDao().insertOrReplaceInTx(memberList);
            }
        }
        return null;
    }
}
