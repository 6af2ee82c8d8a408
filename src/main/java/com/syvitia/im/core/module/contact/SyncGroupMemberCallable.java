/*
 * Applies a member-sync response to the local database and keeps the sync going. On code 0 with
 * items, each item yields a key row and member rows for its room; an item with reset flag 1 first
 * wipes that room's members. All key rows and member rows are then saved in two transactions, rows
 * with ModType 2 are deleted in every room, and syncGroupMembers is called for whatever still
 * differs. A non-zero code instead sets the failure flag that updateGroupInfos checks.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.android.im.msg.GroupMemberItem;
import com.syvitia.android.im.msg.SimpleChatRoomMember;
import com.syvitia.android.im.msg.SyncGroupMemberResponse;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.dao.GroupMemberInfoDao;
import com.syvitia.im.core.dao.model.GroupKeyInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.system.ConfigManager;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SyncGroupMemberCallable implements Callable {

    final GroupContactManager manager;

    final SyncGroupMemberResponse response;

    public SyncGroupMemberCallable(GroupContactManager groupcontactmanager, SyncGroupMemberResponse syncgroupmemberresponse) {
        manager = groupcontactmanager;
        response = syncgroupmemberresponse;
    }

    @Override
    public final Object call() throws Exception
    {
        if (response.nRetCode == 0) {
            ArrayList<GroupMemberItem> memberItems = response.memberItem;
            // An empty item list ends the cycle: nothing is stored and no further sync is
            // requested.
            if (!memberItems.isEmpty()) {
                List<GroupKeyInfo> keyInfos = new ArrayList<>();
                List<GroupMemberInfo> memberInfos = new ArrayList<>();
                for (GroupMemberItem memberItem : memberItems) {
                    GroupKeyInfo mKeyInfo = new GroupKeyInfo();

                    mKeyInfo.setCount(memberItem.iCount);
                    mKeyInfo.setCurMemberKey(memberItem.iCurMemberKey);
                    mKeyInfo.setFlag(memberItem.iFlag);
                    mKeyInfo.setMaxMemberSeq(memberItem.iMaxMemberSeq);
                    mKeyInfo.setResetFlag(memberItem.iResetFlag);
                    mKeyInfo.setRoomId(memberItem.iRoomId);
                    mKeyInfo.setType(memberItem.roomType);

                    keyInfos.add(mKeyInfo);

                    // resetFlag为1时，清空该群的成员数据
                    if (memberItem.iResetFlag == 1) {
                        // The wipe runs at once, before this batch's members are inserted, so a
                        // reset room ends up holding only the members sent in this response.
                        QueryBuilder queryBuilderProxy = QueryBuilder.internalCreate(manager.core.getDbManager().getUserDaoSession().groupMemberInfoDao);
                        queryBuilderProxy.where(GroupMemberInfoDao.Properties.RoomId.eq(memberItem.iRoomId), new WhereCondition[]{GroupMemberInfoDao.Properties.Type.eq(memberItem.roomType)});
                        queryBuilderProxy.buildDelete().executeDeleteWithoutDetachingEntities();
                    }

                    for (SimpleChatRoomMember member : memberItem.memberList) {
                        GroupMemberInfo memberInfo = new GroupMemberInfo();
                        memberInfo.setBirthDay(member.iDay);
                        memberInfo.setBirthMonth(member.iMonth);
                        memberInfo.setBirthYear(member.iYear);
                        memberInfo.setFlag(member.iFlag);
                        memberInfo.setModType(member.iModType);
                        memberInfo.setNickName(member.tNickName);
                        memberInfo.setPcCity(member.pcCity);
                        memberInfo.setPcSmallImgUrl(member.pcSmallImgUrl);
                        memberInfo.setRoomId(memberItem.iRoomId);
                        memberInfo.setSex(member.iSex);
                        // Member rows carry the room type as well as the room id, which is what
                        // the reset delete above filters on.
                        memberInfo.setType(memberItem.roomType);
                        memberInfo.setUserName(member.tUserName);

                        memberInfos.add(memberInfo);
                    }

                    Long roomId = mKeyInfo.getRoomId();
                    Long curMemberKey = mKeyInfo.getCurMemberKey();
                    // Example: room 7 with current key 42 maps to the images cache directory plus
                    // "/7_42". A later response for the same room replaces the path.
                    String cachePath = StorageUtil.getImagesCacheDir() +"/"+roomId+ "_"+curMemberKey;
                    manager.memberCachePaths.put(roomId, cachePath);
                }

                // Key rows are saved before syncGroupMembers runs, so its comparison sees the new
                // current keys.
                manager.core.getDbManager().getUserDaoSession().groupKeyInfoDao.insertOrReplaceInTx(keyInfos);

                manager.getGroupMemberInfoDao().insertOrReplaceInTx(memberInfos);

                // 删除ModType为2的成员
                QueryBuilder queryBuilderProxy = QueryBuilder.internalCreate(manager.core.getDbManager().getUserDaoSession().groupMemberInfoDao);
                // The delete is not limited to the rooms in this response, so ModType 2 rows from
                // any room are removed. Rows marked 2 in this batch are written above and then
                // removed here.
                queryBuilderProxy.where(GroupMemberInfoDao.Properties.ModType.eq(2));
                queryBuilderProxy.buildDelete().executeDeleteWithoutDetachingEntities();

                // 每次同步数据完成后都尝试继续同步
                manager.syncGroupMembers();
            }

        } else {
            // 记录同步失败标志
            ConfigManager configManager = ConfigManager.getInstance();
            configManager.putBoolean2("key_groupmember_update_failed", true);
            configManager.commitEdits();
        }

        return null;
    }
}
