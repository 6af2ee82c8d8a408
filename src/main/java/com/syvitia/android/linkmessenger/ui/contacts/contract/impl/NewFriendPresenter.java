/*
 * Builds the new-friend list by merging pending friend requests with suggested contacts from the
 * local database. loadNewFriends reads data and builds texts on a bolts background task, then
 * delivers the sorted result on the UI thread through showNewFriends. addFriends, acceptRequest
 * and removeFriend send actions through the contact verify manager and contact module. Of these,
 * only addFriends reports back, and its error code -11 also triggers a fresh loadNewFriends. Each
 * bean carries either a requestFriend or a possibleFriend, and isPossibleFriend tells them apart
 * by the latter.
 */
package com.syvitia.android.linkmessenger.ui.contacts.contract.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.NewFriendBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.contacts.contract.NewFriendView;
import com.syvitia.android.linkmessenger.utils.ContactHelper;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.PossibleFriendDao;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.module.activity.ActivityManager2;
import com.syvitia.im.core.module.contact.ContactModule;
import com.syvitia.im.core.module.contact.ContactVerifyManager;
import com.syvitia.im.core.storage.contact.UserSearchCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.dao.query.QueryBuilder;

public final class NewFriendPresenter extends BasePresenter implements NewFriendView {

    /* ***************************************************************************************************************
     * Fields
     */
    NewFriendListener view;

    /* ***************************************************************************************************************
     * Constructor
     */
    public NewFriendPresenter(NewFriendListener view) {
        this.view = view;
    }

    /* ***************************************************************************************************************
     * Interface Methods
     */
    @Override
    public void loadNewFriends() {
        // Database and manager reads run off the UI thread here; the view is only touched in the
        // continuation below.
        Task.callInBackground(new Callable<List<NewFriendBean>>() {
            @Override
            public List<NewFriendBean> call() throws Exception {
                // Requests and suggestions are collected separately so that suggestions can be
                // checked against requests before both are merged.
                List<NewFriendBean> friendList = new ArrayList<>();

                List<NewFriendBean> nowFriends = new ArrayList<>();
                List<NewFriendBean> preFriends = new ArrayList<>();

                List<RequestFriend> rfs = ImCoreProvider.getInstance().getContactVerifyManager().listSceneFriendRequests();
                //获取数据库中的可能朋友
                PossibleFriendDao possibleFriendDao = ImCoreProvider.getInstance().getDbManager().getUserDaoSession().possibleFriendDao;
                // Only suggestion rows whose IFlag equals 0 are read, newest AddTime first; the
                // final sort below decides the shown order anyway.
                QueryBuilder<PossibleFriend> listQuery = QueryBuilder.internalCreate(possibleFriendDao).where(PossibleFriendDao.Properties.IFlag.eq(0)).orderDesc(PossibleFriendDao.Properties.AddTime);
                List<PossibleFriend> pfs = listQuery.build().list();

                for (RequestFriend requestFriend : rfs) {
                    NewFriendBean friendBean = new NewFriendBean();
                    friendBean.requestFriend = requestFriend;
                    friendBean.headUrl = requestFriend.getPcSmallImgUrl();
                    friendBean.nickName = requestFriend.getNickName();
                    friendBean.userName = requestFriend.getUserName();
                    friendBean.opercode = requestFriend.getOpcode();
                    // greeting falls back to the relationship, then to a text for the scene
                    String content = requestFriend.getContent();
                    String relationship = requestFriend.getRelationship();
                    // A greeting counts as blank when it is null or only whitespace. The
                    // relationship text is tried next under the same test, then a scene string, so
                    // signatureTxt is never left null for a request.
                    if (content == null || TextUtils.isEmpty(content.trim())) {
                        if (relationship != null && !TextUtils.isEmpty(relationship.trim())) {
                            content = relationship;
                        } else {
                            int sceneRes = ContactHelper.getRelationStringRes(requestFriend.getScene());
                            Context context = getContext();
                            // A result of -1 is treated as the scene having no text of its own;
                            // the generic add-friend message with the sender's nick name is used
                            // instead.
                            if (sceneRes != -1) {
                                content = context.getString(sceneRes);
                            } else {
                                content = context.getString(R.string.new_friend_msg_add_friend_request,
                                        requestFriend.getNickName());
                            }
                        }
                    }
                    friendBean.signatureTxt = content;
                    friendBean.sex = requestFriend.getSex();
                    friendBean.insertTime = requestFriend.getCreateTime();
                    nowFriends.add(friendBean);
                }

                Context context = getContext();
                for (PossibleFriend pf : pfs) {

                    NewFriendBean friendBean = new NewFriendBean();
                    friendBean.possibleFriend = pf;
                    friendBean.headUrl = pf.getPcSmallImgUrl();
                    friendBean.nickName = pf.getNickName();
                    friendBean.userName = pf.getUserName();
                    // Suggestions get opercode -99 instead of a request opcode.
                    friendBean.opercode = -99;
                    Integer type = pf.getContactType();
                    String info = "";

                    // The contact type picks the hint text. Type 7 uses the phone book name for
                    // pcThirdID, 11 the name from getVkFriendName and 9 the name from
                    // getFbFriendName, each with a nameless fallback string. Any other type keeps
                    // an empty hint.
                    if (type.intValue() == 7) {
                        String name = ContactModule.getDisplayNameByPhone(pf.getPcThirdID());
                        if (!TextUtils.isEmpty(name)) {
                            info = context.getString(R.string.contact_newfriends_recommend_txt_phone, new Object[]{name});
                        } else {
                            info = context.getString(R.string.contact_newfriends_recommend_txt_phone1);
                        }
                    } else if (type.intValue() == 11) {
                        String name = ImCoreProvider.getInstance().getThirdPartyManager().getVkFriendName(pf.getPcThirdID());
                        if (!TextUtils.isEmpty(name)) {
                            info = context.getString(R.string.contact_newfriends_recommend_txt_vk, new Object[]{name});
                        } else {
                            info = context.getString(R.string.contact_newfriends_recommend_txt_vk1);
                        }
                    } else if (type.intValue() == 9) {
                        String name = ImCoreProvider.getInstance().getThirdPartyManager().getFbFriendName(pf.getPcThirdID());
                        if (!TextUtils.isEmpty(name)) {
                            info = context.getString(R.string.contact_newfriends_recommend_txt_fb, new Object[]{name});
                        } else {
                            info = context.getString(R.string.contact_newfriends_recommend_txt_fb1);
                        }
                    }
                    friendBean.signatureTxt = info;
                    friendBean.sex = pf.getSex();
                    friendBean.insertTime = pf.getAddTime();

                    // isExist stays true unless some request already has this user name, so a user
                    // who both sent a request and is suggested appears once, as the request. For
                    // example, requests from a and b with suggestions b and c give a, b (as a
                    // request) and c.
                    boolean isExist = true;
                    for (NewFriendBean friend : nowFriends) {
                        if (friend.userName.equals(pf.getUserName())) {
                            isExist = false;
                        }
                    }
                    if (isExist) {
                        preFriends.add(friendBean);
                    }
                }
                // Requests are added before suggestions, but the NComparator sort decides the
                // final order.
                friendList.addAll(nowFriends);
                friendList.addAll(preFriends);

                Collections.sort(friendList, new NewFriendBean.NComparator());

                return friendList;
            }
        }).continueWith(new Continuation<List<NewFriendBean>, Object>() {
            @Override
            public Object then(Task<List<NewFriendBean>> task) throws Exception {
                // A failed load is only logged; the view gets no callback, neither showNewFriends
                // nor onError.
                if (task.isFaulted()) {
                    Log.e("NewFriendPresenter", "loadNewFriends failed", task.getError());
                    return null;
                }
                if (view != null) {
                    view.showNewFriends(task.getResult());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    public void addFriends(String userName, String nickName, int shareCardScene) {
        // verifyUser takes parallel arrays, so a single add is wrapped as one-element arrays that
        // match at index 0.
        String[] intiUserNames = {userName};
        String[] intiNickNames = {nickName};
        int[] intiRelationShares = {shareCardScene};

        ImCoreProvider.getInstance().getContactVerifyManager().verifyUser(2, intiUserNames, intiNickNames, intiRelationShares, null, new UserSearchCallback() {
            @Override
            public void onUserSearchResult(int errorCode, ArrayList<UserResultInfo> userResultInfoList) {
                if (view != null) {
                    if (errorCode == 0) {
                        // On success, the view gets only the user names that getSuccessUserNames
                        // takes from the results.
                        view.onFriendsAdded(ContactVerifyManager.getSuccessUserNames(userResultInfoList));
                    } else {
                        // Failures pass the code with a null message, so the view has to supply
                        // its own text for the code.
                        view.onError(errorCode, null);
                        if (errorCode == -11) {
                            // For -11, the list is also reloaded after the error has been
                            // reported.
                            loadNewFriends();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void acceptRequest(NewFriendBean item) {
        ContactVerifyManager contactVerifyManager = ImCoreProvider.getInstance().getContactVerifyManager();
        // Reads item.requestFriend, which loadNewFriends sets only on beans built from requests.
        // The name, ticket and scene go as one-element parallel arrays, and no completion is
        // observed here.
        contactVerifyManager.acceptVerifyUsers(new String[]{item.requestFriend.getUserName()},
                new String[]{item.requestFriend.getTicket()}, new int[]{item.requestFriend.getScene()}, null);
    }

    @Override
    public void removeFriend(NewFriendBean item) {
        // Ignores the suggestion by user name through the contact module; the list is not reloaded
        // here, so the shown list changes only when the caller reloads or edits it.
        ImCoreProvider.getInstance().getContactModule().ignorePossibleFriend(item.userName);
    }

    @Override
    public boolean isPossibleFriend(NewFriendBean item) {
        // True for suggestion beans, which carry possibleFriend; request beans built by
        // loadNewFriends are not given one.
        return (item.possibleFriend != null);
    }

    @Override
    public boolean isInviteAllowed() {
        ActivityManager2 activityManager = ImCoreProvider.getInstance().getActivityManager();
        // Same invite test as ContactsPresenter.isInviteAllowed.
        return activityManager.isTipActive();
    }
}
