/*
 * Keeps the current user's groups in an in-memory map keyed by group id, backed by database tables
 * for groups, members, member sync keys and group settings. Readers go through ensureGroupsLoaded,
 * which rebuilds the map when it is empty or after a write has set needRefresh. updateGroupInfos
 * stores group changes from the server, then syncGroupMembers asks the native layer for members of
 * every group whose stored key differs from the server sequence. SyncGroupMemberCallable stores
 * sync responses and calls syncGroupMembers again. Requests go out through ApiManager or direct
 * native calls, and results reach ContactListener instances through tasks passed to runTask.
 */
package com.syvitia.im.core.module.contact;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.ModGroupInfo;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.model.request.EnterGroupByNumRequest;
import com.syvitia.im.core.api.model.request.EnterGroupByQrcodeRequest;
import com.syvitia.im.core.api.model.request.QuitTempGroupRequest;
import com.syvitia.im.core.api.model.request.SearchGroupByNumRequest;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.GroupInfoDao;
import com.syvitia.im.core.dao.GroupKeyInfoDao;
import com.syvitia.im.core.dao.GroupMemberInfoDao;
import com.syvitia.im.core.dao.GroupSettingDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupKeyInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.ChatRecentModule;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener;
import com.syvitia.im.core.task.EntityBatchTask;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.HashUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 群联系人
 */
public class GroupContactManager extends CachedModule<ContactListener> {
    /**
     * Keeps groups in the order the database query returned them, and getGroupList preserves that
     * order. Within this class, every read and reload locks on this map itself.
     */
    public LinkedHashMap<Long, GroupInfo> groupInfoCache = new LinkedHashMap<>();
    /**
     * Writes to group rows set this flag so the next ensureGroupsLoaded rebuilds the map; it is
     * cleared after that check.
     */
    public boolean needRefresh = false;
    /**
     * SyncGroupMemberCallable fills this with one path per room, built from the images cache
     * directory, the room id and the current member key.
     */
    public HashMap<Long, String> memberCachePaths = new HashMap<>();

    /**
     * Reloads the cache when it holds no groups or needRefresh is set, then clears the flag.
     * Example: after saveGroupInfo sets needRefresh, the next getGroupInfo call rebuilds the whole
     * map from the database before its lookup. With no group rows at all, the map stays empty, so
     * every call reloads.
     */
    public final void ensureGroupsLoaded() {
        if (groupInfoCache == null) {
            groupInfoCache = new LinkedHashMap<>();
        }
        boolean cacheEmpty;
        synchronized (groupInfoCache) {
            cacheEmpty = groupInfoCache.size() == 0;
        }
        if (cacheEmpty || needRefresh) {
            reloadGroupCache();
        }
        needRefresh = false;
    }

    /**
     * Rebuilds the map while holding its lock, so the lookups in this class never see a
     * half-filled cache. It clears the map, loads every group row, resets each group's settings
     * list and indexes it by group id. A later row with the same id replaces an earlier one.
     */
    private void reloadGroupCache() {
        synchronized (groupInfoCache) {
            groupInfoCache.clear();

            QueryBuilder proxy = QueryBuilder.internalCreate(getGroupInfoDao());
            List<GroupInfo> all = proxy.build().list();
            if (all != null) {
                for (GroupInfo groupInfo : all) {
                    groupInfo.resetGroupSettingList();
                    groupInfoCache.put(groupInfo.getGroupId(), groupInfo);
                }
            }
        }
    }

    /**
     * DAO for the group table from the current user's session; DeleteGroupCallable uses it as
     * well.
     */
    final GroupInfoDao getGroupInfoDao() {
        return core.getDbManager().getUserDaoSession().groupInfoDao;
    }

    /**
     * Looks up the message DAO by the key that ChatMsgUtils derives from the given name, not by
     * the raw name.
     */
    public final ChatMsgDao getChatMsgDao(String chatMsgKey) {
        return core.getDbManager().getChatMsgDao(ChatMsgUtils.getChatMsgKey(chatMsgKey));
    }


    /**
     * Package-private so the add, delete and sync callables in this package can write member rows.
     */
    final GroupMemberInfoDao getGroupMemberInfoDao(){
        return core.getDbManager().getUserDaoSession().groupMemberInfoDao;
    }

    /**
     * 读取所有群
     */
    public final List<GroupInfo> getGroupList() {
        // Returns a copy made under the lock, so callers can iterate or change the list without
        // touching the cache; the group objects inside are the cached ones.
        ensureGroupsLoaded();
        synchronized (groupInfoCache) {
            return new ArrayList<>(groupInfoCache.values());
        }
    }

    /**
     * 根据groupId获取群对象
     */
    public final GroupInfo getGroupInfo(long groupId) {
        ensureGroupsLoaded();
        synchronized (groupInfoCache) {
            return groupInfoCache.get(groupId);
        }
    }

    /**
     * 根据groupUserName获取群对象
     */
    public final GroupInfo getGroupInfoByUserName(String groupUserName) {
        // Only the text before the first '@' is passed to HashUtils.toLong; for "abc@group" only
        // "abc" is converted, and a name without '@' is converted whole. A null name throws.
        String[] split = groupUserName.split("@");
        return getGroupInfo(HashUtils.toLong(split[0]));
    }

    /**
     * 群人员排序
     */
    public static List<GroupMemberInfo> sortGroupMembers(List<GroupMemberInfo> groupMembers) {
        // Sets each member's sort key from the nickname, using the Russian ordering when the
        // language code is "ru" and the default letter ordering otherwise. It then sorts the same
        // list in place with NameComparator and returns that list.
        String localCode = ConfigManager.getInstance().getLanguageCode();
        for (GroupMemberInfo memberInfo : groupMembers) {
            if (localCode.equals("ru")) {
                memberInfo.firstLetterInt = ContactSortUtils.textToOrderRu(memberInfo.getNickName());
            } else {
                memberInfo.firstLetterInt = ContactSortUtils.letterToOrder(memberInfo.getNickName());
            }
        }
        Collections.sort(groupMembers, new GroupMemberInfo.NameComparator());

        return groupMembers;
    }

    /**
     * 读取指定群下所有人员
     */
    public final List<GroupMemberInfo> getGroupMembersByRoomId(Long roomId) {
        // Only rows with ModType 1 count as current members; rows with any other mod type, such as
        // 2, are left out.
        WhereCondition infoProperty = GroupMemberInfoDao.Properties.RoomId.eq(roomId);
        WhereCondition infoProperty1 = GroupMemberInfoDao.Properties.ModType.eq(1);
        QueryBuilder queryBuilderProxy = QueryBuilder.internalCreate(getGroupMemberInfoDao());
        queryBuilderProxy.where(infoProperty, new WhereCondition[]{infoProperty1});
        // Returns an empty list when the group has no stored members. The result is in query
        // order; sortGroupMembers does the sorting.
        List<GroupMemberInfo> topList = queryBuilderProxy.build().list();
        return topList;
    }

    /**
     * 更新群数据
     */
    public final int updateGroupInfos(final ArrayList<ModGroupInfo> modGroupInfos, int isapplygroup, final int syncType) {
        // Turns each server group record into a group row, saves all the rows in one transaction,
        // marks the cache stale, starts a member sync and notifies listeners. It always returns 0.
        // With no records, it only starts a member sync when an earlier sync was flagged as
        // failed.
        if (modGroupInfos!=null && !modGroupInfos.isEmpty()) {
            AppLogger.debugLink("modGroupInfo=========1");
            final ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
            for (ModGroupInfo modGroupInfo : modGroupInfos) {
                GroupInfo groupInfo = new GroupInfo();

                // The name is split into the room part and the kind: "123@group" gives the id from
                // HashUtils.toLong("123") and type 1, and any other suffix gives type 0.
                String[] roomIds = modGroupInfo.tUserName.split("@");
                // A name that does not split into exactly two parts leaves the id and type unset,
                // while every other field is still copied.
                if (roomIds != null && roomIds.length == 2) {
                    long roomId = HashUtils.toLong(roomIds[0]);
                    int type = roomIds[1].equals("group") ? 1 : 0;
                    groupInfo.setGroupId(roomId);
                    groupInfo.setGroupType(type);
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

                groupInfoList.add(groupInfo);
            }
            AppLogger.debugLink("modGroupInfo=========2");
            // Rows with the same key are overwritten, so a group that changed on the server
            // replaces its stored row in full.
            getGroupInfoDao().insertOrReplaceInTx(groupInfoList);
            AppLogger.debugLink("modGroupInfo=========3");
            //标志更新群缓存数据
            needRefresh = true;

            //同步群成员数据
            syncGroupMembers();
            AppLogger.debugLink("modGroupInfo=========4");
            // Listeners are told through runTask: onGroupsLoaded always runs, and
            // onGroupListLoaded also receives the converted rows, but only when syncType is 4.
            runTask(new EntityBatchTask() {
                @Override
                public void processEntity(Callback entity) throws Exception {
                    ContactListener listener = ((ContactListener) entity);
                    listener.onGroupsLoaded();
                    if (syncType == 4) {
                        listener.onGroupListLoaded(groupInfoList);
                    }
                }
            });
        } else if (ConfigManager.getInstance().getBoolean("key_groupmember_update_failed", false)) {
            // Retry path: when no group changed but the last member sync was flagged as failed, a
            // new sync is attempted.
            syncGroupMembers();
        }

        return 0;
    }

    //同步群最新数据
    public final void syncGroupMembers() {
        // Builds three parallel lists with one entry per group that needs a member sync: room id,
        // stored member key and stored flag. Groups with no key row are sent with key 0 and flag
        // 0. Groups whose stored key equals the group's memberMaxSeq are skipped.
        List<GroupInfo> groupInfoList = core.getDbManager().getUserDaoSession().groupInfoDao.loadAll();
        List<Long> roomIds = new ArrayList<>();
        List<Long> curMemberKeys = new ArrayList<>();
        List<Long> flags = new ArrayList<>();
        AppLogger.debugLink("syncGroupMember=========1");
        GroupKeyInfoDao groupKeyInfoDao = core.getDbManager().getUserDaoSession().groupKeyInfoDao;
        for (GroupInfo groupInfo : groupInfoList) {
            WhereCondition infoProperty = GroupKeyInfoDao.Properties.RoomId.eq(groupInfo.getGroupId());
            WhereCondition infoProperty1 = GroupKeyInfoDao.Properties.Type.eq(groupInfo.getGroupType());
            QueryBuilder queryBuilderProxy = QueryBuilder.internalCreate(groupKeyInfoDao);
            queryBuilderProxy.where(infoProperty, new WhereCondition[]{infoProperty1});
            GroupKeyInfo groupKeyInfo = (GroupKeyInfo) queryBuilderProxy.build().unique();


            if (groupKeyInfo == null) {//未本地化
                roomIds.add(groupInfo.getGroupId());
                curMemberKeys.add(0L);
                flags.add(0L);
            } else if (groupKeyInfo.getCurMemberKey().equals(groupInfo.getMemberMaxSeq())) {//与服务端最大值一致
                continue;
            } else {
                roomIds.add(groupInfo.getGroupId());
                curMemberKeys.add(groupKeyInfo.getCurMemberKey());
                flags.add(groupKeyInfo.getFlag().longValue());
            }
        }
        AppLogger.debugLink("syncGroupMember=========2");
        // Nothing is sent when every group is up to date, which ends the repeat cycle that
        // SyncGroupMemberCallable drives.
        if (!roomIds.isEmpty()) {
            long[] roomIdArray = new long[roomIds.size()];
            long[] memberKeyArray = new long[roomIds.size()];
            long[] flagArray = new long[roomIds.size()];
            // The native call takes primitive long arrays; index i in all three arrays describes
            // the same room.
            for (int i = 0; i < roomIds.size(); i++) {
                roomIdArray[i] = roomIds.get(i);
                memberKeyArray[i] = curMemberKeys.get(i);
                flagArray[i] = flags.get(i);
            }
            AppLogger.debugLink("syncGroupMember=========3");
            //sync member
            if(core.getLoginModule().isLogined()) {
                // A non-zero result sets the failure flag, so a later updateGroupInfos call with
                // no group records retries the sync.
                int result = JavaCallC.SyncGroupMember(1, roomIdArray, memberKeyArray, flagArray);
                if (result != 0) {
                    ConfigManager configManager = ConfigManager.getInstance();
                    configManager.putBoolean2("key_groupmember_update_failed", true);
                    configManager.commitEdits();
                }
            }
            AppLogger.debugLink("syncGroupMember=========4");
        }
    }

    public final void notifyCreateGroupResult(final CreateGroupResponse response) {
        // Queues a listener task. On success listeners get onGroupNameChanged with the group name
        // built from the new room id; on failure they get onGroupCreateResult with the whole
        // response. Success and failure therefore arrive on different listener methods.
        runTask(new EntityBatchTask() {
            @Override
            public void processEntity(Callback entity) throws Exception {
                ContactListener callback = (ContactListener) entity;
                if (response.nRetCode == 0) {
                    ImCoreProvider.getInstance().getContactModule();
                    String chatRoomName = ChatGroupUtils.toGroupId(response.ChatRoomId);
                    callback.onGroupNameChanged(chatRoomName);
                } else {
                    callback.onGroupCreateResult(response);
                }
            }
        });
    }


    /**
     * 查询消息类型为3或4且显示状态不为3的消息
     * @param groupName
     */
    public final ArrayList<ChatMsg> getChatMsgsByType(String groupName){
        ArrayList<ChatMsg> chatMsgList = new ArrayList<>();

        String curUserName = groupName;
        // Picks the message DAO for this group's name through getChatMsgDao.
        ChatMsgDao dao = getChatMsgDao(curUserName);
        QueryBuilder queryBuilder = QueryBuilder.internalCreate(dao);

        queryBuilder.where(ChatMsgDao.Properties.MsgType.in(3, 4),
                               new WhereCondition[]{ChatMsgDao.Properties.ShowStatus.notEq(3)});


        queryBuilder.orderAsc(ChatMsgDao.Properties.Id);

        chatMsgList = (ArrayList)queryBuilder.build().list();

        return chatMsgList;
    }

    //群草稿
    public static void clearDraft(GroupInfo groupInfo) {
        // Deletes the "msg_draft" setting row matched by both item key and this group's user name.
        // It then calls resetGroupSettingList, as reloadGroupCache does, after the settings table
        // has changed. A null group does nothing.
        if (groupInfo != null) {
            GroupSettingDao groupSettingDao = ImCoreProvider.getInstance().getDbManager().getUserDaoSession().groupSettingDao;
            QueryBuilder queryBuilderProxy = QueryBuilder.internalCreate(groupSettingDao);
            queryBuilderProxy.where(GroupSettingDao.Properties.ItemKey.eq("msg_draft"),
                                      new WhereCondition[]{GroupSettingDao.Properties.GroupUserName.eq(groupInfo.getGroupUserName())});
            queryBuilderProxy.buildDelete().executeDeleteWithoutDetachingEntities();

            groupInfo.resetGroupSettingList();
        }
    }

    /**
     * 保存选择人员
     */
    public static void saveSelectedMembers(GroupInfo groupInfo, String draft, List<GroupMemberInfo> selMembers) {
        // Stores the draft text, then a JSON-style array of the selected members' user names and
        // display names under "key_setting_msg_sel_members". Example: two members give
        // [{"userName":"a","nickName":"A"},{"userName":"b","nickName":"B"}]. A null or empty
        // selection stores an empty string.
        GroupSettingUtil.addGroupSetting(groupInfo, "msg_draft", draft);
        if (selMembers != null && selMembers.size() > 0) {
            StringBuffer sbSelMsg = new StringBuffer();
            sbSelMsg.append("[");
            for (int i = 0; i < selMembers.size(); ++i) {
                GroupMemberInfo member = selMembers.get(i);
                String nickName = member.getNickName();
                // A member with an empty nickname uses GroupSettingUtil's display name instead.
                if (TextUtils.isEmpty(nickName)) {
                    nickName = GroupSettingUtil.getMemberDisplayName(member);
                }
                sbSelMsg.append("{");
                sbSelMsg.append("\"userName\":\"" + member.getUserName() + "\",");
                sbSelMsg.append("\"nickName\":\"" + nickName + "\"");
                sbSelMsg.append("}");
                if (i != selMembers.size() - 1) {
                    sbSelMsg.append(",");
                }
            }
            sbSelMsg.append("]");
            GroupSettingUtil.addGroupSetting(groupInfo, "key_setting_msg_sel_members", sbSelMsg.toString());
        } else {
            GroupSettingUtil.addGroupSetting(groupInfo, "key_setting_msg_sel_members", "");
        }
    }

    /**
     * 读取单个群成员
     */
    public final GroupMemberInfo getGroupMember(long roomId, String userName, boolean isLoadMember){
        // Looks up one member by user name within one room, and unique() gives null when there is
        // none. The ModType filter of getGroupMembersByRoomId is not applied, so a row of any mod
        // type can be returned.
        GroupMemberInfoDao groupMemberInfoDao = getGroupMemberInfoDao();
        QueryBuilder builder = QueryBuilder.internalCreate(groupMemberInfoDao);
        builder.where(GroupMemberInfoDao.Properties.UserName.eq(userName), new WhereCondition[]{GroupMemberInfoDao.Properties.RoomId.eq(roomId)});
        GroupMemberInfo topList = (GroupMemberInfo)builder.build().unique();

        return topList;
    }


    /**
     * 聊天室修改群名
     */
    public static void modifyGroupTopic(String strRoomID, String strNewTopic) {
        // Sends the rename straight to the native layer; the stored group row is left as it is.
        JavaCallC.ModifyGroupTopic(strRoomID, strNewTopic);
    }

    /**
     * 保存群信息
     * @param groupInfo
     */
    public final void saveGroupInfo(final GroupInfo groupInfo) {
        // Writes one group row, replacing any row with the same key. It flags the cache so the
        // next read reloads from the database instead of patching the map.
        GroupInfoDao groupInfoDao = core.getDbManager().getUserDaoSession().groupInfoDao;
        groupInfoDao.insertOrReplace(groupInfo);
        //标志更新群缓存数据
        needRefresh = true;
    }

    //退出群
    public static void quitGroup(String strRoomId, String strUserName){
        // Native call only; local group data is not touched here.
        JavaCallC.QuitGroup(strRoomId,strUserName);
    }

    /**
     * 聊天室删除成员
     */
    public static void delGroupMembers(String strRoomID, String[] strMemList) {
        // Native call only; DelGroupMembersCallable removes the local rows when a reply with code
        // 0 is handled.
        JavaCallC.DelGroupMember(strRoomID, strMemList);
    }

    /**
     * 聊天室添加成员
     */
    public static void addGroupMembers(String strRoomID, String[] strMemList) {
        // Native call only; AddChatRoomMembersCallable stores the returned members on success.
        JavaCallC.AddGroupMember(strRoomID, strMemList);
    }

    //扫码进群
    public final int enterGroupByQrcode(long GroupId) {
        // Sends the join request with an empty inviter name and returns ApiManager's result for
        // the send. The join outcome arrives later through EnterGroupByQrcodeCallback.
        EnterGroupByQrcodeCallback cb = new EnterGroupByQrcodeCallback(this);
        EnterGroupByQrcodeRequest request = new EnterGroupByQrcodeRequest();
        try {
            request.ChatRoomId = GroupId;
            request.InviteUserName = "";
        } catch (Exception e) {
        }
        return ApiManager.getInstance().sendRequest(ProtocolCommand.enterGroupByQrcodeCommand, request, cb);
    }

    //根据随机群号 搜索群
    public final int searchGroupByNum(float fLongitude, float fLatitude, int Number) {
        // Sends the number with the caller's coordinates; results reach listeners as
        // onGroupSearchResult through SearchGroupByNumCallback.
        SearchGroupByNumCallback cb = new SearchGroupByNumCallback(this);
        SearchGroupByNumRequest request = new SearchGroupByNumRequest();
        try {
            request.Number = Number;
            request.Longitude = fLongitude;
            request.Latitude = fLatitude;
        } catch (Exception e) {
        }
        return ApiManager.getInstance().sendRequest(ProtocolCommand.searchGroupByNumCommand, request, cb);
    }

    //根据群号和群id 进群
    public final int enterGroupByNum(int Number, long chatRoomId) {
        // Joins using both the number and the room id; EnterGroupByNumCallback reports the outcome
        // through onGroupHandled.
        EnterGroupByNumCallback cb = new EnterGroupByNumCallback(this);
        EnterGroupByNumRequest request = new EnterGroupByNumRequest();
        try {
            request.Number = Number;
            request.ChatRoomId = chatRoomId;
        } catch (Exception e) {
        }
        return ApiManager.getInstance().sendRequest(ProtocolCommand.enterGroupByNumCommand, request, cb);
    }

    //退出临时群
    public final int quitTempGroup(long ChatRoomId) {
        // Its callback queues a QuitTempGroupTask; this method changes no local group rows.
        QuitTempGroupCallback cb = new QuitTempGroupCallback(this);
        QuitTempGroupRequest request = new QuitTempGroupRequest();
        try {
            request.ChatRoomId = ChatRoomId;
        } catch (Exception e) {
        }
        return ApiManager.getInstance().sendRequest(ProtocolCommand.quitTempGroupCommand, request, cb);
    }

    /**
     * Adds one recent-conversation entry of chat type 5 only when three things hold: the per-user
     * flag is unset, the user owns none of the cached groups, and no entry of that type exists
     * yet.
     */
    public final void addGroupRecentMsgIfNeeded() {
        final ConfigManager configManager = ConfigManager.getInstance();
        // The key is prefixed with the current user name, so each account keeps its own flag.
        final String key = ImCoreProvider.getInstance().getCurrentUser().getUserName() + "key_is_create_group";
        if (!configManager.getBoolean(key, false)) {
            List <GroupInfo> groupList = core.getGroupContactManager().getGroupList();
            final int size = groupList.size();
            // 当前用户不是任何群的群主时才添加
            boolean add = true;
            // With no groups, or an empty current user name, the owner check is skipped and the
            // entry is added.
            if (size > 0) {
                String curUserName = core.getCurrentUser().getUserName();
                if (!TextUtils.isEmpty(curUserName)) {
                    for (int i = 0; i < size; i++) {
                        final GroupInfo groupInfo = groupList.get(i);
                        if (groupInfo != null && curUserName.equals(groupInfo.getPcChatRoomOwner())) {
                            add = false;
                            break;
                        }
                    }
                }
            }
            if (add) {
                ChatRecentModule chatRecentModule = core.getChatRecentModule();
                if (chatRecentModule.getRecentMsgByChatType(5) == null) {
                    RecentMsg recentMsg = new RecentMsg();
                    recentMsg.setContent("");
                    recentMsg.setChatType(5);
                    chatRecentModule.getRecentMsgDao().insertOrReplace(recentMsg);
                }
            }
        }
    }
}
