/*
 * Presents one contact's profile. loadProfile records the user name, renders any cached UserInfo
 * row, and asks the server for the profile when online; every reply then flows through
 * updateUserInfo into the ProfileView. loadData binds two listeners that translate contact-module
 * events into view calls, mostly filtered against mUserName. Remark, star and hide-moments changes
 * are fired asynchronously and held as pending in remarkPending and the two pending-state ints
 * until a friend list event confirms them. getRelation derives the relation code that several of
 * these paths show, and loadProfile must run first so mUserName is set.
 */
package com.syvitia.android.linkmessenger.ui.profile.friend.presenter;

import android.text.TextUtils;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.profile.friend.FriendProfileView;
import com.syvitia.android.linkmessenger.utils.ContactHelper;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.model.request.GetProfileRequest;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.RequestFriendDao;
import com.syvitia.im.core.dao.UserInfoDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.dao.model.UserInfo;
import com.syvitia.im.core.module.contact.ContactModule;
import com.syvitia.im.core.module.contact.ContactVerifyManager;
import com.syvitia.im.core.module.contact.FriendFlags;
import com.syvitia.im.core.module.contact.ProfileResultCallback;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.CallbackBase;
import com.syvitia.im.core.storage.contact.ContactListener2;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.storage.contact.UserSearchCallback;
import com.syvitia.im.core.util2.AgeUtils;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;

public final class FriendProfilePresenter extends BaseProfilePresenter implements FriendProfileView {
    ProfileView profileView;
    /**
     * Last UserInfo passed to updateUserInfo. getRelation and updateFriendInfo read it, and
     * updateFriendInfo does nothing while it is still null.
     */
    private UserInfo userInfo;
    /**
     * Set by loadProfile. Most listener callbacks compare the reported user name against it and
     * ignore events for anyone else.
     */
    String mUserName;
    /**
     * Set by setRemark. Cleared when onFriendChanged reports a failure, or when a friend list
     * update contains mUserName.
     */
    boolean remarkPending;
    /**
     * 0->false; 1->true; -1->unchanged
     */
    int pendingStarState = -1;
    /**
     * 0->false; 1->true; -1->unchanged
     */
    int pendingVerifyState = -1;

    public FriendProfilePresenter(ProfileView view) {
        super(view);
        autoResume = false;
        // The ProfileView is kept as profileView because the base class only holds the general view.
        profileView = view;
    }

    /**
     * Base loading runs first, then two listeners are bound. Callbacks that filter by user rely on
     * mUserName, which loadProfile sets.
     */
    @Override
    public final void loadData() {
        super.loadData();
        bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {
            @Override
            public void onFriendChanged(int errCode) {
                if (profileView != null) {
                    // Op 2 is reported with whatever code arrives, including 0. onFriendDelete
                    // reports through the same op.
                    profileView.onOperationError(2, errCode);
                }
                // A failure clears remarkPending; after a success the new remark comes with the
                // next list update that holds this friend.
                if (errCode != 0) {
                    remarkPending = false;
                }
            }

            @Override
            public void onFriendsLoaded() {
                if (profileView != null) {
                    profileView.showRelation(getRelation());
                }
            }

            @Override
            public void onFriendGet(String userName, int errCode) {
                if (profileView != null) {
                    // Ignores replies for other users, and ignores every reply when no profile has
                    // been loaded yet.
                    if (TextUtils.isEmpty(mUserName) || !mUserName.equals(userName)) {
                        return;
                    }
                    // On success a per-account counter is kept in ConfigManager, with keys formed
                    // from the account name plus a suffix. The date key is written only while it
                    // still reads 0, and the times key rises by one on each success, so a third
                    // success leaves it at 3.
                    if (errCode == 0) {
                        ContactModule contactModule = ImCoreProvider.getInstance().getContactModule();
                        try {
                            AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
                            if (accountInfo != null) {
                                String account = accountInfo.getUserName();
                                String dateKey = account + "report_date";
                                String timesKey = account + "report_times";
                                // 记录首次举报时间（秒）
                                if (ConfigManager.getInstance().getLongValue(dateKey, 0L) == 0L) {
                                    long now = System.currentTimeMillis() / 1000L;
                                    ConfigManager.getInstance().setLongValue(dateKey, now);
                                }
                                int times = ConfigManager.getInstance().getInt(timesKey, 0);
                                ConfigManager.getInstance().putInt2(timesKey, times + 1);
                            }
                        } catch (Exception e) {
                            // 计数失败时忽略
                        }
                        // Runs even if the counting threw, because the catch swallows the
                        // exception.
                        profileView.onReported();
                    } else {
                        profileView.onOperationError(0, errCode);
                    }
                }
            }

            @Override
            public void onFriendQueryById(int iRet, String userName) {
                // The null check on mUserName keeps this callback inert before loadProfile has
                // run.
                if (profileView != null && mUserName != null && mUserName.equals(userName)) {
                    if (iRet == 0) {
                        profileView.onProfileChanged();
                    } else {
                        profileView.onOperationError(1, iRet);
                    }
                }
            }
            @Override
            public void onFriendDelete(int code, String userName) {
                if (profileView != null) {
                    profileView.onOperationError(2, code);
                }
            }

            @Override
            public void onFriendNames(ArrayList<String> userNames) {
                // A profile refresh is triggered whenever the list of changed names includes the
                // shown user.
                if (profileView != null && userNames != null && userNames.contains(mUserName)) {
                    profileView.onProfileChanged();
                }
            }

            @Override
            public void onFriendListUpdated(ArrayList<Friend> friends) {
                // Consumed only while a remark change is outstanding. The first friend whose name
                // matches refreshes the displayed names and clears the flag; later updates are
                // ignored until setRemark raises it again.
                if (remarkPending && profileView != null && friends != null) {
                    for (Friend f : friends) {
                        if (mUserName.equals(f.getUserName())) {
                            updateFriendInfo(f);
                            remarkPending = false;
                            return;
                        }
                    }
                }
            }

            @Override
            public void onFriendListLoaded(ArrayList<Friend> friends) {
                if (profileView != null) {
                    Friend friend = findFriendByName(mUserName, friends);
                    if (friend != null) {
                        // A star change counts as confirmed only when the loaded friend's
                        // isVerifiedFriend flag matches the requested value. Otherwise the state
                        // stays pending and a later load retries. For example, after
                        // setStarred(true) the state is 1, and a list still reporting false leaves
                        // it at 1.
                        if (pendingStarState != -1) {
                            boolean starred = pendingStarState == 1;
                            if (FriendFlags.isVerifiedFriend(friend) == starred) {
                                profileView.onStarChanged();
                                // When starred, relation 5 is shown directly instead of being
                                // recomputed.
                                profileView.showRelation(starred ? 5 : getRelation());
                                refreshFriendState(mUserName);
                                pendingStarState = -1;
                            }
                        }
                        // Same confirm-or-keep-pending rule as the star state, checked against
                        // isSpecialFriend, the flag setHideMoments writes.
                        if (pendingVerifyState != -1) {
                            boolean verified = pendingVerifyState == 1;
                            if (FriendFlags.isSpecialFriend(friend) == verified) {
                                profileView.onVerifyChanged();
                                profileView.showFriendState(verified);
                                pendingVerifyState = -1;
                            }
                        }
                    }
                }
            }
        });

        bindModule(ImCoreProvider.getInstance().getContactVerifyManager(), new ContactListener2() {
            @Override
            public void onRequestDone(String reqNames) {
                // The reported name must equal mUserName exactly; relation 2 is then shown.
                if (profileView != null && reqNames != null && reqNames.equals(mUserName)) {
                    profileView.showRelation(2);
                }
            }
        });
    }

    @Override
    public boolean loadProfile(String userName) {
        // Stored first because the remote callback, refreshFriendState and the listeners all read
        // it.
        mUserName = userName;
        ContactModule localModule = ImCoreProvider.getInstance().getContactModule();
        WhereCondition condition = UserInfoDao.Properties.UserName.eq(userName);
        // unique() yields null when no row matches. In that case nothing is rendered until the
        // server answers.
        UserInfo localInfo = QueryBuilder.internalCreate(localModule.getUserInfoDao()).where(condition).build().unique();
        if (localInfo != null) {
            updateUserInfo(localInfo);
        }
        boolean loadRemote = isOnlineAndLoggedIn(false);
        if (loadRemote) {
            // 远程查询
            ContactModule contactModule = ImCoreProvider.getInstance().getContactModule();
            // The name is captured now, so the request targets this user even if mUserName is
            // reassigned before sending.
            String requestName = mUserName;
            CallbackBase callback = new CallbackBase((ListenerRegistry) getObserverRegistry()) {
                @Override
                public void onResult(int status, Object o) {
                    UserInfo info = (UserInfo) o;
                    if (profileView != null) {
                        // A non-zero status or a null payload is reported as op -1 carrying the
                        // status. A success is rendered through updateUserInfo, exactly as the
                        // cached row was.
                        if (status != 0 || info == null) {
                            profileView.onOperationError(-1, status);
                        } else {
                            updateUserInfo(info);
                        }
                    }
                }
            };
            // Login is checked again directly on the login module before the callback is
            // subscribed and the request is sent.
            if (ImCoreProvider.getInstance().getAccountLoginModule().isLogined()) {
                // The callback is subscribed before the request is sent and is handed to
                // ProfileResultCallback, which carries the reply back to it.
                Subscription subscription = ContactModule.subscribe(callback);
                GetProfileRequest request = new GetProfileRequest();
                request.UserName = requestName;
                ApiManager.getInstance().sendRequest(ProtocolCommand.getProfileCommand, request,
                        new ProfileResultCallback(contactModule, subscription));
            }
        }
        refreshFriendState(mUserName);
        // True only when the remote path was taken and no cached row existed. For example, online
        // with no local row gives true, telling the caller to wait for the server; a cached row
        // gives false.
        return loadRemote && localInfo == null;
    }

    @Override
    public boolean isFriend(String userName) {
        return ImCoreProvider.getInstance().getContactModule().hasFriend(userName);
    }

    @Override
    public boolean isBlacklisted() {
        return ImCoreProvider.getInstance().getContactModule().shouldReportProfile();
    }

    /**
     * Reads the contact module's cache, whereas getRemark loads the friend from the database.
     */
    private Friend getFriend() {
        return ImCoreProvider.getInstance().getContactModule().getCachedFriend(mUserName);
    }

    @Override
    protected boolean shouldSkipMoment() {
        // Moments are skipped when the relation is 5.
        return getRelation() == 5;
    }

    @Override
    public boolean setRemark(String remark) {
        if (isOnlineAndLoggedIn(true)) {
            // An unchanged remark returns false without sending anything. A null remark skips the
            // comparison and is always sent.
            if (remark != null) {
                Friend friend = getFriend();
                if (friend != null && remark.equals(friend.getRemark())) {
                    return false;
                }
            }
            // Raised before the request is issued, so a list update that follows it already finds
            // the flag set.
            remarkPending = true;
            ContactModule.setContactRemark(mUserName, remark);
            return true;
        }
        return false;
    }

    @Override
    public String getRemark() {
        Friend friend = ImCoreProvider.getInstance().getContactModule().loadFriendFromDb(mUserName);
        return friend != null ? friend.getRemark() : null;
    }

    @Override
    public boolean setHideMoments(boolean hide) {
        if (isOnlineAndLoggedIn(true)) {
            // Records the target value so onFriendListLoaded can confirm it against the friend's
            // flags.
            pendingVerifyState = hide ? 1 : 0;
            // The info flags hold bit 128, the bit isSpecialFriend confirms.
            ImCoreProvider.getInstance().getContactModule().applyContactBits(new FriendFlags(mUserName).setInfoFlags(hide));
            return true;
        }
        return false;
    }

    @Override
    public boolean isVerified() {
        // Reads the same flag that setHideMoments writes.
        return FriendFlags.isSpecialFriend(getFriend());
    }

    @Override
    public boolean setStarred(boolean starred) {
        if (isOnlineAndLoggedIn(true)) {
            // Records the target value so onFriendListLoaded can confirm it through
            // isVerifiedFriend.
            pendingStarState = starred ? 1 : 0;
            // The mask flags hold bit 4, the bit isVerifiedFriend confirms.
            ImCoreProvider.getInstance().getContactModule().applyContactBits(new FriendFlags(mUserName).setMaskFlags(starred));
            return true;
        }
        return false;
    }

    @Override
    public boolean isStarred() {
        return isOnlineAndLoggedIn(true) && ImCoreProvider.getInstance().getContactModule().deleteContact(this.mUserName);
    }

    // 与该用户的关系类型，用户名为空时返回 0
    int getRelation() {
        // Codes are tried in priority order: special registration type 4096, friend 2, flagged
        // friend 5, a stored incoming request 6, a possible-friend match 1, otherwise 3. For
        // example, a non-friend with a row in the request table gets 6 even if they would also
        // match as a possible friend.
        if (!TextUtils.isEmpty(mUserName)) {
            if (ContactNameUtil.isSpecialRegType(userInfo)) {
                // 特殊联系人
                return 4096;
            } else {
                ContactModule core = ImCoreProvider.getInstance().getContactModule();
                if (core.hasFriend(mUserName)) {
                    return 2;

                } else if (core.hasFlaggedFriend(mUserName)) {
                    // 星标好友
                    return 5;
                } else {
                    ContactVerifyManager verifyManager = ImCoreProvider.getInstance().getContactVerifyManager();
                    WhereCondition condition = RequestFriendDao.Properties.UserName.eq(mUserName);
                    CountQuery countQuery = QueryBuilder.internalCreate(verifyManager.getRequestFriendDao()).where(condition).buildCount();
                    // A null query is treated the same as a count of zero.
                    boolean reqReceived = countQuery != null && countQuery.count() > 0L;
                    if (reqReceived) {
                        return 6;
                    } else {
                        // 是否通信录朋友
                        return ImCoreProvider.getInstance().getPossibleFriendManager().findPossibleFriend(mUserName, 7) != null ? 1 : 3;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public boolean requestFriend(int source, String message, boolean addMoments) {
        // Any source that passes the online check returns true. Only source 101 issues a verify
        // request, and only when mUserName is non-empty.
        if (isOnlineAndLoggedIn(true)) {
            ContactVerifyManager contactModule = ImCoreProvider.getInstance().getContactVerifyManager();
            switch (source) {
                case 101:
                    String userName = mUserName;
                    if (!TextUtils.isEmpty(userName)) {
                        contactModule.verifyUser(2, new String[]{userName},
                                new String[]{""}, new int[]{source}, message,
                                contactModule.new VerifyUserCallbackWrapper(new UserSearchCallback() {
                                    @Override
                                    public void onUserSearchResult(int iRet, ArrayList<UserResultInfo> list) {
                                        if (profileView != null) {
                                            // Picks this user's result code from the list. When it
                                            // returns -1, the callback's overall iRet is reported
                                            // instead, so a failure still carries a code.
                                            int paramInt = ContactVerifyManager.findResultCode(mUserName, list);
                                            if (paramInt == 0) { // OK
                                                profileView.onRequestSent();
                                            } else {
                                                profileView.onOperationError(5, paramInt == -1 ? iRet : paramInt);
                                            }
                                        }
                                    }
                                }, userName, message, 2));
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean acceptFriendRequest(int source) {
        if (isOnlineAndLoggedIn(true)) {
            ContactVerifyManager contactModule = ImCoreProvider.getInstance().getContactVerifyManager();
            // Source 101 is excluded. For any other source, the stored request supplies the
            // ticket; without a stored request the method returns false.
            if (source != 101) {
                RequestFriend requestFriend = contactModule.getRequestFriend(mUserName);
                if (requestFriend != null) {
                    contactModule.acceptVerifyUsers(new String[]{mUserName}, new String[]{requestFriend.getTicket()}, new int[]{source},
                            new UserSearchCallback() {
                                @Override
                                public void onUserSearchResult(int status, ArrayList<UserResultInfo> arrayList) {
                                    if (profileView != null) {
                                        int resultCode = ContactVerifyManager.findResultCode(mUserName, arrayList);
                                        if (resultCode == 0) { // OK
                                            profileView.onFriendRequestAccepted();
                                            profileView.showRelation(2);
                                        } else {
                                            profileView.onOperationError(5, resultCode == -1 ? status : resultCode);
                                        }
                                    }
                                }
                            });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * info is stored before getRelation and updateFriendInfo run, because both read userInfo. The
     * view then receives friend state, names, cover, avatar, profile info and relation, in that
     * order.
     */
    final void updateUserInfo(UserInfo info) {
        if (info != null) {
            this.userInfo = info;

            if (profileView != null) {
                int relation = getRelation();
                boolean isSpecialAccount = relation == 4096;

                // 更新好友属性

                Friend friend = getFriend();
                if (friend == null) {
                    // Without a cached friend the friend-state flag is shown as false.
                    profileView.showFriendState(false);
                } else {
                    profileView.showFriendState(FriendFlags.isSpecialFriend(friend));

                    // A relation string is looked up only for non-special accounts; -1 means no
                    // string applies.
                    int regTypeStrId = isSpecialAccount ? -1 : ContactHelper.getRelationStringRes(friend.getFriendSource());
                    if (regTypeStrId != -1) {
                        getContext().getString(regTypeStrId);
                    }
                }

                // 更新显示名
                updateFriendInfo(friend);

                // 更新封面
                profileView.showCoverImage(info.getPcBigCoverImgUrl(), info.getPcOrgCoverImgUrl());
                // 更新头像
                profileView.showAvatar(info.getSex(), info.getPcSmallHeadImgUrl(), info.getPcBigHeadImgUrl());
                // 用户信息
                profileView.showProfileInfo(info.getSex(), AgeUtils.calculateAge(info.getBirthYear(),
                                info.getBirthMonth(), info.getBirthDay()), ProfileNavigator.joinNonEmpty(info.getPcCity(), info.getPcCountry()),
                        info.getPcSignature());

                profileView.showRelation(relation);
            }
        }
    }

    /**
     * Without a stored UserInfo nothing is shown. With a friend, the display name comes from the
     * friend record, and the nickname appears only when a remark exists; for example, remark "Bob"
     * over nickname "Robert" shows both. Without a friend, special registration types show their
     * label and others show the UserInfo nickname.
     */
    final void updateFriendInfo(Friend friend) {
        if (userInfo != null) {
            String displayName;
            boolean special;
            String nickName;
            boolean setupNickName = false;

            if (friend != null) {
                displayName = ContactNameUtil.getFriendDisplayName(friend);
                special = ContactNameUtil.isGroupLinkContact(friend);
                setupNickName = !TextUtils.isEmpty(friend.getRemark());
                nickName = setupNickName ? friend.getNickName() : null;
            } else {
                special = ContactNameUtil.isSpecialRegType(userInfo);
                if (special) {
                    // 特殊类型联系人
                    displayName = ContactNameUtil.getRegTypeLabel(userInfo);
                } else {
                    displayName = userInfo.getNickName();
                }
                nickName = null;
            }
            profileView.showDisplayName(displayName, special);
            // Passing null clears the secondary nickname line whenever no remark is set.
            profileView.setNickName(setupNickName ? nickName : null);
        }
    }

    @Override
    public boolean setPrivacyLevel(int privacyLevel) {
        // Sends privacyLevel for mUserName through ContactModule.reportProfile. A true result only
        // means the call was issued while online.
        if (isOnlineAndLoggedIn(true)) {
            ContactModule.reportProfile(mUserName, privacyLevel);
            return true;
        }
        return false;
    }
}
