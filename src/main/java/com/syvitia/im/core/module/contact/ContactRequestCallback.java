/*
 * Handles the reply to a group-creation request. On success it refreshes contacts, stores a local
 * GroupInfo for the new room when none is cached, refreshes recent chats and marks in SystemConfig
 * that a group was created. It then hands the response to GroupManager.notifyGroupCreated so
 * listeners learn the outcome. A missing reply, or an exception during the success steps, becomes
 * nRetCode -1 and is reported as a failure.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.system.SystemConfig;

/**
 * Create group
 */
public final class ContactRequestCallback implements ApiCallback {
    
    final GroupManager groupManager;
    
    public ContactRequestCallback(GroupManager groupManager) {
        this.groupManager = groupManager;
    }
    
    @Override
    public void onResponse(int nRetCode, String strErrMsg, int iErrType, JniResponse jniResponse) {
        CreateGroupResponse response = (CreateGroupResponse) jniResponse;
        // A null reply is replaced by an empty response with code -1, so notifyGroupCreated never
        // receives null and reports a failure.
        if (response == null) {
            response = new CreateGroupResponse();
            response.nRetCode = -1;
        } else {
            response.nRetCode = nRetCode;
        }
        if (response.nRetCode == 0) {
            try {
                // 更新联系人列表
                CoreManager2.getInstance().updateContactList();
                // 更新群信息
                String groupUserName = ChatUpdateModule.toGroupId(response.ChatRoomId);
                // The lookup reads the cache keyed by the part of the name before '@'. A new
                // GroupInfo, typed 1 and named from IntroDuce, is saved only when none is cached,
                // so an existing entry keeps its fields.
                GroupInfo group = groupManager.getGroupByUserName(groupUserName);
                if (group == null) {
                    group = new GroupInfo();
                    group.setGroupId(response.ChatRoomId);
                    group.setGroupUserName(groupUserName);
                    group.setGroupNickName(StringBuff.getString(response.IntroDuce));
                    group.setGroupType(1);
                    group.setTPYInitial(StringBuff.getString(response.PYInitial));
                    group.setQuanPin(StringBuff.getString(response.QuanPin));
                    CoreManager2.getInstance().getGroupModule().saveGroupInfo(group);
                }
                // 更新当前群列表数据
                CoreManager2.getInstance().getRecentChatModule().refreshRecentMsgs();
                SystemConfig.getInstance().markGroupCreated();
            } catch (Exception e) {
                response.nRetCode = -1;
            }
        }
        groupManager.notifyGroupCreated(response);
    }
}
