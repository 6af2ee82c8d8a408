/*
 * Keeps the signed-in user's friend list and relays friend events to ContactCallback listeners.
 * Visible friends are held in an in-memory map in display order, rebuilt from the friend table by
 * ensureCacheLoaded when it is empty or when the shared dirty flag is set. Most notify methods set
 * that flag before dispatching through submitTask, so listeners that read friends back get a fresh
 * list. Changes to bits, remarks and deletions go to native code through JavaCallC, while friend,
 * profile and face-to-face requests go through ApiClient. requestProfile writes server profile
 * data into the user, friend and group member tables before posting its result on the UI thread.
 */
package com.syvitia.im.core.module.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.android.im.msg.SearchContact;
import com.syvitia.android.im.msg.SearchContactResponse;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.FriendOpt;
import com.syvitia.im.core.api.model.ModUserInfo;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.request.FaceToFaceFriendRequest;
import com.syvitia.im.core.api.model.request.GetProfileRequest;
import com.syvitia.im.core.api.model.request.UpdateFriendRequest;
import com.syvitia.im.core.api.model.response.FaceToFaceFriendResponse;
import com.syvitia.im.core.api.model.response.GetProfileResponse;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.callback.contact.ContactCallback;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.GroupMemberInfoDao;
import com.syvitia.im.core.dao.FriendDao;
import com.syvitia.im.core.dao.PossibleFriendDao;
import com.syvitia.im.core.dao.UserInfoDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.UserInfo;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.listener.ResourceHandle;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.task.TaskCallback;
import com.syvitia.logging.Logger;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import bolts.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Module typed to ContactCallback listeners: submitTask hands each notification to them, and
 * controller supplies the database, login and account modules used below.
 */
public class FriendManager extends EntityModule<ContactCallback> {

    /**
     * Held while the cache is rebuilt, so two threads that both find it empty or dirty do not both
     * run the query and swap in a map.
     */
    public final Object listLock = new Object();
    /**
     * Maps username to Friend in list display order. It is replaced whole on each rebuild and read
     * without the lock, which is why the field is volatile.
     */
    private volatile LinkedHashMap<String, Friend> friendCache = new LinkedHashMap<>();
    /**
     * Set by several notify methods here and by requestProfile after a friend row changes. The
     * next cache read rebuilds the map and clears it.
     */
    public boolean dirty = false;

    // ═══════════ DAO ACCESSORS ═══════════

    public final FriendDao getFriendDao() {
        return controller.getDbModule().getUserDaoSession().friendDao;
    }

    public final UserInfoDao getUserInfoDao() {
        return controller.getDbModule().getUserDaoSession().userInfoDao;
    }

    // ═══════════ QUERY BUILDERS ═══════════

    private static final WhereCondition.StringCondition getVisibleFilter() {
        // Builds the raw SQL " <bit column> & 1 != 0 and <bit column> & 4 = 0 ", so a row is
        // visible only with bit 1 set and bit 4 clear. A value of 129 passes, 5 fails on bit 4,
        // and 4 fails on both tests.
        StringBuilder jqlBuilder = new StringBuilder(" ");
        jqlBuilder.append(FriendDao.Properties.BitVal.columnName).append(" & ");
        jqlBuilder.append(1L);
        jqlBuilder.append(" != 0 ");
        jqlBuilder.append(" and ");
        jqlBuilder.append(FriendDao.Properties.BitVal.columnName).append(" & ");
        jqlBuilder.append(4L).append(" = 0 ");
        return new WhereCondition.StringCondition(jqlBuilder.toString());
    }

    /**
     * Matches rows with bit 4 set, which are exactly the rows the visible filter rejects for that
     * bit. hasBit4Friend relies on it.
     */
    public static final WhereCondition.StringCondition getBit4Filter() {
        StringBuilder jqlBuilder = new StringBuilder(" ");
        jqlBuilder.append(FriendDao.Properties.BitVal.columnName).append(" & ");
        jqlBuilder.append(4L).append(" != 0 ");
        return new WhereCondition.StringCondition(jqlBuilder.toString());
    }

    /**
     * Matches rows with bit 128 set, the same bit buildFriendCache sorts to the top of the list.
     */
    public static final WhereCondition.StringCondition getBit128Filter() {
        StringBuilder jqlBuilder = new StringBuilder(" ");
        jqlBuilder.append(FriendDao.Properties.BitVal.columnName).append(" & ");
        jqlBuilder.append(128L).append(" != 0 ");
        return new WhereCondition.StringCondition(jqlBuilder.toString());
    }

    /**
     * Matches rows with bit 8 of the bit column set.
     */
    public static final WhereCondition.StringCondition getBit8Filter() {
        StringBuilder jqlBuilder = new StringBuilder(" ");
        jqlBuilder.append(FriendDao.Properties.BitVal.columnName).append(" & ");
        jqlBuilder.append(8L).append(" != 0 ");
        return new WhereCondition.StringCondition(jqlBuilder.toString());
    }

    /**
     * Matches rows with bit 32 of the bit column set.
     */
    public static final WhereCondition.StringCondition getBit32Filter() {
        StringBuilder jqlBuilder = new StringBuilder(" ");
        jqlBuilder.append(FriendDao.Properties.BitVal.columnName).append(" & ");
        jqlBuilder.append(32L).append(" != 0 ");
        return new WhereCondition.StringCondition(jqlBuilder.toString());
    }

    // ═══════════ FRIEND CRUD ═══════════

    public final Friend findFriendByName(String username) {
        // Reads the database directly rather than the cache, so it sees rows written since the
        // last rebuild. The visible filter makes it return null both for unknown names and for
        // rows with bit 1 clear or bit 4 set.
        Friend friend;
        WhereCondition condition = FriendDao.Properties.UserName.eq(username);
        QueryBuilder<Friend> queryBuilder = QueryBuilder.internalCreate(getFriendDao());
        WhereCondition[] conditions = new WhereCondition[1];
        conditions[0] = getVisibleFilter();
        QueryBuilder<Friend> queryBuilder2 = queryBuilder.where(condition, conditions);
        Query<Friend> friendQuery = queryBuilder2.build();
        friend = friendQuery.unique();
        return friend;
    }

    public final Friend getCachedFriend(String username) {
        // May rebuild the whole cache before the lookup. Returns null for any name the visible
        // filter left out of the map.
        ensureCacheLoaded();
        Friend cachedFriend = friendCache.get(username);
        return cachedFriend;
    }

    /**
     * The name most callers use for getCachedFriend.
     */
    public final Friend getFriend(String username) {
        return getCachedFriend(username);
    }

    public final ArrayList<Friend> getCachedFriends() {
        // Returns a new list in display order, so callers can change the list without touching the
        // cache. The Friend objects in it are the cached instances, though.
        ensureCacheLoaded();
        ArrayList<Friend> arrayList = new ArrayList<Friend>(friendCache.values());
        return arrayList;
    }

    public final boolean hasFriend(String username) {
        // Goes to the database through findFriendByName, not the cache, so a friend hidden by bit
        // 1 or bit 4 counts as absent.
        return findFriendByName(username) != null;
    }

    public static boolean deleteContact(String username) {
        // True only means the name was non-empty and the native delete was issued. The result of
        // the native call is not reported here.
        boolean result = false;
        if (!TextUtils.isEmpty(username)) {
            result = true;
            JavaCallC.DelContact(username);
        }
        return result;
    }

    public final int confirmPossibleFriends(final String[] usernames, int option) {
        // The local possible-friend rows for these names get flag 1 and are saved in one
        // transaction before the server request is sent. Nothing below rolls them back, so the
        // local change stands whatever the server answers. usernames must not be null, since
        // Arrays.asList needs an array.
        List names = Arrays.asList(usernames);
        PossibleFriendDao possibleFriendDao = controller.getDbModule().getUserDaoSession().possibleFriendDao;
        WhereCondition nameCondition = PossibleFriendDao.Properties.UserName.in(names);
        QueryBuilder possibleFriendQueryBuilder = QueryBuilder.internalCreate(possibleFriendDao);
        QueryBuilder possibleFriendQueryBuilder2 = possibleFriendQueryBuilder.where(nameCondition);
        Query possibleFriendQuery = possibleFriendQueryBuilder2.build();
        List possibleFriends = possibleFriendQuery.list();
        if (possibleFriends != null) {
            Iterator it = possibleFriends.iterator();
            while (it.hasNext()) {
                ((PossibleFriend) it.next()).setIFlag(1);
            }
        }
        possibleFriendDao.updateInTx(possibleFriends);
        UpdateFriendRequest request = new UpdateFriendRequest();
        try {
            // Count matches the FriendList length. Names {"a", "b"} give Count 2 and the options
            // ("a", 1) and ("b", 1).
            request.Count = usernames.length;
            FriendOpt[] opts = new FriendOpt[usernames.length];
            for (int i = 0; i < usernames.length; i++) {
                opts[i] = new FriendOpt(usernames[i], 1);
            }
            request.FriendList = opts;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners get onPossibleFriendsConfirmed for any retCode, errors included. The method
        // returns whatever sendRequest returns for the send itself.
        return ApiClient.getInstance().sendRequest(ProtocolCommand.updateFriendCommand, request, new ApiCallback() {
            @Override
            public final void onResponse(final int retCode, String errMsg, int status, final JniResponse jniResponse) {
                submitTask(new TaskCallback() {
                    @Override
                    public final void execute(CallbackTarget callbackTarget) throws Exception {
                        ((ContactCallback) callbackTarget).onPossibleFriendsConfirmed(usernames);
                    }
                });
            }
        });
    }

    public final void notifyFriendNamesChanged(final ArrayList<String> friendNames) {
        // This marks the cache dirty, so the next cache read rebuilds it with the new names.
        this.dirty = true;
        // Dispatched after dirty is set, so a listener that reads friends during the callback
        // triggers the rebuild.
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget callbackTarget) throws Exception {
                ((ContactCallback) callbackTarget).onFriendNamesChanged(friendNames);
            }
        });
    }

    public final void notifyFriendDetailChanged(final int flags, final String remark) {
        // Unlike the name and list notifications, this one leaves dirty alone, so the cached
        // entries stay as they are.
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget callbackTarget) throws Exception {
                ((ContactCallback) callbackTarget).onFriendDetailChanged(flags, remark);
            }
        });
    }

    // ═══════════ CACHE MANAGEMENT ═══════════

    private void ensureCacheLoaded() {
        // Guards against a null map so the size checks below cannot throw.
        if (this.friendCache == null) {
            this.friendCache = new LinkedHashMap<>();
        }
        // The rebuild runs under listLock. The new map is built first, so the cache is replaced
        // only after the query has succeeded.
        int size = this.friendCache.size();
        if (size == 0 || this.dirty) {
            synchronized (this.listLock) {
                // Checked again under the lock. A thread that waited while another rebuilt finds
                // the map filled and dirty cleared, and skips the query.
                if (this.friendCache.size() == 0 || this.dirty) {
                    LinkedHashMap<String, Friend> buildFriendCache = buildFriendCache();
                    // The built map replaces the cache whole, so readers never see it half filled.
                    this.friendCache = buildFriendCache;
                    this.dirty = false;
                }
            }
        }
    }

    private LinkedHashMap<String, Friend> buildFriendCache() {
        // The main sort key is the English letter-order column, or the Russian one when the
        // configured language is "ru". Upper-cased QuanPin breaks ties within a letter. Rows come
        // back as bit-128 rows first, then by letter order, then by QuanPin.
        String orderClause = FriendDao.Properties.OrderByLetterEN.columnName;
        String language = SystemConfig.getInstance().getLanguage();
        if (language.equals("ru")) {
            orderClause = FriendDao.Properties.OrderByLetterRU.columnName;
        }
        orderClause = orderClause + " , UPPER(" + FriendDao.Properties.QuanPin.columnName + ") ";
        // Friends with bit 128 set are listed first
        orderClause = "(case when bit_val & 128 != 0 then 0 else 1 end), " + orderClause;
        QueryBuilder queryBuilder = QueryBuilder.internalCreate(getFriendDao());
        QueryBuilder friendQueryBuilder = queryBuilder.orderRaw(orderClause);
        QueryBuilder queryBuilder2 = friendQueryBuilder.where(getVisibleFilter());
        Query friendQuery = queryBuilder2.build();
        List friendList = friendQuery.list();
        LinkedHashMap<String, Friend> friendMap = new LinkedHashMap<>();
        if (friendList != null) {
            // Starts at -99 so the first friend always differs from it and always gets a letter
            // header.
            long lastLetter = -99;
            Iterator it = friendList.iterator();
            while (it.hasNext()) {
                Friend next = (Friend) it.next();
                if (next != null) {
                    // Uses the same language choice as the ORDER BY, so the letter groups follow
                    // the row order the query returned.
                    next.firstLetterInt = next.getOrderByLetterEN();
                    if (language.equals("ru")) {
                        next.firstLetterInt = next.getOrderByLetterRU();
                    }
                    // Every bit-128 friend gets the star's order value. They therefore form one
                    // group under a single header, which matches the SQL putting them first.
                    if (FriendFlagBuilder.isFlag0x80Set(next)) {
                        next.isSpecial = true;
                        next.firstLetterInt = ContactSortUtils.letterToOrder("★");
                    }
                    // A header shows only where firstLetterInt changes from the previous row.
                    // Order values 3, 3, 5 give true, false, true.
                    next.isShowFirstLetter = false;
                    if (lastLetter != next.firstLetterInt) {
                        next.isShowFirstLetter = true;
                        lastLetter = next.firstLetterInt;
                    }
                    // sortLetters is derived from the order value, and firstLetter is its first
                    // character in upper case.
                    next.sortLetters = ContactSortUtils.orderToLetters(next.firstLetterInt);
                    next.firstLetter = String.valueOf(next.sortLetters.charAt(0)).toUpperCase();
                    // For group link contacts the cached object's nickname is replaced by the type
                    // label, which is what the list shows.
                    if (ContactNameUtil.isGroupLinkContact(next)) {
                        next.setNickName(ContactNameUtil.getContactTypeLabel(next));
                    }
                    next.resetFriendSettingList();
                    // Keyed by username. LinkedHashMap keeps insertion order, which is the sorted
                    // order. A repeated username replaces the value but keeps the key's first
                    // position.
                    friendMap.put(next.getUserName(), next);
                }
            }
        }
        return friendMap;
    }

    // ═══════════ BIT OPERATIONS ═══════════

    public final boolean hasBit4Friend(String userName) {
        // Direct database query. It is true only when a row for this name has bit 4 set, a row
        // that findFriendByName and the cache both skip.
        boolean result = true;
        WhereCondition condition = FriendDao.Properties.UserName.eq(userName);
        QueryBuilder<Friend> queryBuilder = QueryBuilder.internalCreate(getFriendDao());
        QueryBuilder<Friend> queryBuilder2 = queryBuilder.where(getBit4Filter(), condition);
        Query<Friend> friendQuery = queryBuilder2.build();
        Friend cachedFriend = friendQuery.unique();
        if (cachedFriend == null) {
            result = false;
        }
        return result;
    }

    public final void notifyContactsReloaded() {
        // Marks the cache for rebuild before listeners run, so a listener that rereads the list
        // gets it rebuilt from the table.
        this.dirty = true;
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget callbackTarget) throws Exception {
                ((ContactCallback) callbackTarget).onContactsReloaded();
            }
        });
    }

    public final void notifyFriendsUpdated(final ArrayList<Friend> friends) {
        // Sets dirty before dispatch so the friends passed here are reread from the table on the
        // next cache access.
        this.dirty = true;
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget callbackTarget) throws Exception {
                ((ContactCallback) callbackTarget).onFriendsUpdated(friends);
            }
        });
    }

    public final void setFriendBits12(String[] friendNames, boolean flag) {
        // One FriendFlagBuilder is set up once with applyBits(12L, flag) and reused for every
        // name, with only userName changing. applyContactBits reads that name before the next pass
        // overwrites it. A null or empty array does nothing.
        int i = 0;
        if (friendNames != null && friendNames.length != 0) {
            FriendFlagBuilder friendFlagBuilder = new FriendFlagBuilder(null);
            friendFlagBuilder.applyBits(12L, flag);
            while (i < friendNames.length) {
                friendFlagBuilder.userName = friendNames[i];
                applyContactBits(friendFlagBuilder);
                i++;
            }
        }
    }

    public final void setFriendBits36(String[] friendNames, boolean flag) {
        // Same reuse pattern as setFriendBits12, with the builder set up once by applyBits(36L,
        // flag).
        int i = 0;
        if (friendNames != null && friendNames.length != 0) {
            FriendFlagBuilder friendFlagBuilder = new FriendFlagBuilder(null);
            friendFlagBuilder.applyBits(36L, flag);
            while (i < friendNames.length) {
                friendFlagBuilder.userName = friendNames[i];
                applyContactBits(friendFlagBuilder);
                i++;
            }
        }
    }

    public final void setFriendBitsByValue(String[] friendNames, boolean flag) {
        // Same reuse pattern, with the builder set up by setBit8(flag). Each name gets its own
        // native call.
        if (friendNames != null && friendNames.length != 0) {
            FriendFlagBuilder friendFlagBuilder = new FriendFlagBuilder(null).setBit8(flag);
            for (int i = 0; i < friendNames.length; i++) {
                friendFlagBuilder.userName = friendNames[i];
                applyContactBits(friendFlagBuilder);
            }
        }
    }

    public final void setFriendBitsByFlag(String[] friendNames, boolean flag) {
        // Same reuse pattern, with the builder set up by setBit32(flag).
        if (friendNames != null && friendNames.length != 0) {
            FriendFlagBuilder friendFlagBuilder = new FriendFlagBuilder(null).setBit32(flag);
            int length = friendNames.length;
            for (int i = 0; i < length; i++) {
                friendFlagBuilder.userName = friendNames[i];
                applyContactBits(friendFlagBuilder);
            }
        }
    }

    public final void applyContactBits(FriendFlagBuilder flags) {
        // The native call gets the cached remark along with the mask and value, or "" when the
        // friend is not in the cache. The lookup may rebuild the cache, and null flags are
        // ignored.
        if (flags != null) {
            Friend cachedFriend = getCachedFriend(flags.userName);
            String remark = "";
            if (cachedFriend != null) {
                remark = cachedFriend.getRemark();
            }
            JavaCallC.SetContactBitVal(flags.userName, remark, flags.bitMask, flags.bitValue);
        }
    }

    public final void setContactBitVal(String userName, long bitMask, boolean flag) {
        Friend cachedFriend = getCachedFriend(userName);
        String remark = "";
        if (cachedFriend != null) {
            remark = cachedFriend.getRemark();
        }
        // The value is the mask itself when flag is true and 0 otherwise. Mask 8 with true sends
        // (8, 8), and with false sends (8, 0).
        long bit = flag ? bitMask : 0L;
        JavaCallC.SetContactBitVal(userName, remark, bitMask, bit);
    }

    public final void saveFriendNames(ArrayList<String> userNames) {
        // Reuses the cached Friend when there is one, so listeners get the same objects the cache
        // holds. Names not in the cache get a new Friend that carries only the name. userNames
        // must not be null.
        ArrayList<Friend> friends = new ArrayList<>(userNames.size());
        Logger.debug("Friend", "N2A_SetContactBitValOKByDel: " + userNames.size());
        for (String name : userNames) {
            Friend cachedFriend = getCachedFriend(name);
            if (cachedFriend == null) {
                cachedFriend = new Friend(name);
            }
            cachedFriend.setUserName(name);
            Logger.debug("Friend", "username: " + name);
            friends.add(cachedFriend);
        }
        notifyFriendsSaved(friends);
    }

    public final void notifyFriendsSaved(final ArrayList<Friend> friends) {
        // Marks the cache for rebuild before dispatch, like the other list-changing notifications.
        this.dirty = true;
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget callbackTarget) throws Exception {
                ((ContactCallback) callbackTarget).onFriendsSaved(friends);
            }
        });
    }

    public final void notifyRemarkUpdated(final int retCode, final String errMsg) {
        // Passes the server's code and message through unchanged and does not touch the cache
        // flag.
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget callbackTarget) throws Exception {
                ((ContactCallback) callbackTarget).onRemarkUpdated(retCode, errMsg);
            }
        });
    }

    public static void modifyContactRemark(String userName, String remark) {
        // Passes 0 for both trailing numeric arguments, so only the name and remark vary.
        JavaCallC.ModContactRemark(userName, remark, 0L, 0L);
    }

    public final void notifyContactUpdated(final int types) {
        // Does not set dirty. Listeners get only the types value.
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget callbackTarget) throws Exception {
                ((ContactCallback) callbackTarget).onContactUpdated(types);
            }
        });
    }

    public final void notifyFriendsDeleted(final ArrayList<Friend> friends) {
        // Marks the cache for rebuild before listeners get the deleted friends.
        this.dirty = true;
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget callbackTarget) throws Exception {
                ((ContactCallback) callbackTarget).onFriendsDeleted(friends);
            }
        });
    }

    public static void reportProfile(String userName, int iType) {
        // The native call takes the type first, then the name, with "0" as the last argument.
        JavaCallC.ReportProfile(iType, userName, "0");
    }

    public final void recordReportTimes() {
        // Shares the per-account keys with shouldReportProfile. The first record stores the
        // current time in seconds as the window start, and every call adds one to the count. It
        // does nothing without an account, and any exception is swallowed so the caller is not
        // disturbed.
        try {
            AccountInfo accountInfo = controller.getAccountInfo();
            if (accountInfo != null) {
                String reportDateKey = accountInfo.getUserName() + "report_date";
                String reportTimesKey = accountInfo.getUserName() + "report_times";
                long reportDate = SystemConfig.getInstance().getLong(reportDateKey, 0L);
                // The window start is written only when none is stored. After that,
                // shouldReportProfile is what moves it forward.
                if (reportDate == 0) {
                    reportDate = System.currentTimeMillis() / 1000;
                    SystemConfig.getInstance().putLong(reportDateKey, reportDate);
                }
                SystemConfig.getInstance().putInt(reportTimesKey, SystemConfig.getInstance().getInt(reportTimesKey, 0) + 1);
            }
        } catch (Exception e) {
        }
    }

    // Allows at most 10 reports per 24 hours; the counter resets when the day has passed.
    public final boolean shouldReportProfile() {
        boolean result;
        // With no stored start it allows the report and writes nothing. It returns false when
        // there is no account and true on any exception. Times are in seconds: start 1000 and now
        // 90000 give 89000 > 86400, so the start becomes 90000, the count becomes 0, and the
        // report is allowed.
        try {
            result = false;
            AccountInfo accountInfo = controller.getAccountInfo();
            if (accountInfo != null) {
                String reportDateKey = accountInfo.getUserName() + "report_date";
                String reportTimesKey = accountInfo.getUserName() + "report_times";
                long reportDate = SystemConfig.getInstance().getLong(reportDateKey, 0L);
                if (reportDate == 0) {
                    result = true;
                } else {
                    long currentTimeMillis = System.currentTimeMillis() / 1000;
                    if (Math.abs(currentTimeMillis - reportDate) > 86400) {
                        SystemConfig.getInstance().putLong(reportDateKey, currentTimeMillis);
                        SystemConfig.getInstance().putInt(reportTimesKey, 0);
                        // Commits the reset so the new window start and zero count are saved.
                        SystemConfig.getInstance().commit();
                        result = true;
                    } else if (SystemConfig.getInstance().getInt(reportTimesKey, 0) < 10) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    public final void notifyFriendProfile(final int flag, final String userName) {
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget callbackTarget) throws Exception {
                ((ContactCallback) callbackTarget).onFriendProfile(userName, flag);
            }
        });
    }

    public static int validateContactType(int result) {
        // Values 0 through 4 are returned unchanged, and any other value, such as 7 or -2, becomes
        // -1.
        switch (result) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    public final int requestProfile(String userName, MobileInviteCallback<UserInfo> mobileInviteCallback) {
        // Returns -1 without sending when not logged in. Otherwise it returns 0 at once and the
        // profile arrives later through the callback.
        if (!controller.getLoginModule().isLogined()) {
            return -1;
        }
        // The handle is created before sending so the response can release the caller's callback.
        final ResourceHandle handle = createCallback(mobileInviteCallback);
        GetProfileRequest req = new GetProfileRequest();
        req.UserName = userName;
        ApiClient.getInstance().sendRequest(ProtocolCommand.getProfileCommand, req, new ApiCallback() {
            @Override
            public final void onResponse(final int iRet, String errMsg, int i, JniResponse jniResponse) {
                ModUserInfo userInfo = null;
                UserInfo userInfo2 = null;
                // A null response leaves userInfo null, which skips all database work, but the
                // caller's callback still runs.
                GetProfileResponse getProfileResponse = (GetProfileResponse) jniResponse;
                if (getProfileResponse != null) {
                    userInfo = getProfileResponse.userInfo;
                }
                try {
                    if (!(userInfo == null || userInfo.UserName == null)) {
                        String str = userInfo.UserName.toString();
                        if (!TextUtils.isEmpty(str)) {
                            boolean changed = false;
                            // Only a zero return code stores the profile. It goes into the
                            // user-info table first, then into the visible friend row if one
                            // exists, then into group member rows.
                            if (iRet == 0) {
                                userInfo2 = new UserInfo(StringBuff.getString(userInfo.UserName));
                                userInfo2.setPcLinkId(userInfo.LinkId);
                                userInfo2.setNickName(StringBuff.getString(userInfo.NickName));
                                userInfo2.setBindMobile(StringBuff.getString(userInfo.BindMobile));
                                userInfo2.setStatus((long) userInfo.Status);
                                userInfo2.setBitFlag((long) userInfo.BitFlag);
                                userInfo2.setSex(userInfo.Sex);
                                if (userInfo.Birthday != null) {
                                    userInfo2.setBirthYear(userInfo.Birthday.Year);
                                    userInfo2.setBirthMonth(userInfo.Birthday.Month);
                                    userInfo2.setBirthDay(userInfo.Birthday.Day);
                                }
                                userInfo2.setAge((long) userInfo.Age);
                                userInfo2.setPcSignature(userInfo.Signature);
                                userInfo2.setPcLanguage(userInfo.Language);
                                userInfo2.setPcCountry(userInfo.Country);
                                userInfo2.setPcProvince(userInfo.Province);
                                userInfo2.setPcCity(userInfo.City);
                                userInfo2.setPcHeadImgMD5(userInfo.HeadImgMD5);
                                userInfo2.setPcSmallHeadImgUrl(userInfo.SmallHeadImgUrl);
                                userInfo2.setPcBigHeadImgUrl(userInfo.BigHeadImgUrl);
                                userInfo2.setPcCoverImgMD5(userInfo.CoverImgMD5);
                                userInfo2.setPcBigCoverImgUrl(userInfo.BigCoverImgUrl);
                                userInfo2.setPcOrgCoverImgUrl(userInfo.OrgCoverImgUrl);
                                userInfo2.setPcVoiceUrl(userInfo.VoiceUrl);
                                userInfo2.setSwitchStatus((long) userInfo.SwitchStatus);
                                userInfo2.setPcVKUid(StringBuff.getString(userInfo.VKUid));
                                userInfo2.setFBUserID(userInfo.FBUserID);
                                userInfo2.setBindEmail(StringBuff.getString(userInfo.BindEmail));
                                userInfo2.setRegType(userInfo.RegType);
                                userInfo2.setPyInitial(userInfo.PYInitial.toString());
                                userInfo2.setQuanPin(userInfo.QuanPin.toString());
                                getUserInfoDao().insertOrReplace(userInfo2);
                                Friend findFriendByName = CoreManager2.getInstance().getFriendManager().findFriendByName(userInfo2.getUserName());
                                if (findFriendByName != null) {
                                    findFriendByName.setBirthDay(userInfo2.getBirthDay());
                                    findFriendByName.setBirthMonth(userInfo2.getBirthMonth());
                                    findFriendByName.setBirthYear(userInfo2.getBirthYear());
                                    findFriendByName.setFBUserID(userInfo2.getFBUserID());
                                    findFriendByName.setLinkId(userInfo2.getPcLinkId());
                                    findFriendByName.setNickName(userInfo2.getNickName());
                                    findFriendByName.setPcCity(userInfo2.getPcCity());
                                    findFriendByName.setPcCountry(userInfo2.getPcCountry());
                                    findFriendByName.setPcCoverImgMD5(userInfo2.getPcCoverImgMD5());
                                    findFriendByName.setPcHeadImgMd5(userInfo2.getPcHeadImgMD5());
                                    findFriendByName.setPcMobile(userInfo2.getBindMobile());
                                    findFriendByName.setPcProvince(userInfo2.getPcProvince());
                                    findFriendByName.setPcSignature(userInfo2.getPcSignature());
                                    findFriendByName.setPcSmallImgUrl(userInfo2.getPcSmallHeadImgUrl());
                                    findFriendByName.setPcVKUid(userInfo2.getPcVKUid());
                                    findFriendByName.setPyInitial(userInfo2.getPyInitial());
                                    findFriendByName.setQuanPin(userInfo2.getQuanPin());
                                    findFriendByName.setSex(userInfo2.getSex());
                                    // The Russian order key is recomputed from the name the list
                                    // shows: the remark, or else the nickname, or the type label
                                    // for group link contacts.
                                    String remark = findFriendByName.getRemark();
                                    if (TextUtils.isEmpty(remark)) {
                                        remark = findFriendByName.getNickName();
                                        if (ContactNameUtil.isGroupLinkContact(findFriendByName)) {
                                            remark = ContactNameUtil.getContactTypeLabel(findFriendByName);
                                        }
                                    }
                                    findFriendByName.setOrderByLetterRU(ContactSortUtils.textToOrderRu(remark));
                                    // Saves the friend row and sets dirty on the module returned
                                    // by CoreManager2, so the next cache read picks up the new
                                    // fields.
                                    ContactHelper.getFriendDao().updateInTx(Arrays.asList(new Friend[]{findFriendByName}));
                                    CoreManager2.getInstance().getFriendManager().dirty = true;
                                    changed = true;
                                }
                                GroupManager groupManager = CoreManager2.getInstance().getGroupManager();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(GroupMemberInfoDao.Properties.NickName.columnName, userInfo2.getNickName());
                                contentValues.put(GroupMemberInfoDao.Properties.PcSmallImgUrl.columnName, userInfo2.getPcSmallHeadImgUrl());
                                contentValues.put(GroupMemberInfoDao.Properties.Sex.columnName, userInfo2.getSex());
                                contentValues.put(GroupMemberInfoDao.Properties.QuanPin.columnName, userInfo2.getQuanPin());
                                contentValues.put(GroupMemberInfoDao.Properties.PyInitial.columnName, userInfo2.getPyInitial());
                                contentValues.put(GroupMemberInfoDao.Properties.BirthDay.columnName, userInfo2.getBirthDay());
                                contentValues.put(GroupMemberInfoDao.Properties.BirthMonth.columnName, userInfo2.getBirthMonth());
                                contentValues.put(GroupMemberInfoDao.Properties.BirthYear.columnName, userInfo2.getBirthYear());
                                contentValues.put(GroupMemberInfoDao.Properties.PcCity.columnName, userInfo2.getPcCity());
                                // Group member rows for this username get the same profile fields
                                // through a raw update, whether or not the user is a friend.
                                groupManager.getGroupMemberInfoDao().getDatabase().update(GroupMemberInfoDao.TABLENAME, contentValues, GroupMemberInfoDao.Properties.UserName.columnName + "=? ", new String[]{String.valueOf(userInfo2.getUserName())});
                            } else if (iRet == -11 && !str.contains("@")) {
                                ArrayList<String> arrayList = new ArrayList<>(1);
                                arrayList.add(str);
                                ContactHelper.deleteContacts(arrayList);
                                changed = true;
                            }
                            // Only a friend update or a deletion sends onContactsReloaded, which
                            // also sets dirty.
                            if (changed) {
                                notifyContactsReloaded();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // userInfo2 is non-null only when the code was 0 and building it succeeded.
                // Callers therefore get the code with a null profile in every other case.
                final UserInfo userInfo3 = userInfo2;
                // The caller's callback runs on the UI thread through the Bolts UI executor,
                // unlike the listener notifications sent via submitTask.
                Task.call(new Callable<Object>() {
                    @Override
                    public final Object call() throws Exception {
                        if (handle != null) {
                            // A null handle or a null released callback drops the result without
                            // error.
                            MobileInviteCallback callback = handle.release();
                            if (callback != null) {
                                callback.onResult(iRet, userInfo3);
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
        return 0;
    }

    public static void searchContact(String username, int startPos, int pageSize) {
        // Results do not come back from this call but later through onSearchContact. startPos and
        // pageSize are passed through as given.
        JavaCallC.searchContact(username, startPos, pageSize);
    }

    public final void onSearchContact(final SearchContactResponse response) {
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget callbackTarget) throws Exception {
                ContactCallback contactCallback = (ContactCallback) callbackTarget;
                // On a zero code only the first hit becomes a Friend, or null when the list is
                // empty, and the hit, skip and list counts go with it. Any other code goes to the
                // error callback with the searched name.
                if (response.nRetCode == 0) {
                    Friend friend = null;
                    if (response.contactList.size() > 0) {
                        SearchContact searchContact = response.contactList.get(0);
                        friend = new Friend();
                        friend.setUserName(searchContact.mUserName);
                        friend.setLinkId(searchContact.mSafeUserName);
                        friend.setNickName(searchContact.mNickName);
                        friend.setRmPyInitial(searchContact.mPYInitial);
                        friend.setRmPyquanPin(searchContact.mQuanPin);
                        friend.setSex(searchContact.mSex);
                        friend.setPcCountry(searchContact.mCountry);
                        friend.setPcCity(searchContact.mCity);
                        friend.setPcSignature(searchContact.mSignature);
                        friend.setVerifyFlag(searchContact.iNeedVerify);
                        friend.setBirthDay(searchContact.iBirthDay);
                        friend.setBirthMonth(searchContact.iBirthMonth);
                        friend.setBirthYear(searchContact.iBirthYear);
                        friend.setPcSmallImgUrl(searchContact.pcSmallImgUrl);
                        friend.setPcHeadImgMd5(searchContact.pcHeadImgMd5);
                    }
                    contactCallback.onSearchContactResult(response.iHitCount, response.iSkipCount, response.contactList.size(), friend);
                    return;
                }
                contactCallback.onSearchContactError(response.nRetCode, response.getErrMsg(), response.strName);
            }
        });
    }

    public static String getContactNameByPhone(String phoneNumber) {
        // Passes false as the second argument.
        return queryContactName(phoneNumber, false);
    }

    // Returns the last matching display name, the number itself when nothing matches,
    // or "" when the query fails.
    private static String queryContactName(String phoneNumber, boolean flag) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        String[] strArr = new String[]{"display_name"};
        String name = "";
        Cursor cursor = null;
        try {
            // Queries phone rows in the device contacts, matching the number with the
            // PHONE_NUMBERS_EQUAL SQL function against data1 and reading only display_name.
            cursor = CoreManager2.getInstance().getContext().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, strArr,
                    "PHONE_NUMBERS_EQUAL(data1 , ?)", new String[]{phoneNumber}, null);
            name = phoneNumber;
            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    name = cursor.getString(cursor.getColumnIndex("display_name"));
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            // Closes the cursor on both the normal and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return name;
    }

    public static void setChatStatus(boolean bEnter, Friend friend) {
        // Entering stores "1" under chat_status. Leaving stores "2" and removes the privacy
        // session id, so a new one has to be set through setPrivacySession. A null friend is
        // ignored.
        if (friend != null) {
            if (bEnter) {
                ChatFileChecker.putSetting(friend, "chat_status", "1");
            } else {
                ChatFileChecker.putSetting(friend, "chat_status", "2");
                ChatFileChecker.removeSetting(friend, "privacy_talk_session_id");
            }
        }
    }

    public static void setPrivacySession(String sessionId, Friend friend) {
        if (friend != null) {
            // Stored under the same key that setChatStatus removes on leaving. A null friend is
            // ignored.
            ChatFileChecker.putSetting(friend, "privacy_talk_session_id", sessionId);
        }
    }

    public static void markPrivateChat(Friend friend) {
        if (friend != null) {
            // Stores "3" under chat_status. The next setChatStatus call overwrites it.
            ChatFileChecker.putSetting(friend, "chat_status", "3");
        }
    }

    public static void setMsgDraft(Friend friend, String draft) {
        // Stores the draft under msg_draft, the key clearMsgDraft removes.
        ChatFileChecker.putSetting(friend, "msg_draft", draft);
    }

    public static void clearMsgDraft(Friend friend) {
        if (friend != null) {
            ChatFileChecker.removeSetting(friend, "msg_draft");
        }
    }

    public final int requestFaceToFace(final int opCode, float longitude, float latitude) {
        FaceToFaceFriendRequest req = new FaceToFaceFriendRequest();
        // Sets the fields on a new request. Any exception while setting them is ignored, and the
        // request is sent anyway.
        try {
            req.OpCode = opCode;
            req.Longitude = longitude;
            req.Latitude = latitude;
        } catch (Exception e) {
        }
        return ApiClient.getInstance().sendRequest(ProtocolCommand.faceToFaceFriendCommand, req, new ApiCallback() {
            @Override
            public final void onResponse(final int iRet, final String errMsg, int i, final JniResponse jniResponse) {
                // The response is cast and handed to listeners together with iRet and errMsg,
                // whatever the return code is.
                final FaceToFaceFriendResponse faceToFaceFriendResponse = (FaceToFaceFriendResponse) jniResponse;
                submitTask(new TaskCallback() {
                    @Override
                    public final void execute(CallbackTarget callbackTarget) throws Exception {
                        ((ContactCallback) callbackTarget).onFaceToFaceResult(iRet, errMsg, faceToFaceFriendResponse);
                    }
                });
            }
        });
    }

    public final void notifyPacketJson(final DataPacket packet) {
        // Only a JSON string not equal to "" is dispatched. A null strJson fails the equals check
        // and is still dispatched.
        if (!"".equals(packet.strJson)) {
            submitTask(new TaskCallback() {
                @Override
                public final void execute(CallbackTarget callbackTarget) throws Exception {
                    ((ContactCallback) callbackTarget).onPacketJson(packet.strJson);
                }
            });
        }
    }
}
