/*
 * Keeps an in-memory map of visible friends, keyed by user name and filled from the friend table
 * in contact-list order, and routes contact changes between the native layer and
 * FriendActionListener callbacks. Reads go through ensureCacheLoaded, which rebuilds the map under
 * syncLock when it is empty or needReload is set. Writers such as reloadFriendCache,
 * saveFriendsAsync and onFriendsSynced set that flag before queuing their listener task. Requests
 * leave through JavaCallC or ApiManager, and the native answers come back through the on* methods,
 * each wrapping its data in an EntityBatchTask passed to runTask. Static helpers save per-friend
 * chat settings and look up phone-book names.
 */
package com.syvitia.im.core.module.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.android.im.msg.SearchContactResponse;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.FriendOpt;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.request.FaceToFaceFriendRequest;
import com.syvitia.im.core.api.model.request.UpdateFriendRequest;
import com.syvitia.im.core.api.model.response.FaceToFaceFriendResponse;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.FriendDao;
import com.syvitia.im.core.dao.PossibleFriendDao;
import com.syvitia.im.core.dao.UserInfoDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.task.EntityBatchTask;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ContactModule extends CachedModule<FriendActionListener> {

    /**
     * Held only while the cache is rebuilt, so two threads that both find the cache empty load the
     * table once.
     */
    public final Object syncLock = new Object();
    /**
     * Replaced by a whole new map on reload rather than cleared; volatile so a thread reading it
     * after the swap sees the new map.
     */
    private volatile LinkedHashMap<String, Friend> friendCache = new LinkedHashMap<>();
    /**
     * Set by code that changed friend rows, here and in ProfileResultCallback, and cleared by
     * ensureCacheLoaded; setting it does not reload anything, the next cache read does.
     */
    public boolean needReload = false;

    public final FriendDao getFriendDao() {
        return core.getUserDb().getUserDaoSession().friendDao;
    }

    public final UserInfoDao getUserInfoDao() {
        return core.getUserDb().getUserDaoSession().userInfoDao;
    }

    /**
     * Keeps rows whose bit_val has bit 1 set and bit 4 clear: 3 passes (3&1=1, 3&4=0), 5 fails
     * (5&4=4), 2 fails (2&1=0). The cache load and loadFriendFromDb both apply it, so rows failing
     * it never reach getCachedFriend.
     */
    private static final WhereCondition.StringCondition buildVisibleFriendCondition() {
        StringBuilder sql = new StringBuilder(" ");
        sql.append(FriendDao.Properties.BitVal.columnName).append(" & ").append(1L).append(" != 0 ");
        sql.append(" and ").append(FriendDao.Properties.BitVal.columnName).append(" & ").append(4L).append(" = 0 ");
        return new WhereCondition.StringCondition(sql.toString());
    }

    /**
     * Matches rows with bit 4 set, which are exactly the rows the visible condition drops,
     * whatever bit 1 holds.
     */
    public static final WhereCondition.StringCondition buildFlag4Condition() {
        StringBuilder sql = new StringBuilder(" ");
        sql.append(FriendDao.Properties.BitVal.columnName).append(" & ").append(4L).append(" != 0 ");
        return new WhereCondition.StringCondition(sql.toString());
    }

    /**
     * Bit 128 is also the bit that loadFriendMap sorts to the top of the list.
     */
    public static final WhereCondition.StringCondition buildFlag128Condition() {
        StringBuilder sql = new StringBuilder(" ");
        sql.append(FriendDao.Properties.BitVal.columnName).append(" & ").append(128L).append(" != 0 ");
        return new WhereCondition.StringCondition(sql.toString());
    }

    public static final WhereCondition.StringCondition buildFlag8Condition() {
        StringBuilder sql = new StringBuilder(" ");
        sql.append(FriendDao.Properties.BitVal.columnName).append(" & ").append(8L).append(" != 0 ");
        return new WhereCondition.StringCondition(sql.toString());
    }

    public static final WhereCondition.StringCondition buildFlag32Condition() {
        StringBuilder sql = new StringBuilder(" ");
        sql.append(FriendDao.Properties.BitVal.columnName).append(" & ").append(32L).append(" != 0 ");
        return new WhereCondition.StringCondition(sql.toString());
    }

    /**
     * Goes to the database, not the cache, so it sees rows written since the last reload; returns
     * null when no visible row has this user name.
     */
    public final Friend loadFriendFromDb(String userName) {
        WhereCondition w_username = FriendDao.Properties.UserName.eq(userName);
        return QueryBuilder.internalCreate(getFriendDao()).where(w_username, ContactModule.buildVisibleFriendCondition()).build().unique();
    }

    /**
     * May rebuild the whole cache first; returns null for unknown names and for hidden rows, since
     * those are never loaded.
     */
    public final Friend getCachedFriend(String userName) {
        ensureCacheLoaded();
        return friendCache.get(userName);
    }

    /**
     * The name most callers use for getCachedFriend.
     */
    public final Friend getFriend(String userName) {
        return getCachedFriend(userName);
    }

    /**
     * A new list over the cached values, in load order. Adding or removing items does not touch
     * the cache, but the Friend objects are the cached ones, so setters on them change what other
     * readers see.
     */
    public final ArrayList<Friend> getCachedFriendList() {
        ensureCacheLoaded();
        return new ArrayList<>(friendCache.values());
    }

    /**
     * A database check, so it can disagree with getCachedFriend until the next reload.
     */
    public final boolean hasFriend(String userName) {
        return loadFriendFromDb(userName) != null;
    }

    /**
     * Null or empty names return false without a native call; true only means the request was
     * handed to the native layer.
     */
    public static boolean deleteContact(final String userName) {
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        JavaCallC.DelContact(userName);
        return true;
    }

    /**
     * Marks the local possible-friend row with IFlag 2 before asking the server, so the local
     * change stays even when the request fails. A name with no row skips that step and still sends
     * the request. Returns what sendRequest returns.
     */
    public final int ignorePossibleFriend(final String userName) {
        PossibleFriendDao possibleFriendDao = core.getUserDb().getUserDaoSession().possibleFriendDao;
        PossibleFriend possibleFriend1 = (PossibleFriend) possibleFriendDao.load(userName);
        if (possibleFriend1 != null) {
            possibleFriend1.setIFlag(2);
            possibleFriendDao.insertOrReplace(possibleFriend1);
        }

        UpdateFriendRequest request = new UpdateFriendRequest();
        try {
            request.Count = 1;
            // One entry with op 2, matching Count = 1.
            request.FriendList = new FriendOpt[]{new FriendOpt(userName, 2)};
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback ignores errCode, so listeners hear onFriendBlock after failures as well as
        // successes.
        return ApiManager.getInstance().sendRequest(ProtocolCommand.updateFriendCommand, request, new DetailedResultCallback() {
            @Override
            public final void onDetailedResult(int errCode, String errMsg, int callbackUserData, JniResponse jniResponse) {
                ContactModule.this.runTask(new EntityBatchTask() {
                    @Override
                    public final void processEntity(Callback callback) throws Exception {
                        ((FriendActionListener) callback).onFriendBlock(userName);
                    }
                });
            }
        });
    }

    /**
     * Double-checked: the unlocked size check keeps ordinary reads free of the lock, and the check
     * inside the lock stops a second waiting thread from loading again. With no visible friends
     * the map stays empty, so every read queries the table again.
     */
    private void ensureCacheLoaded() {
        if (friendCache == null) {
            friendCache = new LinkedHashMap<>();
        }

        int size = friendCache.size();
        if (size == 0 || needReload) {
            synchronized (syncLock) {
                if (friendCache.size() == 0 || needReload) {
                    // cleared before the read, so a sync saved while it reads marks the cache stale again
                    needReload = false;
                    LinkedHashMap<String, Friend> map = loadFriendMap();
                    // The new map replaces friendCache whole, so readers never see it half filled.
                    friendCache = map;
                }
            }
        }
    }

    /**
     * Builds the contact-list map. Rows come back sorted, each gets its letter order, header flag
     * and display letters, and LinkedHashMap insertion keeps that order for getCachedFriendList.
     */
    private LinkedHashMap<String, Friend> loadFriendMap() {
        String orderColumn = FriendDao.Properties.OrderByLetterEN.columnName;
        String languageCode = ConfigManager.getInstance().getLanguageCode();
        // Russian uses the RU letter column for both the SQL order and firstLetterInt; any other
        // language code uses EN.
        String letterColumn = languageCode.equals("ru") ? FriendDao.Properties.OrderByLetterRU.columnName : orderColumn;
        String quanPinOrder = " , UPPER(" + FriendDao.Properties.QuanPin.columnName + ") ";
        // Sort order: rows with bit 128 first, then the letter column, then upper-cased QuanPin to
        // break ties.
        ArrayList<Friend> list = (ArrayList<Friend>) QueryBuilder.internalCreate(getFriendDao())
                                                .orderRaw("(case when bit_val & 128 != 0 then 0 else 1 end), " + letterColumn + quanPinOrder)
                                                .where(ContactModule.buildVisibleFriendCondition())
                                                .build().list();
        LinkedHashMap<String, Friend> friendsByUserName = new LinkedHashMap<>();
        if (list != null) {
            // Starting value so the first friend shows its letter, unless its order happens to be
            // -99.
            long lastLetterOrder = -99L;

            for (Friend friend1 : list) {
                if (friend1 == null) {
                    continue;
                }

                friend1.firstLetterInt = friend1.getOrderByLetterEN();
                if (languageCode.equals("ru")) {
                    friend1.firstLetterInt = friend1.getOrderByLetterRU();
                }

                // Special friends get the ★ order instead of their name letter, so they fall under
                // one shared header.
                if (FriendFlags.isSpecialFriend(friend1)) {
                    friend1.isSpecial = true;
                    friend1.firstLetterInt = ContactSortUtils.letterToOrder("★");
                }

                // The header rule depends on the sort: only the first friend in each run of equal
                // orders is flagged. For example, orders ★,★,A,A,B flag the 1st, 3rd and 5th
                // friends.
                if (lastLetterOrder != friend1.firstLetterInt) {
                    friend1.isShowFirstLetter = true;
                    lastLetterOrder = friend1.firstLetterInt;
                }

                friend1.sortLetters = ContactSortUtils.orderToLetters(friend1.firstLetterInt);
                friend1.firstLetter = String.valueOf(friend1.sortLetters.charAt(0)).toUpperCase();
                // Group-link contacts show their type label as nickname; this changes the cached
                // object only, and nothing here writes it back to the table.
                if (ContactNameUtil.isGroupLinkContact(friend1)) {
                    friend1.setNickName(ContactNameUtil.getContactTypeLabel(friend1));
                }

                friend1.resetFriendSettingList();
                // A repeated user name keeps its first position but holds the later row's object,
                // as LinkedHashMap.put does on an existing key.
                friendsByUserName.put(friend1.getUserName(), friend1);
            }
        }

        return friendsByUserName;
    }

    /**
     * Looks for the user among rows with bit 4 set, which the cache never holds.
     */
    public final boolean hasFlaggedFriend(String username) {
        WhereCondition w_username = FriendDao.Properties.UserName.eq(username);
        return QueryBuilder.internalCreate(getFriendDao()).where(ContactModule.buildFlag4Condition(), w_username).build().unique() != null;
    }

    /**
     * Only marks the cache stale and tells listeners through onFriendsLoaded; the map is rebuilt
     * on the next read.
     */
    public final void reloadFriendCache() {
        needReload = true;
        final EntityBatchTask r0 = new EntityBatchTask() {
            @Override
            public final void processEntity(Callback callback) throws Exception {
                ((FriendActionListener) callback).onFriendsLoaded();
            }
        };

        runTask(r0);
    }

    /**
     * Null or empty arrays do nothing. One FriendFlags with the same mask and values is reused and
     * only userName changes, so each name gets the same change and its own native call.
     */
    public final void setContactBit12(String[] usernameList, boolean flag) {
        if (usernameList == null) {
            return;
        }

        if (usernameList.length == 0) {
            return;
        }

        FriendFlags friendFlags = new FriendFlags(null);
        friendFlags.setBit(12L, flag);
        for (int i = 0; i < usernameList.length; i++) {
            friendFlags.userName = usernameList[i];
            applyContactBits(friendFlags);
        }
    }

    /**
     * Same as setContactBit12, with 36 passed to setBit.
     */
    public final void setContactBit36(String[] usernameList, boolean flag) {
        if (usernameList == null) {
            return;
        }

        if (usernameList.length == 0) {
            return;
        }

        FriendFlags friendFlags = new FriendFlags(null);
        friendFlags.setBit(36L, flag);
        for (int i = 0; i < usernameList.length; i++) {
            friendFlags.userName = usernameList[i];
            applyContactBits(friendFlags);
        }
    }

    /**
     * The star and block setters follow the same pattern, building the flags once through
     * setStarFlag or setBlockFlag.
     */
    public final void setContactStarFlag(String[] userNames, boolean isStars) {
        if (userNames == null) {
            return;
        }
        if (userNames.length == 0) {
            return;
        }

        FriendFlags bitUtils = new FriendFlags(null).setStarFlag(isStars);
        for (int i = 0; i < userNames.length; i++) {
            bitUtils.userName = userNames[i];
            applyContactBits(bitUtils);
        }
    }

    public final void setContactBlockFlag(String[] userNames, boolean isBlock) {
        if (userNames == null) {
            return;
        }
        if (userNames.length == 0) {
            return;
        }

        FriendFlags bitUtils = new FriendFlags(null).setBlockFlag(isBlock);
        for (String username: userNames) {
            bitUtils.userName = username;
            applyContactBits(bitUtils);
        }
    }

    /**
     * The native call carries the contact's current remark, taken from the cache; a name that is
     * not cached, unknown or hidden, sends an empty remark. A null argument does nothing.
     */
    public final void applyContactBits(FriendFlags friendFlags) {
        if (friendFlags != null) {
            String remark = "";
            Friend friend = getCachedFriend(friendFlags.userName);
            if (friend != null) {
                remark = friend.getRemark();
            }
            JavaCallC.SetContactBitVal(friendFlags.userName, remark, friendFlags.mask, friendFlags.values);
        }
    }

    /**
     * The mask is the bit itself and the value is the bit or 0: bit 128 with isAdd gives (128,
     * 128), without it (128, 0), so only that bit changes.
     */
    public final void setContactBitValue(String username, long bit, boolean isAdd) {
        String remark = "";
        Friend friend = getCachedFriend(username);
        if (friend != null) {
            remark = friend.getRemark();
        }
        JavaCallC.SetContactBitVal(username, remark, bit, isAdd ? bit : 0L);
    }

    /**
     * Names missing from the cache get a new Friend holding only the user name; cached ones are
     * reused as they are. The list keeps the input order and is passed on through
     * saveFriendsAsync.
     */
    public final void updateFriendsFromNames(ArrayList<String> contacts) {
        ArrayList<Friend> friendList = new ArrayList<Friend>(contacts.size());

        AppLogger.logDebug("Friend", "N2A_SetContactBitValOKByDel: " + contacts.size());
        for (String userName : contacts) {
            Friend friend = getCachedFriend(userName);
            if (friend == null) {
                friend = new Friend(userName);
            }

            friend.setUserName(userName);
            AppLogger.logDebug("Friend", "username: " + userName);
            friendList.add(friend);
        }
        saveFriendsAsync(friendList);
    }

    /**
     * needReload is set before the task is queued, so any later read sees the cache as stale. No
     * database write happens here; listeners get the list through onFriendListLoaded.
     */
    public final void saveFriendsAsync(final ArrayList<Friend> friendList) {
        needReload = true;
        final EntityBatchTask r0 = new EntityBatchTask() {
            @Override
            public final void processEntity(Callback callback) throws Exception {
                ((FriendActionListener) callback).onFriendListLoaded(friendList);
            }
        };
        runTask(r0);
    }

    /**
     * The native answers below are handed to the listeners, each through its own task.
     */
    public final void onSearchContact(SearchContactResponse response) {
        runTask(new SearchContactTask(this, response));
    }

    /** The answer to a deletion: a profile reads 0 there as its friend gone. */
    public final void onDelContact(int nRet, String userName) {
        runTask(new FriendQueryTask(this, nRet, userName));
    }

    public final void onModRemark(int nRet) {
        runTask(new FriendChangedTask(this, nRet));
    }

    /**
     * The rows the server changed: a screen waiting for the change hears 0 (onFriendChanged), and
     * the contact as saved comes with the sync that follows (onFriendListLoaded, SyncModule's
     * op 4); none is a failure (onFriendDelete), as the listeners take them.
     */
    public final void onSetContactBitVal(int nRow, String userName) {
        if (nRow > 0) {
            runTask(new FriendChangedTask(this, 0));
        } else {
            // nRow is 0 or less here and is passed on unchanged.
            runTask(new FriendDeleteTask(this, nRow, userName));
        }
    }

    public final void onReportProfile(int nRet, String userName) {
        runTask(new FriendGetTask(this, userName, nRet));
    }

    public final void handleServerNotify(DataPacket packet) {
        runTask(new FriendRequestSentTask(this, packet));
    }

    /**
     * Friends saved by a contact sync; the list may be null when the sync only deleted.
     */
    public final void onFriendsSynced(ArrayList<Friend> friends) {
        // The cache is marked stale before the task is queued, so a read made from a listener's
        // onFriendListUpdated rebuilds from the table, or sees a map rebuilt after the flag was
        // set.
        needReload = true;
        runTask(new ContactRefreshTask(this, friends));
    }

    public static void setContactRemark(String contactName, String nickName) {
        JavaCallC.ModContactRemark(contactName, nickName, 0L, 0L);
    }

    //上报用户信息
    public static void reportProfile(String contactName, int flag) {
        JavaCallC.ReportProfile(flag, contactName, "0");
    }

    /**
     * Keys are prefixed with the account's user name. It returns true when no date is stored, when
     * the stored date is more than 86400 seconds away (the date then resets to now and the count
     * to 0), or when the count is under 10. It returns false with no account, and true on any
     * exception. Example: stored 1000, now 50000 and count 9 gives true, count 10 gives false, and
     * now 90000 resets and gives true. This method never stores a first date or raises the count.
     */
    public final boolean shouldReportProfile() {
        boolean flag;
        try {
            flag = false;
            AccountInfo localData = core.getAccountInfo();
            if (localData != null) {
                String contactName = localData.getUserName();
                String keyDate = contactName + "report_date";
                String keyTime = contactName + "report_times";

                long get_time = ConfigManager.getInstance().getLongValue(keyDate, 0L);
                if (get_time == 0L) {
                    flag = true;
                } else {
                    long cuTime = System.currentTimeMillis() / 1000L;
                    // abs, so a stored time in the future also counts as more than a day away.
                    if (Math.abs(cuTime - get_time) > 86400L) {
                        ConfigManager.getInstance().setLongValue(keyDate, cuTime);
                        ConfigManager.getInstance().putInt2(keyTime, 0);
                        ConfigManager.getInstance().commitEdits();
                        flag = true;
                    } else {
                        int n = ConfigManager.getInstance().getInt(keyTime, 0);
                        if (n < 10) {
                            flag = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            flag = true;
        }
        return flag;
    }

    /**
     * 0 to 4 come back unchanged; anything else gives -1.
     */
    public static int validateContactType(final int flag) {
        int type;
        switch (flag) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            default:
                type = -1;
        }
        return type;
    }


    public static void searchContact(String searchKey, int nFlag, int count) {
        JavaCallC.searchContact(searchKey, 0, count);
    }

    //通过电话号码查找联系人姓名
    public static String getDisplayNameByPhone(String phoneNumber) {
        return queryDisplayName(phoneNumber, false);
    }

    /**
     * Null or empty numbers return "" with no query. If anything throws before the query returns,
     * "" comes back and the error is logged; otherwise the number itself is the fallback, and with
     * several matches the last row's name wins. The cursor is closed in every case.
     */
    private static String queryDisplayName(String phoneNumber, boolean f) {
        Cursor cursor = null;
        String name = "";
        if (!TextUtils.isEmpty(phoneNumber)) {
            String[] str = {ContactsContract.Contacts.DISPLAY_NAME};
            try {
                // PHONE_NUMBERS_EQUAL is the Android SQLite loose phone-number compare, so
                // formatting differences still match; the number is bound as an argument rather
                // than joined into the SQL.
                String mSelectionClause = "PHONE_NUMBERS_EQUAL(" + ContactsContract.CommonDataKinds.Phone.NUMBER + " , ?)";
                ContentResolver phoneContentResolver = ImCoreProvider.getInstance().getAppContext().getContentResolver();
                cursor = phoneContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, str, mSelectionClause, new String[]{phoneNumber}, null);
                // without a match the number itself is returned
                name = phoneNumber;

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));//name即为所查到的联系人
                        }
                    }
                }
            } catch (Exception localException) {
                AppLogger.errorLink(localException.toString());
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
        return name;
    }

    /**
     * Start stores chat_status 1; stop stores 2 and removes the session id saved by
     * setPrivacyTalkSessionId. A null friend does nothing.
     */
    public static void setPrivacyTalkStatus(boolean isStart, final Friend friend) {
        if (friend != null) {
            if (isStart) {
                FriendSettingUtils.saveSetting(friend, "chat_status", "1");
            } else {
                FriendSettingUtils.saveSetting(friend, "chat_status", "2");
                FriendSettingUtils.deleteSetting(friend, "privacy_talk_session_id");
            }
        }
    }

    public static void setPrivacyTalkSessionId(String sessionId, final Friend friend) {
        if (friend != null) {
            FriendSettingUtils.saveSetting(friend, "privacy_talk_session_id", sessionId);
        }
    }

    /**
     * Status 3 leaves any saved session id in place.
     */
    public static void setChatStatusHidden(final Friend friend) {
        if (friend != null) {
            FriendSettingUtils.saveSetting(friend, "chat_status", "3");
        }
    }

    public static void setMsgDraft(final Friend friend, String str) {
        FriendSettingUtils.saveSetting(friend, "msg_draft", str);
    }

    public static void clearMsgDraft(final Friend friend) {
        if (friend != null) {
            FriendSettingUtils.deleteSetting(friend, "msg_draft");
        }
    }

    /**
     * 面对面添加好友
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    public final int sendFaceToFaceRequest(int opCode, final float longitude, final float latitude) {
        FaceToFaceFriendRequest request = new FaceToFaceFriendRequest();
        try {
            request.OpCode = opCode;
            request.Longitude = longitude;
            request.Latitude = latitude;
        } catch (Exception e) {
        }
        // The callback casts the response to FaceToFaceFriendResponse and passes it, with the
        // result code and message, to onFaceToFaceFriend on a task; nothing is stored here. The
        // returned int is whatever sendRequest returns.
        return ApiManager.getInstance().sendRequest(ProtocolCommand.faceToFaceFriendCommand, request, new DetailedResultCallback() {
            @Override
            public final void onDetailedResult(final int resultCode, final String message, int extra, final JniResponse response) {
                final FaceToFaceFriendResponse faceToFaceFriendResponse = (FaceToFaceFriendResponse) response;
                ContactModule.this.runTask(new EntityBatchTask() {
                    @Override
                    public final void processEntity(Callback callback) throws Exception {
                        ((FriendActionListener) callback).onFaceToFaceFriend(resultCode, message, faceToFaceFriendResponse);
                    }
                });
            }
        });
    }
}
