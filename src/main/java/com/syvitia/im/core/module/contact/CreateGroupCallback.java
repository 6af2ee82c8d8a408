/*
 * Handles the reply to a create-group request and always ends by handing the result to the
 * manager's notifyCreateGroupResult, which tells listeners. A missing response is replaced by a
 * fresh one with code -1. On success it records the new group locally if it is not yet cached,
 * refreshes recent conversations and marks that a group was created. Any exception in those steps
 * turns the code into -1, so listeners then see a failure.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.system.ConfigManager;

public final class CreateGroupCallback implements DetailedResultCallback {

    final GroupContactManager manager;

    public CreateGroupCallback(GroupContactManager groupcontactmanager) {
        manager = groupcontactmanager;
    }

    @Override
    public final void onDetailedResult(int nRetCode, String tag, int error, JniResponse jniresponse)
    {
        CreateGroupResponse response = (CreateGroupResponse)jniresponse;
        if (response == null) {
            response = new CreateGroupResponse();
            response.nRetCode = -1;
        } else {
            // The code passed in by the native layer overrides whatever code the response object
            // carried.
            response.nRetCode = nRetCode;
        }

        if (response.nRetCode == 0) {
            try {
                final ImCore coreProvider = ImCoreProvider.getInstance();
                coreProvider.getContactModule();
                String groupUserName = ChatGroupUtils.toGroupId(response.ChatRoomId);
                // A group already in the cache is not saved again, so a repeated callback keeps
                // the stored details; saveGroupInfo also flags the cache for reload.
                if (manager.getGroupInfoByUserName(groupUserName) == null) {
                    GroupInfo insertGroupInfo = new GroupInfo();
                    insertGroupInfo.setGroupId(response.ChatRoomId);
                    insertGroupInfo.setGroupUserName(groupUserName);
                    insertGroupInfo.setGroupNickName(StringBuff.getString(response.IntroDuce));
                    insertGroupInfo.setGroupType(1);
                    insertGroupInfo.setTPYInitial(StringBuff.getString(response.PYInitial));
                    insertGroupInfo.setQuanPin(StringBuff.getString(response.QuanPin));
                    coreProvider.getGroupContactManager().saveGroupInfo(insertGroupInfo);
                }
                coreProvider.getChatRecentModule().refreshRecentMsgs();
                // 标志添加过一个群
                ConfigManager.getInstance().markGroupCreated();
            } catch (Exception e) {
                // A local storage failure is reported to listeners as a failed creation even
                // though the server returned code 0.
                response.nRetCode = -1;
            }
        }

        manager.notifyCreateGroupResult(response);
    }

}
