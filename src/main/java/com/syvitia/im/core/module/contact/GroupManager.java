/*
 * Manages the signed-in user's groups: a cache of GroupInfo by group id loaded from the group
 * table, the member and key tables, and the link between native JavaCallC requests, ApiClient
 * requests and the replies passed on to GroupListener targets. Writes to the group table set
 * groupListDirty, and the next getter reloads the whole cache through ensureGroupsLoaded. Member
 * sync runs as a loop: syncGroupMembers asks for rooms whose stored key differs from the group's
 * MemberMaxSeq, and N2A_SyncGroupMember stores the reply and calls syncGroupMembers again. A
 * failed sync sets the key_groupmember_update_failed config flag, which makes saveModGroupInfos
 * sync members even when no group changed.
 */
package com.syvitia.im.core.module.contact;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.android.im.msg.ChatRoomMember;
import com.syvitia.android.im.msg.GroupMemberItem;
import com.syvitia.android.im.msg.ModGroupInfo;
import com.syvitia.android.im.msg.SimpleChatRoomMember;
import com.syvitia.android.im.msg.SyncGroupMemberResponse;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.request.EnterGroupByNumRequest;
import com.syvitia.im.core.api.model.request.EnterGroupByQrcodeRequest;
import com.syvitia.im.core.api.model.request.GetGroupProfileRequest;
import com.syvitia.im.core.api.model.request.QuitTempGroupRequest;
import com.syvitia.im.core.api.model.request.SearchGroupByNumRequest;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.api.model.response.EnterGroupByNumResponse;
import com.syvitia.im.core.api.model.response.EnterGroupByQrcodeResponse;
import com.syvitia.im.core.api.model.response.GetGroupProfileResponse;
import com.syvitia.im.core.api.model.response.SearchGroupByNumResponse;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.callback.group.GroupListener;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.ChatMsgTablesDao;
import com.syvitia.im.core.dao.GroupInfoDao;
import com.syvitia.im.core.dao.GroupKeyInfoDao;
import com.syvitia.im.core.dao.GroupMemberInfoDao;
import com.syvitia.im.core.dao.GroupSettingDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupKeyInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.contact.model.TempGroupMember;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.module.listener.ResourceHandle;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.task.TaskCallback;
import com.syvitia.im.core.task.TaskCallback2;
import com.syvitia.utils.HashUtils;
import com.syvitia.logging.Logger;

import bolts.Task;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 群组模块
 */
public class GroupManager extends EntityModule<GroupListener> {
    
    /**
     * Cache of groups keyed by group id, kept in database load order for getGroupList. Readers and
     * reloadGroups synchronize on this map, and reloadGroups refills the same map instead of
     * replacing it, so the lock object stays the same.
     */
    public LinkedHashMap<Long, GroupInfo> groupInfos = new LinkedHashMap<>();
    /**
     * Room id to group key file path, filled by N2A_SyncGroupMember and on demand by
     * getGroupKeyPath.
     */
    HashMap<Long, String> groupKeyPaths = new HashMap<>();
    /**
     * Set after writes to the group table. The next ensureGroupsLoaded reloads the cache and
     * clears the flag.
     */
    public boolean groupListDirty = false;
    
    /**
     * Reloads when the cache is empty or dirty, then clears the dirty flag whether or not a reload
     * ran. An empty group table keeps the size at 0, so every call queries the database again.
     */
    public final void ensureGroupsLoaded() {
        if (groupInfos == null) {
            groupInfos = new LinkedHashMap<>();
        }
        int size;
        synchronized (this.groupInfos) {
            size = this.groupInfos.size();
        }
        if (size == 0 || groupListDirty) {
            reloadGroups();
        }
        groupListDirty = false;
    }
    
    private void reloadGroups() {
        // Clears and refills under the map lock, so readers that also lock the map never see a
        // half-built cache.
        synchronized (this.groupInfos) {
            this.groupInfos.clear();
            QueryBuilder hQ = QueryBuilder.internalCreate(getGroupInfoDao());
            List<GroupInfo> gl = hQ.build().list();
            if (gl != null) {
                for (GroupInfo item : gl) {
                    // Each group's settings list is reset before the group is cached.
                    item.resetGroupSettingList();
                    groupInfos.put(item.getGroupId(), item);
                }
            }
        }
    }
    
    public final GroupInfoDao getGroupInfoDao() {
        return controller.getDbManager().getUserDaoSession().groupInfoDao;
    }
    
    /**
     * Each chat has its own message table, named by ChatFileNameBuilder from the user name.
     * clearGroupChatData removes the same name from chatMsgTablesDao.
     */
    private ChatMsgDao getChatMsgDao(String userName) {
        return controller.getDbManager().getChatMsgDao(ChatFileNameBuilder.buildName(userName));
    }
    
    final GroupMemberInfoDao getGroupMemberInfoDao() {
        return controller.getDbManager().getUserDaoSession().groupMemberInfoDao;
    }
    
    /**
     * Returns a copy, so callers can iterate without the lock, and changes to the list leave the
     * cache untouched.
     */
    public final List<GroupInfo> getGroupList() {
        ensureGroupsLoaded();
        synchronized (groupInfos) {
            return new ArrayList<>(groupInfos.values());
        }
    }
    
    /**
     * 一个过滤器，用于过滤标志位含1024的群信息
     */
    public static final WhereCondition.StringCondition buildGroupFlagFilter() {
        // Builds " <BitVal column> & 1024 != 0 ", which keeps rows where that bit of the flag
        // is set. The surrounding spaces keep the fragment apart when it is joined into a larger
        // clause.
        StringBuilder whereClause = new StringBuilder(" ");
        whereClause.append(GroupInfoDao.Properties.BitVal.columnName);
        whereClause.append(" & ");
        whereClause.append(1024);
        whereClause.append(" != 0 ");
        return new WhereCondition.StringCondition(whereClause.toString());
    }
    
    public final GroupInfo getGroupInfo(long groupId) {
        ensureGroupsLoaded();
        synchronized (groupInfos) {
            return groupInfos.get(groupId);
        }
    }
    
    public final GroupInfo getGroupByUserName(String groupUserName) {
        // The group id comes from the part before '@'. For example, "abc@group" is looked up by
        // HashUtils.toLong("abc"). A name without '@' is passed whole, because split then returns
        // the full string.
        long groupId = HashUtils.toLong(groupUserName.split("@")[0]);
        return getGroupInfo(groupId);
    }
    
    /**
     * Deletes by exact user name and only marks the cache dirty. The old entry stays in groupInfos
     * until the next ensureGroupsLoaded reloads the cache.
     */
    public final void deleteGroupInfo(String groupUserName) {
        QueryBuilder qb = QueryBuilder.internalCreate(getGroupInfoDao());
        WhereCondition pf = GroupInfoDao.Properties.GroupUserName.in(groupUserName);
        qb.where(pf).buildDelete().executeDeleteWithoutDetachingEntities();
        groupListDirty = true;
    }
    
    /**
     * Sorts in place and returns the same list. Before sorting with NameComparator, each member's
     * firstLetterInt is computed from its nick name, with a separate ordering when the language
     * setting is "ru".
     */
    public static List<GroupMemberInfo> sortGroupMembers(List<GroupMemberInfo> ls) {
        String localLanguage = SystemConfig.getInstance().getLanguage();
        for (GroupMemberInfo m : ls) {
            if (localLanguage.equals("ru")) {
                m.firstLetterInt = ContactSortUtils.textToOrderRu(m.getNickName());
            } else {
                m.firstLetterInt = ContactSortUtils.letterToOrder(m.getNickName());
            }
        }
        Collections.sort(ls, new GroupMemberInfo.NameComparator());
        return ls;
    }
    
    /**
     * Only rows with ModType 1 are returned. Rows with other mod types, as stored by
     * N2A_SyncGroupMember, are left out.
     */
    public final List<GroupMemberInfo> getGroupMembers(Long roomID) {
        WhereCondition pf = GroupMemberInfoDao.Properties.RoomId.eq(roomID);
        WhereCondition pfType = GroupMemberInfoDao.Properties.ModType.eq(1);
        return QueryBuilder.internalCreate(controller.getDbManager().getUserDaoSession().groupMemberInfoDao)
                .where(pf, pfType).build().list();
    }
    
    /**
     * Changes the given members in place and returns the same list. A friend's non-empty remark
     * replaces the nick name. Members who are not friends, or whose remark is empty, keep their
     * nick name.
     */
    public static List<GroupMemberInfo> fillFriendRemarkNicks(List<GroupMemberInfo> users) {
        for (GroupMemberInfo u : users) {
            String userName = u.getUserName();
            Friend friend = CoreManager2.getInstance().getContactModule().getFriend(userName);
            
            if (friend != null && !TextUtils.isEmpty(friend.getRemark())) {
                u.setNickName(friend.getRemark());
            }
        }
        return users;
    }
    
    public final List<GroupMemberInfo> getGroupMembersMissingAvatar(Long roomID, int size) {
        // Returns at most 20 ModType 1 members of the room. The raw ordering gives 1 to rows whose
        // PC_SMALL_IMG_URL is null or empty and 0 to the rest, and sorts ascending, so members
        // with an image URL come first.
        WhereCondition pf = GroupMemberInfoDao.Properties.RoomId.eq(roomID);
        WhereCondition pfType = GroupMemberInfoDao.Properties.ModType.eq(1);
        return QueryBuilder.internalCreate(controller.getDbManager().getUserDaoSession().groupMemberInfoDao)
                .orderRaw("(case when PC_SMALL_IMG_URL is null or PC_SMALL_IMG_URL='' then 1 else 0 end)").limit(20)
                .where(pf, pfType).build().list();
    }
    
    /**
     * 保存定时更新群信息返回的列表
     */
    public final int saveModGroupInfos(ArrayList<ModGroupInfo> modGroupInfos
            , int iUpdateGroupRet, int iErrType) {
        // Each ModGroupInfo becomes a new GroupInfo, and the batch is written with
        // insertOrReplaceInTx, so matching rows are replaced whole rather than merged.
        if (modGroupInfos != null && !modGroupInfos.isEmpty()) {
            Logger.debug("modGroupInfo=========1");
            // This local list hides the groupInfos cache field. The cache is refreshed later
            // through groupListDirty.
            ArrayList<GroupInfo> groupInfos = new ArrayList<>();
            for (ModGroupInfo modGroupInfo : modGroupInfos) {
                GroupInfo groupInfo = new GroupInfo();
                String[] gus = modGroupInfo.tUserName.split("@");
                // tUserName is split at '@'. For example, "123@group" gives the id
                // HashUtils.toLong("123") and type 1, and any other suffix gives type 0. A name
                // that does not split into exactly two parts leaves id and type unset.
                if (gus != null && gus.length == 2) {
                    int groupType;
                    if (gus[1].equals("group")) {
                        groupType = 1;
                    } else {
                        groupType = 0;
                    }
                    groupInfo.setGroupId(HashUtils.toLong(gus[0]));
                    groupInfo.setGroupType(groupType);
                }
                
                groupInfo.setGroupUserName(modGroupInfo.tUserName);
                groupInfo.setBitMask(modGroupInfo.iBitMask);
                groupInfo.setBitVal(modGroupInfo.iBitVal);
                groupInfo.setContactType(modGroupInfo.iContactType);
                groupInfo.setGroupNickName(modGroupInfo.tGroupName);
                groupInfo.setJoinTime(modGroupInfo.iJoinTime);
                groupInfo.setMaxMemberCount(modGroupInfo.iMaxMemberCount);
                groupInfo.setMemberMaxSeq(modGroupInfo.iMemberMaxSeq);
                groupInfo.setPcAddress(modGroupInfo.pcAddress);
                groupInfo.setPcChatRoomOwner(modGroupInfo.pcChatRoomOwner);
                groupInfo.setQuanPin(modGroupInfo.tQuanPin);
                groupInfo.setRoomMemberCount(modGroupInfo.iRoomMemberCount);
                groupInfo.setStatus(modGroupInfo.iStatus);
                groupInfo.setTopic(modGroupInfo.tTopic);
                groupInfo.setTPYInitial(modGroupInfo.tPYInitial);
                groupInfos.add(groupInfo);
            }
            Logger.debug("modGroupInfo=========2");
            getGroupInfoDao().insertOrReplaceInTx(groupInfos);
            Logger.debug("modGroupInfo=========3");
            // Marked dirty after the write, so cached readers pick up the new rows; the group
            // contact manager caches the same table.
            groupListDirty = true;
            controller.getGroupContactManager().needRefresh = true;
            // 同步群成员信息
            syncGroupMembers();
            Logger.debug("modGroupInfo=========4");
            // Listeners get the written list. When iErrType is 4 they also get
            // onJoinGroupInfosUpdated with the same list.
            submitTask(new TaskCallback() {
                @Override
                public void execute(CallbackTarget t) throws Exception {
                    GroupListener l = (GroupListener) t;
                    l.onGroupInfosUpdated(groupInfos);
                    if (iErrType == 4) {
                        l.onJoinGroupInfosUpdated(groupInfos);
                    }
                }
            });
        } else {
            // With no changed groups, member sync runs only if an earlier attempt set the failure
            // flag.
            if (SystemConfig.getInstance().getBoolean("key_groupmember_update_failed", false)) {
                syncGroupMembers();
            }
        }
        // Every path returns 0.
        return 0;
    }

    /**
     * 同步群成员数据
     */
    public final void syncGroupMembers() {
        // Reads every group straight from the table, not from the cache.
        List<GroupInfo> groupInfos = controller.getDbManager().getUserDaoSession().groupInfoDao.loadAll();
        List<Long> iRoomIds = new ArrayList<>();
        List<Long> iCurMemberKeys = new ArrayList<>();
        List<Long> iFlags = new ArrayList<>();
        Logger.debug("syncGroupMember=========1");
        for (GroupInfo groupInfo : groupInfos) {
            // The key row is matched by room id and group type; unique() gives null when none
            // matches.
            GroupKeyInfo groupKeyInfo = (GroupKeyInfo) QueryBuilder.internalCreate(controller.getDbManager().getUserDaoSession().groupKeyInfoDao)
                    .where(GroupKeyInfoDao.Properties.RoomId.eq(groupInfo.getGroupId()),
                            GroupKeyInfoDao.Properties.Type.eq(groupInfo.getGroupType())).build().unique();
            // A room with no key row is requested from scratch with key 0 and flag 0. A room whose
            // CurMemberKey equals MemberMaxSeq is skipped. For example, key 5 with MemberMaxSeq 7
            // is requested with key 5 and its stored flag.
            if (groupKeyInfo == null) {
                iRoomIds.add(groupInfo.getGroupId());
                iCurMemberKeys.add(0L);
                iFlags.add(0L);
            } else {
                if (!groupKeyInfo.getCurMemberKey().equals(groupInfo.getMemberMaxSeq())) {
                    iRoomIds.add(groupInfo.getGroupId());
                    iCurMemberKeys.add(groupKeyInfo.getCurMemberKey());
                    iFlags.add(groupKeyInfo.getFlag().longValue());
                }
            }
        }
        Logger.debug("syncGroupMember=========2");
        // The three lists are filled together, so index i of each array describes the same room.
        if (!iRoomIds.isEmpty()) {
            long[] roomIds = new long[iRoomIds.size()];
            long[] curMemberKeys = new long[iRoomIds.size()];
            long[] flags = new long[iRoomIds.size()];
            for (int i = 0; i < iRoomIds.size(); i++) {
                roomIds[i] = iRoomIds.get(i);
                curMemberKeys[i] = iCurMemberKeys.get(i);
                flags[i] = iFlags.get(i);
            }
            Logger.debug("syncGroupMember=========3");
            // The native call is made only while logged in. A nonzero return stores the failure
            // flag, so a later saveModGroupInfos syncs again. Not being logged in sets no flag.
            if (controller.getLoginModule().isLogined()
                    && JavaCallC.SyncGroupMember(1, roomIds, curMemberKeys, flags) != 0) {
                SystemConfig lc = SystemConfig.getInstance();
                lc.putBoolean("key_groupmember_update_failed", true);
                lc.commit();
            }
            Logger.debug("syncGroupMember=========4");
        }
    }
    
    /**
     * 同步群成员返回
     */
    public final void N2A_SyncGroupMember(final SyncGroupMemberResponse response) {
        // Database work runs in the Callable, and isSuccess ties the outcome to nRetCode being 0
        // before onGroupMembersSynced reaches listeners.
        runTask(new Callable<Object>() {
            
            @Override
            public Object call() throws Exception {
                if (response.nRetCode == 0) {
                    ArrayList<GroupMemberItem> memberItem1 = response.memberItem;
                    // An empty item list ends the sync loop: nothing is stored and
                    // syncGroupMembers is not called again.
                    if (!memberItem1.isEmpty()) {
                        List<GroupKeyInfo> groupKeyInfos = new ArrayList<>();
                        List<GroupMemberInfo> modGroupMembers = new ArrayList<>();
                        for (GroupMemberItem mi : memberItem1) {
                            GroupKeyInfo groupKeyInfo = new GroupKeyInfo();
                            groupKeyInfo.setCount(mi.iCount);
                            groupKeyInfo.setCurMemberKey(mi.iCurMemberKey);
                            groupKeyInfo.setFlag(mi.iFlag);
                            groupKeyInfo.setMaxMemberSeq(mi.iMaxMemberSeq);
                            groupKeyInfo.setResetFlag(mi.iResetFlag);
                            groupKeyInfo.setRoomId(mi.iRoomId);
                            groupKeyInfo.setType(mi.roomType);
                            groupKeyInfos.add(groupKeyInfo);
                            // A reset flag of 1 deletes the room's stored members of that room
                            // type before the batch insert below, so this item's members replace
                            // the old list instead of merging with it.
                            if (mi.iResetFlag == 1) {
                                QueryBuilder qb = QueryBuilder.internalCreate(controller.getDbManager().getUserDaoSession().groupMemberInfoDao);
                                WhereCondition pf = GroupMemberInfoDao.Properties.RoomId
                                        .eq(mi.iRoomId);
                                WhereCondition pfType = GroupMemberInfoDao.Properties.Type
                                        .eq(mi.roomType);
                                qb.where(pf, pfType).buildDelete().executeDeleteWithoutDetachingEntities();
                            }
                            // Each member keeps the ModType sent by the server. Rows with ModType
                            // 2 are removed after the batch insert.
                            for (SimpleChatRoomMember m : mi.memberList) {
                                GroupMemberInfo gmi = new GroupMemberInfo();
                                gmi.setBirthDay(m.iDay);
                                gmi.setBirthMonth(m.iMonth);
                                gmi.setBirthYear(m.iYear);
                                gmi.setFlag(m.iFlag);
                                gmi.setModType(m.iModType);
                                gmi.setNickName(m.tNickName);
                                gmi.setPcCity(m.pcCity);
                                gmi.setPcSmallImgUrl(m.pcSmallImgUrl);
                                gmi.setRoomId(mi.iRoomId);
                                gmi.setSex(m.iSex);
                                gmi.setType(mi.roomType);
                                gmi.setUserName(m.tUserName);
                                modGroupMembers.add(gmi);
                            }
                            
                            // 缓存群key路径
                            String path = FileUtils.getGroupKeyDir() + "/" + groupKeyInfo.getRoomId()
                                    + "_" + groupKeyInfo.getCurMemberKey();
                            // For example, room 42 with key 7 caches "<group key dir>/42_7", the
                            // same form getGroupKeyPath builds from the key table.
                            groupKeyPaths.put(groupKeyInfo.getRoomId(), path);
                        }
                        
                        // 更新群key信息
                        controller.getDbManager().getUserDaoSession().groupKeyInfoDao.insertOrReplaceInTx(groupKeyInfos);
                        
                        // 更新群成员
                        getGroupMemberInfoDao().insertOrReplaceInTx(modGroupMembers);
                        
                        // 清除已删除的群成员
                        QueryBuilder qb = QueryBuilder.internalCreate(controller.getDbManager().getUserDaoSession().groupMemberInfoDao);
                        WhereCondition pf = GroupMemberInfoDao.Properties.ModType
                                .eq(2);
                        // This delete has no room condition, so it clears ModType 2 rows from
                        // every room, including rows inserted just above.
                        qb.where(pf).buildDelete().executeDeleteWithoutDetachingEntities();
                        // Syncing again rechecks every group against the keys just saved. The loop
                        // stops when every room's key matches MemberMaxSeq or the server returns
                        // no items.
                        syncGroupMembers();
                    }
                } else {
                    // A failed reply stores the failure flag, so a later saveModGroupInfos syncs
                    // again.
                    SystemConfig lc = SystemConfig.getInstance();
                    lc.putBoolean("key_groupmember_update_failed", true);
                    lc.commit();
                }
                return null;
            }
        }, new TaskCallback2() {
            @Override
            public boolean isSuccess(Task t) {
                return response.nRetCode == 0;
            }
            
            @Override
            public void onResult(Object result
                    , CallbackTarget t) throws Exception {
                GroupListener l = (GroupListener) t;
                l.onGroupMembersSynced();
            }
        });
    }
    
    /**
     * 创建群组
     */
    public final void notifyGroupCreated(final CreateGroupResponse response) {
        submitTask(new TaskCallback() {
            @Override
            public void execute(CallbackTarget t) throws Exception {
                GroupListener l = (GroupListener) t;
                // On success the contact list is refreshed again, and listeners get the group user
                // name built from ChatRoomId. Otherwise they get the whole response.
                if (response.nRetCode == 0) {
                    // 更新联系人列表
                    CoreManager2.getInstance().updateContactList();
                    l.onGroupCreated(ChatUpdateModule.toGroupId(response.ChatRoomId));
                } else {
                    l.onGroupCreateFailed(response);
                }
            }
        });
    }
    
    /**
     * 获取群通知消息
     *
     * @param userName 群userName
     */
    public final ArrayList<ChatMsg> getGroupNoticeMsgs(String userName) {
        // Queries the per-chat message table named from the group user name and keeps MsgType
        // 3 and 4.
        QueryBuilder qb = QueryBuilder.internalCreate(getChatMsgDao(userName));
        WhereCondition pf = ChatMsgDao.Properties.MsgType.in(3, 4);
        // Rows with ShowStatus 3 are left out, and the rest are ordered oldest first by TimeStamp.
        WhereCondition pfCreateType = ChatMsgDao.Properties.ShowStatus.notEq(3);
        qb.where(pf, pfCreateType);
        qb.orderAsc(ChatMsgDao.Properties.TimeStamp);
        List<ChatMsg> messages = qb.build().list();
        return (ArrayList<ChatMsg>) messages;
    }
    
    /**
     * 清除群草稿
     */
    public static void clearGroupDraft(GroupInfo group) {
        // A null group is ignored. Only the msg_draft rows of this group are deleted; the
        // selected-members setting written by saveGroupSelectedMembers stays.
        if (group != null) {
            QueryBuilder qb = QueryBuilder
                    .internalCreate(CoreManager2.getInstance().getDbManager().getUserDaoSession().groupSettingDao);
            WhereCondition pfKey = GroupSettingDao.Properties.ItemKey
                    .eq("msg_draft");
            WhereCondition pfUserName = GroupSettingDao.Properties.GroupUserName
                    .eq(group.getGroupUserName());
            qb.where(pfKey, pfUserName).buildDelete().executeDeleteWithoutDetachingEntities();
            // Reset after the delete, so the group's settings list is not left holding the removed
            // draft.
            group.resetGroupSettingList();
        }
    }
    
    /**
     * 缓存草稿及@成员输入记录
     */
    public static void saveGroupSelectedMembers(GroupInfo group, String draft
            , List<GroupMemberInfo> members) {
        // The draft is stored in every case. Selected members are stored as a JSON-style array;
        // for example, two members give
        // [{"userName":"a","nickName":"A"},{"userName":"b","nickName":"B"}].
        GroupSettingUtil.addGroupSetting(group, "msg_draft", draft);
        if (members != null && members.size() > 0) {
            StringBuilder formatString = new StringBuilder();
            formatString.append("[");
            for (int i = 0; i < members.size(); i++) {
                GroupMemberInfo m = members.get(i);
                String nick = m.getNickName();
                // An empty nick name falls back to GroupSettingUtil.getMemberDisplayName.
                if (TextUtils.isEmpty(nick)) {
                    nick = GroupSettingUtil.getMemberDisplayName(m);
                }
                formatString.append("{");
                formatString.append("\"userName\":\"").append(m.getUserName()).append("\",");
                formatString.append("\"nickName\":\"").append(nick).append("\"");
                formatString.append("}");
                // A comma goes between entries only, never after the last one.
                if (i != members.size() - 1) {
                    formatString.append(",");
                }
            }
            formatString.append("]");
            GroupSettingUtil.addGroupSetting(group,
                    "key_setting_msg_sel_members", formatString.toString());
        } else {
            // A null or empty member list stores an empty string, which overwrites any earlier
            // selection.
            GroupSettingUtil.addGroupSetting(group,
                    "key_setting_msg_sel_members", "");
        }
    }
    
    /**
     * 根据群成员userName查询群成员信息
     *
     * @param roomID     群组ID
     * @param userName   群人员ID
     */
    public final GroupMemberInfo findGroupMemberByUserName(long roomID,
            String userName, boolean isCheckExist) {
        GroupMemberInfo m = null;
        // An empty or null user name returns null without a query. Otherwise the row is matched by
        // user name and room, whatever its ModType.
        if (!TextUtils.isEmpty(userName)) {
            QueryBuilder qb = QueryBuilder.internalCreate(controller.getDbManager().getUserDaoSession().groupMemberInfoDao);
            WhereCondition pfUserName = GroupMemberInfoDao.Properties.UserName.eq(userName);
            WhereCondition pfRoomId = GroupMemberInfoDao.Properties.RoomId.eq(roomID);
            qb.where(pfUserName, pfRoomId);
            m = (GroupMemberInfo) qb.build().unique();
        }
        return m;
    }
    
    /**
     * 修改群主题
     */
    public static void modifyGroupTopic(final String groupUserName, String newTopic) {
        JavaCallC.ModifyGroupTopic(groupUserName, newTopic);
    }
    
    /**
     * 修改群主题返回
     *
     */
    public final void N2A_ModGroupTopic(final int resultCode, final String groupUserName,
            final String topic, final String latestEditTime) {
        // Nothing is stored locally; the result is only passed on to listeners.
        submitTask(new TaskCallback() {
            @Override
            public void execute(CallbackTarget t) throws Exception {
                ((GroupListener) t)
                        .onGroupTopicModified(resultCode, groupUserName, topic, latestEditTime);
            }
        });
    }
    
    public final void saveGroupInfo(GroupInfo gi) {
        controller.getDbManager().getUserDaoSession().groupInfoDao.insertOrReplace(gi);
        // Marks the cache dirty, so the saved group appears on the next getter call.
        groupListDirty = true;
    }
    
    /**
     * 清空群聊天数据
     */
    public final void clearGroupChatData(String groupUserName) {
        // Collects files of messages with MsgType 2 to 6 while their rows still exist.
        // Deleting the rows first would leave nothing to say which files to remove. The order is
        // files, table entry, all rows, recent chat.
        ArrayList<ChatMsg> messageList = new ArrayList<ChatMsg>();
        QueryBuilder qb = QueryBuilder.internalCreate(getChatMsgDao(groupUserName));
        WhereCondition pf = ChatMsgDao.Properties.MsgType.in(2, 3, 4, 5, 6);
        WhereCondition pfCreateType = ChatMsgDao.Properties.ShowStatus.notEq(3);
        qb.where(pf, pfCreateType);
        qb.orderAsc(ChatMsgDao.Properties.TimeStamp);
        List<ChatMsg> messages = qb.build().list();
        // With no matches, messageList stays an empty list, so the report and file-delete calls
        // get an empty list rather than null.
        if (messages != null && messages.size() > 0) {
            messageList = (ArrayList<ChatMsg>) messages;
        }
        controller.getChatModule().reportMsgStrings(messageList);
        controller.getChatModule().deleteMsgFiles(messageList);
        
        QueryBuilder qb1 = QueryBuilder.internalCreate(controller.getDbManager().getUserDaoSession().chatMsgTablesDao);
        // The table entry is found by the same name getChatMsgDao uses for this chat.
        qb1.where(ChatMsgTablesDao.Properties.TableNname.in(ChatFileNameBuilder.buildName(groupUserName))).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        
        QueryBuilder qb2 = QueryBuilder.internalCreate(getChatMsgDao(groupUserName));
        // This delete has no condition: every row of the chat's table goes, including message
        // types not collected above.
        qb2.buildDelete().executeDeleteWithoutDetachingEntities();
        
        // 删除群消息记录后需要删除最近联系人中对应的记录
        controller.getRecentChatModule().deleteRecentMsg(groupUserName);
    }
    
    /**
     * 退出群聊
     */
    public static void quitGroup(String groupUserName, String extra) {
        JavaCallC.QuitGroup(groupUserName, extra);
    }
    
    /**
     * 刪除组人员
     *
     */
    public final void deleteGroupMembers(Long roomID, String[] userNames) {
        // Removes the listed user names from one room in a single delete. Names that are not
        // stored are simply not matched.
        WhereCondition pfRoomId = GroupMemberInfoDao.Properties.RoomId.eq(roomID);
        WhereCondition pfUserName = GroupMemberInfoDao.Properties.UserName.in(
                Arrays.asList(userNames).toArray());
        QueryBuilder.internalCreate(getGroupMemberInfoDao())
                .where(pfRoomId, pfUserName).buildDelete().executeDeleteWithoutDetachingEntities();
    }
    
    /**
     * 退出群返回
     *
     */
    public final void N2A_QuitGroup(final int resultCode, final String message,
            final String userName, final String extra){
        runTask(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Local data changes only when resultCode is 0: the recent chat entry is removed
                // and then the group row. The listener call passes resultCode and message on
                // unchanged.
                if (resultCode == 0) {
                    // 更新最近联系人列表
                    CoreManager2.getInstance().getRecentChatModule().deleteRecentMsg(userName);
                    // 删除群
                    deleteGroupInfo(userName);
                }
                return null;
            }
        }, new TaskCallback2() {
            @Override
            public void onResult(Object result, CallbackTarget t) throws Exception {
                ((GroupListener) t)
                        .onGroupQuit(resultCode, message, userName);
            }
        });
    }
    
    /**
     * 从群聊踢人
     */
    public static void removeGroupMembers(String groupUserName, String[] userNames) {
        JavaCallC.DelGroupMember(groupUserName, userNames);
    }
    
    /**
     * 从群聊踢人返回
     */
    public final void N2A_DelGroupMember(final int resultCode, final String message,
            final String groupUserName, final String[] userNames){
        runTask(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (resultCode == 0) {
                    // The group is looked up by user name through the cache. If it is not cached,
                    // no member rows are deleted.
                    GroupInfo group = getGroupByUserName(groupUserName);
                    if (group != null) {
                        deleteGroupMembers(group.getGroupId(), userNames);
                    }
                }
                return null;
            }
        }, new TaskCallback2() {
            @Override
            public void onResult(Object result, CallbackTarget t) throws Exception {
                ((GroupListener) t)
                        .onGroupMembersDeleted(resultCode, message, groupUserName);
            }
        });
    }
    
    /**
     * 添加群成员
     *
     * @param roomName 群userName
     */
    public static void addGroupMembers(String roomName, String[] userNames) {
        JavaCallC.AddGroupMember(roomName, userNames);
    }
    
    /**
     * 添加群成员返回
     *
     * @param response
     */
    public final void N2A_AddGroupMember(final AddChatRoomMemberResponse response) {
        runTask(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Members are stored with ModType 1, so getGroupMembers lists them before the next
                // member sync.
                if (response.nRetCode == 0) {
                    GroupInfo tMGroup = getGroupByUserName(response.strRoomID);
                    // 缓存到数据
                    if (tMGroup != null && response.memberList != null
                            && response.memberList.size() > 0) {
                        List<GroupMemberInfo> memberInfos = new ArrayList<GroupMemberInfo>();
                        for (ChatRoomMember user : response.memberList) {
                            GroupMemberInfo m = new GroupMemberInfo();
                            m.setRoomId(tMGroup.getGroupId());
                            m.setBirthDay(user.iBirthDay);
                            m.setBirthMonth(user.iBirthMonth);
                            m.setBirthYear(user.iBirthYear);
                            m.setModType(1);
                            m.setNickName(user.strNickName);
                            m.setPcCity(user.strCity);
                            m.setPcSmallImgUrl(user.tSmallHeadImgUrl);
                            m.setPyInitial(user.strPYInitial);
                            m.setQuanPin(user.strQuanPin);
                            m.setSex(user.iSex);
                            m.setUserName(user.strMemberName);
                            memberInfos.add(m);
                        }
                        // 更新群成员数据
                        getGroupMemberInfoDao().insertOrReplaceInTx(memberInfos);
                    }
                }
                return null;
            }
        }, new TaskCallback2() {
            @Override
            public void onResult(Object result, CallbackTarget t) throws Exception {
                ((GroupListener) t)
                        .onGroupMembersAdded(response);
            }
        });
    }
    
    /**
     * 群信息更新/群成员更新
     */
    public final void notifyGroupUpdate(final int code, final String topic) {
        // Passes code and topic to listeners without storing anything.
        submitTask(new TaskCallback() {
            @Override
            public void execute(CallbackTarget t) throws Exception {
                ((GroupListener) t).onGroupUpdated(code, topic);
            }
        });
    }
    
    /**************************** 二维码请求相关功能 *************************************/
    /**
     * 扫描群二维码加入群聊天室
     */
    public final int enterGroupByQrcode(final long chatRoomId, final String inviteUserName,
            final long createQrcodeTime) {
        EnterGroupByQrcodeRequest request = new EnterGroupByQrcodeRequest();
        try {
            request.ChatRoomId = chatRoomId;
            request.InviteUserName = inviteUserName;
            request.CreateQrcodeTime = createQrcodeTime;
        } catch (Exception e) {
        }
        // Returns whatever sendRequest returns. Of the reply, only MaxMemberCount is passed to
        // listeners, along with the code and message.
        return ApiClient.getInstance().sendRequest(ProtocolCommand.enterGroupByQrcodeCommand, request, new ApiCallback() {
            @Override
            public void onResponse(final int retCode, final String retErrMsg
                    , int actionRet, JniResponse response) {
                final EnterGroupByQrcodeResponse eResponse = (EnterGroupByQrcodeResponse)
                        response;
                // Replies whose actionRet differs from this request's value are not passed on.
                if (actionRet == 10600095) {
                    submitTask(new TaskCallback() {
                        @Override
                        public void execute(CallbackTarget t) throws Exception {
                            GroupListener l = (GroupListener) t;
                            l.onEnterGroupByQrcode(retCode, retErrMsg, eResponse.MaxMemberCount);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * 操作成功刷新View
     */
    public final void refreshView() {
        submitTask(new TaskCallback() {
            @Override
            public void execute(CallbackTarget t) throws Exception {
                GroupListener l = (GroupListener) t;
                l.onRefresh();
            }
        });
    }
    
    /**
     * 根据定位搜索周围群聊天室
     */
    public final int searchGroupByNumber(final float longitude, final float latitude
            , final int number) {
        SearchGroupByNumRequest request = new SearchGroupByNumRequest();
        try {
            request.Number = number;
            request.Longitude = longitude;
            request.Latitude = latitude;
        } catch (Exception e) {
        }
        return ApiClient.getInstance().sendRequest(ProtocolCommand.searchGroupByNumCommand, request, new ApiCallback() {
            @Override
            public void onResponse(final int retCode, final String retErrMsg
                    , int actionRet, JniResponse response) {
                final SearchGroupByNumResponse sResponse = (SearchGroupByNumResponse)
                        response;
                // Only a reply carrying this request's actionRet reaches listeners, together with
                // the full response.
                if (actionRet == 10600113) {
                    submitTask(new TaskCallback() {
                        @Override
                        public void execute(CallbackTarget t) throws Exception {
                            GroupListener l = (GroupListener) t;
                            l.onSearchGroupByNumber(retCode, retErrMsg, sResponse);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * 退出临时群
     */
    public final int quitTempGroup(final long chatRoomId) {
        QuitTempGroupRequest request = new QuitTempGroupRequest();
        try {
            request.ChatRoomId = chatRoomId;
        } catch (Exception e) {
        }
        return ApiClient.getInstance().sendRequest(ProtocolCommand.quitTempGroupCommand, request, new ApiCallback() {
            @Override
            public void onResponse(final int retCode, final String retErrMsg
                    , int actionRet, JniResponse response) {
                if (actionRet
                        == 10600115) {
                    submitTask(new TaskCallback() {
                        @Override
                        public void execute(CallbackTarget t) throws Exception {
                        }
                    });
                }
            }
        });
    }
    
    public final void notifyTempGroupMember(int actionRet, final TempGroupMember tempMember) {
        // The temporary member goes straight to listeners without being stored; actionRet is not
        // passed on.
        submitTask(new TaskCallback() {
            @Override
            public void execute(CallbackTarget t) throws Exception {
                ((GroupListener) t).onTempGroupMember(tempMember);
            }
        });
    }
    
    /**
     * 输入群号加入群聊天室
     */
    public final int enterGroupByNumber(final int number, final long chatRoomId) {
        EnterGroupByNumRequest request = new EnterGroupByNumRequest();
        try {
            request.Number = number;
            request.ChatRoomId = chatRoomId;
        } catch (Exception e) {
        }
        return ApiClient.getInstance().sendRequest(ProtocolCommand.enterGroupByNumCommand, request, new ApiCallback() {
            @Override
            public void onResponse(final int retCode, final String retErrMsg
                    , int actionRet, JniResponse response) {
                final EnterGroupByNumResponse eResponse = (EnterGroupByNumResponse)
                        response;
                if (actionRet == 10600112) {
                    submitTask(new TaskCallback() {
                        @Override
                        public void execute(CallbackTarget t) throws Exception {
                            GroupListener l = (GroupListener) t;
                            // The second argument is MaxMemberCount turned into a string;
                            // retErrMsg is not passed on.
                            l.onEnterGroupByNumber(retCode, String.valueOf(eResponse.MaxMemberCount));
                        }
                    });
                }
            }
        });
    }
    /**************************** 二维码请求 end *************************************/
    
    /**
     * 获取群key路径
     *
     * @param roomId    群ID
     * @return 群key路径
     */
    public final String getGroupKeyPath(Long roomId) {
        // Checks the cache first. On a miss it builds the path from the key row matched by room id
        // alone and caches it; for example, room 42 with no key row gives "<group key dir>/42_0".
        String path = groupKeyPaths.get(roomId);
        if (TextUtils.isEmpty(path)) {
            QueryBuilder qb = QueryBuilder.internalCreate(
                    controller.getDbManager().getUserDaoSession().groupKeyInfoDao);
            WhereCondition pf = GroupKeyInfoDao.Properties.RoomId.eq(roomId);
            GroupKeyInfo groupKey = (GroupKeyInfo) qb.where(pf).build().unique();
            if (groupKey == null) {
                path = FileUtils.getGroupKeyDir()
                        + "/" + roomId + "_" + 0;
            } else {
                path = FileUtils.getGroupKeyDir()
                        + "/" + roomId + "_" + groupKey.getCurMemberKey();
            }
            // Once cached, a path is not rebuilt here. A later key shows up only when
            // N2A_SyncGroupMember overwrites the entry.
            groupKeyPaths.put(roomId, path);
        }
        return path;
    }
    
    /**
     * 如果过没有自己创建的群，则自动创建1个群
     */
    public final void createGroupIfNoneOwned() {
        // The config flag is per user, keyed by the user name plus a fixed suffix. When it is true
        // the method returns at once.
        String k = CoreManager2.getInstance().getCurrentUser().getUserName() + "key_is_create_group";
        boolean b = SystemConfig.getInstance().getBoolean(k, false);
        if (b) {
            return;
        }
        List<GroupInfo> groups = controller.getGroupModule().getGroupList();
        int groupsize = groups.size();
        // flag stays true when there are no groups, when the current user name is empty, or when
        // no group's owner equals that name; only then is addGroupRecentMsgIfNeeded called.
        boolean flag = true;
        if (groupsize > 0) {
            String userName = controller.getCurrentUser()
                    .getUserName();
            if (!TextUtils.isEmpty(userName)) {
                for (int i = 0; i < groupsize; i++) {
                    GroupInfo group = groups.get(i);
                    if (group != null && userName.equals(group.getPcChatRoomOwner())) {
                        flag = false;
                        break;
                    }
                }
            }
        }
        if (flag) {
            controller.getGroupContactManager().addGroupRecentMsgIfNeeded();
        }
    }
    
    /**
     * 群二维码邀请接口 获取群组信息 [GetGroupProfile]
     *
     * @param chatRoomId       ChatRoomId
     * @param createQrcodeTime 生成邀请码的时间
     * @param requestCallback  请求返回
     */
    public final void getGroupProfile(long chatRoomId, int searchType, long createQrcodeTime,
            MobileInviteCallback<GetGroupProfileResponse> requestCallback) {
        GetGroupProfileRequest request = new GetGroupProfileRequest();
        request.ChatRoomId = chatRoomId;
        request.SearchType = 1;
        request.CreateQrcodeTime = createQrcodeTime;
        
        // The caller's callback is wrapped in a ResourceHandle, and the reply gets it back through
        // release(). A null handle or a null released callback drops the result.
        final ResourceHandle resourceHandle = createCallback(requestCallback);
        ApiClient.getInstance().sendRequest(ProtocolCommand.getGroupProfileCommand, request, new ApiCallback() {
            
            @Override
            public void onResponse(final int retCode, final String retErrMsg, int actionRet, JniResponse response) {
                final GetGroupProfileResponse jniResponse = (GetGroupProfileResponse) response;
                // 获取群组信息 [GetGroupProfile]
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        if (resourceHandle != null) {
                            MobileInviteCallback<GetGroupProfileResponse> callback = (MobileInviteCallback<GetGroupProfileResponse>) resourceHandle.release();
                            if (callback != null) {
                                callback.onResponse(retCode, jniResponse);
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

}
