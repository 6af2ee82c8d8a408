/*
 * Shows a user's Facebook friends who may also use the app, and lets the user add them, view their
 * profiles or search among them. onCreate registers the presenter's Facebook login callback,
 * builds the list with a search header and, on a fresh start, runs FbTokenTask against the
 * presenter. The presenter reports back through FacebookView. Depending on the callback, it opens
 * Facebook login, checks the linked Facebook id, uploads the friend link or loads possible friends
 * in the background and hands them to the adapter on the UI thread. The pendingFbSync flag ties an
 * upload started in onLoginSuccess to the onComplete or onError that follows it. onActivityResult
 * routes results from the search, profile and verify screens, and forwards all other results to
 * the Facebook CallbackManager.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.InviteFriendAdapter2;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.search.FacebookFriendPresenter;
import com.syvitia.android.linkmessenger.ui.add.search.FbTokenTask;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.module.contact.PossibleFriendManager;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Receives adapter row events through InviteFriendAdapter2.Listener and clicks on the search
 * header through View.OnClickListener.
 */
public class AddFbFriendActivity extends BaseActivity implements InviteFriendAdapter2.Listener, View.OnClickListener {
    private final String TAG = AddFbFriendActivity.class.getSimpleName();
    /**
     * Holds the last "userName" extra from a result with requestCode 101; it is written in
     * onActivityResult only.
     */
    private String userName;
    InviteFriendAdapter2 friendListAdapter;
    Context context;
    ExpandableListView friendListView;
    CallbackManager callbackManager;
    LoginButton fbLoginButton;
    /**
     * Both dialogs are built as non-cancelable, so the user has to press one of their buttons to
     * leave them.
     */
    Dialog updateFbDialog, usedFbDialog;
    /**
     * Created when the activity is constructed, so it posts to the thread that built the activity;
     * the used-account dialog relies on it to finish the screen.
     */
    Handler mHandler = new Handler();
    /**
     * Set after addFacebookFriends is called for the current fbUserId. The next onComplete saves
     * that id to the account and requests friends, while onError only hides the wait dialog. Every
     * onError path resets it to false.
     */
    boolean pendingFbSync;
    /**
     * Both lists go to RecommendSearchActivity as they are; nothing in this class adds to them.
     */
    private ArrayList<SearchBean> searchList = new ArrayList<>();
    private ArrayList<SearchBean> recommendList = new ArrayList<>();

    /**
     * Starts the screen with no extras and asks for no result.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, AddFbFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected final BasePresenter createPresenter() {
        // The FacebookView instance is the only channel through which the presenter reports login,
        // token and sync outcomes to this screen.
        return new FacebookFriendPresenter(new FacebookView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the SDK is ready when the layout containing the
        // LoginButton is inflated.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.invite_fb_friend_activity);

        final FacebookFriendPresenter facebookFriendPresenter = (FacebookFriendPresenter) getPresenter();
        // Clears the unread count kept under key 9; each finished list load clears it again.
        ImCoreProvider.getInstance().getFriendNoticeModule().clearUnread(9);
        context = this;
        callbackManager = CallbackManager.Factory.create();
        // Login results reach the presenter's loginCallback only when onActivityResult passes them
        // to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, ((FacebookFriendPresenter) getPresenter()).loginCallback);
        fbLoginButton = (LoginButton) findViewById(R.id.fblogin);
        fbLoginButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday, user_friends"));

        friendListAdapter = new InviteFriendAdapter2(this);
        friendListAdapter.setListener(this);
        // An invite message is shown only while the invite module's tip is active; otherwise the
        // adapter gets null.
        if (ImCoreProvider.getInstance().getInviteModule().isTipActive()) {
            friendListAdapter.setInviteMessage(ImCoreProvider.getInstance().getInviteModule().getTipText());
        } else {
            friendListAdapter.setInviteMessage(null);
        }
        friendListView = (ExpandableListView) findViewById(R.id.invite_friend_listview);

        //搜索
        View headView = View.inflate(this, R.layout.layout_search_editfake, null);
        TextView tvSearch = (TextView) headView.findViewById(R.id.et_search_txt);
        tvSearch.setOnClickListener(this);
        tvSearch.setText(R.string.add_txt_fbfriend_search);
        friendListView.addHeaderView(headView);

        friendListView.setGroupIndicator(null);
        friendListView.setAdapter(friendListAdapter);
        // Expands every group that exists at this point; groups the adapter adds later are not
        // expanded by this loop.
        for (int i = 0; i < friendListAdapter.getGroupCount(); ++i)
            friendListView.expandGroup(i);
        friendListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes the group click, so the user cannot collapse the groups
                // expanded above.
                return true;
            }
        });
        TextView mTextView = (TextView) findViewById(R.id.title_bar_title);
        mTextView.setText(getString(R.string.add_txt_fbfriend_search));
        initTitleBar();

        // Not run when the activity is recreated from saved state, so the token check and wait
        // dialog start only on first creation.
        if (savedInstanceState == null) {
            //add fb friends
            showWaitDialogRes(R.string.msg_waiting, true);
            // The presenter gets its activity reference before the task starts, in case the task
            // needs it.
            facebookFriendPresenter.activity2 = this;
            CustomAsyncTask task = new FbTokenTask(facebookFriendPresenter);
            // Uses executeOnExecutor with the shared thread pool when hasHoneycomb is true, and
            // plain execute otherwise.
            if (NetworkUtils.hasHoneycomb()) {
                task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search header is handled; other view ids fall through without effect.
        switch (v.getId()) {
            //搜索联系人
            case R.id.et_search_txt:
                // Opens the search screen with the lists, the names already invited, a title and
                // 0. Its listener reuses requestFriend and openProfile with the search activity as
                // host, and ignores invites.
                RecommendSearchActivity.start(this, searchList, recommendList,
                        friendListAdapter.getInvitedNames(), getString(R.string.add_txt_fbfriend_search),
                        0, new com.syvitia.android.linkmessenger.ui.add.search.PossibleFriendManager.PossibleFriendListener() {
                            @Override
                            public void onInvite(Activity activity, PossibleFriend item) {

                            }

                            @Override
                            public void onAdd(Activity activity, PossibleFriend item) {
                                requestFriend(activity, item);
                            }

                            @Override
                            public void onDetail(Activity activity, PossibleFriend item) {
                                openProfile(activity, item);
                            }
                        });
                break;
        }
    }

    @Override
    public final void onItemSelected(PossibleFriend item) {
        // Selecting a row in the adapter opens that friend's profile from this activity.
        openProfile(this, item);
    }

    @Override
    public final void onItemClick(PossibleFriend contact) {

    }

    @Override
    public final void onInvite() {

    }

    @Override
    public final void onAddFriend(PossibleFriend item) {
        // The add button on a row goes through the same network check and verify screen as the
        // search screen's onAdd.
        requestFriend(this, item);
    }

    private void requestFriend(Activity activity, PossibleFriend item) {
        // When getNetworkType returns 0, a long network toast is shown on the given activity, and
        // neither the verify screen nor the statistics event happens.
        if (NetworkUtils.getNetworkType(this) == 0) {
            Toast.makeText(activity, R.string.notice_tip_txt_network, Toast.LENGTH_LONG).show();
        } else {
            // Uses the values 101 and 104; 101 is also the requestCode that onActivityResult
            // handles with the "userName" extra.
            AddFriendVerifyActivity.startVerifyWithSource(activity, item.getUserName(), 101, 104);
            StatisticsAgent.getInstance().onEvent("02038000");
        }
    }

    /**
     * Static so the search listener can call it with the search activity. The value 100 matches
     * the request branch in onActivityResult that reads "reslut.username".
     */
    private static void openProfile(Activity activity, PossibleFriend item) {
        ProfileNavigator.openFriendProfile(activity, item.getUserName(), item.getNickName(), 104, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful 110 result replaces the code with its "request" extra (0 if absent), so a
        // result relayed by the search screen is routed as that request. For example, extra 100
        // leads into the profile branch below. This path expects data to be non-null.
        int request = requestCode;
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            request = data.getIntExtra("request", 0);
        }
        // After any 110 result, invited names are copied from the shared PossibleFriendManager and the
        // cache is cleared. The next search therefore starts empty.
        if (requestCode == 110) {
            friendListAdapter.setInvitedNames(com.syvitia.android.linkmessenger.ui.add.search.PossibleFriendManager.getInstance().keywords);
            com.syvitia.android.linkmessenger.ui.add.search.PossibleFriendManager.getInstance().clear();
        }
        // A profile result counts only on RESULT_OK with a non-empty "reslut.username"; that name
        // is then marked as invited in the adapter.
        if (request == 100) {
            if (Activity.RESULT_OK == resultCode) {
                String username = data.getStringExtra("reslut.username");
                if (!TextUtils.isEmpty(username)) {
                    friendListAdapter.addInvitedName(username);
                }
            } else if (resultCode == -11) {
                data.getStringExtra("reslut.username");
            }
        } else if (101 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                userName = data.getStringExtra("userName");
                friendListAdapter.addInvitedName(userName);
            } else if (resultCode == 3) {
                userName = data.getStringExtra("userName");
            } else if (resultCode == 4) {
                userName = data.getStringExtra("userName");
                friendListAdapter.addInvitedName(userName);
            }
        } else {
            // Every other code goes to callbackManager, which is how the Facebook login result
            // returns to the presenter's loginCallback.
            callbackManager.onActivityResult(request, resultCode, data);
        }
    }

    /**
     * Presenter-facing view: each callback turns a presenter outcome into dialogs, a list refresh
     * or finishing the screen.
     */
    private class FacebookView implements FacebookFriendPresenter.FacebookFriendView {
        @Override
        public void onNoNewFriends() {
            // Without a network, checkNetwork(true) fails and the method returns before any
            // loading starts.
            if (!checkNetwork(true))
                return;
            showWaitDialog(getString(R.string.new_friend_msg_search_friend), true);
            // Builds the rows on a Bolts background thread; the continuation that fills the
            // adapter runs on the UI thread.
            Task.callInBackground(new Callable<ArrayList<SearchBean>>() {
                @Override
                public ArrayList<SearchBean> call() throws Exception {
                    getPresenter();
                    String txt = context.getString(R.string.contact_relation_txt_facebook);
                    List<PossibleFriend> viewList = FacebookFriendPresenter.getPossibleFriends();
                    ArrayList<SearchBean> list = new ArrayList<>();
                    // Collects the user names of pending friend requests so those people are left
                    // out of the list.
                    List<RequestFriend> requestList = ImCoreProvider.getInstance().getRequestFriendModule().getRequestFriendList();
                    Set<String> keys = new HashSet<>();
                    for (RequestFriend friend : requestList) {
                        keys.add(friend.getUserName());
                    }
                    // A null or empty possible-friend list yields an empty result, and the
                    // continuation then hides the list.
                    if (viewList != null && viewList.size() > 0) {
                        for (PossibleFriend friend : viewList) {
                            if(!keys.contains(friend.getUserName())) {
                                // Only possible friends with contact type 9 become rows; all
                                // others are skipped.
                                if (friend.getContactType() == 9) {
                                    String name = ImCoreProvider.getInstance().getThirdContactModule().getFbFriendName(friend.getPcThirdID());
                                    SearchBean bean = new SearchBean(friend);
                                    // The title is chosen in this order: the name from the
                                    // third-party contact module, then the nickname with brackets
                                    // stripped, then the raw third-party id. With no stored name
                                    // and an empty nickname, the id itself is shown.
                                    if (TextUtils.isEmpty(name)) {
                                        if (TextUtils.isEmpty(friend.getNickName()))
                                            bean.headString = friend.getPcThirdID();
                                        else
                                            bean.headString = ContactNameUtil.stripBrackets(friend.getNickName());
                                    } else {
                                        bean.headString = name;
                                    }
                                    // The subtitle always uses the stripped nickname, even when it
                                    // is empty or the title already uses it.
                                    bean.secondString = ContactNameUtil.stripBrackets(friend.getNickName());
                                    bean.inviteAvatarUrl = ImCoreProvider.getInstance().getThirdContactModule().getFbFriendPhoto(friend.getPcThirdID());
                                    list.add(bean);
                                    // The relation text is set on the PossibleFriend object
                                    // itself, not on the SearchBean.
                                    friend.setContent(txt);
                                }
                            }
                        }
                    }
                    return list;
                }
            }).continueWith(new Continuation<ArrayList<SearchBean>, Void>() {
                @Override
                public Void then(Task<ArrayList<SearchBean>> task) throws Exception {
                    // continueWith runs even when the background call failed, in which case
                    // getResult returns null and that null is handed to the adapter.
                    friendListAdapter.setSearchFriends(task.getResult());
                    friendListAdapter.notifyDataSetChanged();
                    ImCoreProvider.getInstance().getFriendNoticeModule().clearUnread(9);
                    // When the adapter is empty, the whole list view, including the search header,
                    // is hidden.
                    if (friendListAdapter.getCount() == 0) {
                        friendListView.setVisibility(View.GONE);
                    }
                    // The wait dialog is hidden only after the adapter is updated.
                    showWaitDialog(getString(R.string.new_friend_msg_search_friend), false);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);
        }

        @Override
        public void onCancel() {
            // A plain cancel only hides the wait dialog and leaves the screen open.
            showWaitDialog(getString(R.string.new_friend_msg_search_friend), false);
        }

        @Override
        public void onLoginCancel() {
            showWaitDialog(getString(R.string.new_friend_msg_search_friend), false);
            // Canceling the login closes the screen, since there are no friends to show without
            // it.
            finish();
        }

        @Override
        public void onLoginFailed() {
            showWaitDialog(getString(R.string.new_friend_msg_search_friend), false);
            // A failed login keeps the screen open and shows the invalid-token message for a long
            // duration.
            ToastUtil.showToastResDuration(R.string.err_txt_fb_token_invalid, Toast.LENGTH_LONG);
        }

        @Override
        public void onNoToken() {
            // When the package with this fixed name is installed, the wait dialog is hidden before
            // login; otherwise it stays up during login.
            if (AppUtils.isAppInstalled(getApplicationContext(), "com.facebook.katana")) {
                showWaitDialogRes(R.string.msg_waiting, false);
            }
            // Triggers the SDK login flow programmatically; its outcome comes back through
            // onActivityResult and the registered callback.
            fbLoginButton.performClick();
        }

        @Override
        public void onLoginSuccess() {
            // A login without a network ends the screen rather than leaving it waiting.
            if (!checkNetwork(true)) {
                finish();
                return;
            }
            AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
            FacebookFriendPresenter facebookFriendPresenter = ((FacebookFriendPresenter) getPresenter());
            // Asks before relinking only when the account already has a non-zero Facebook id that
            // differs from the logged-in one. A stored 0 goes straight to the upload. A fbUserId
            // that is not numeric makes parseLong throw here.
            if (account.getFBUserID() != 0 && account.getFBUserID() != Long.parseLong(facebookFriendPresenter.fbUserId)) {
                updateFbDialog = DialogUtils.showTwoButtonDialog(AddFbFriendActivity.this, getString(R.string.me_account_social_msg_updatefb),
                        getString(R.string.dlg_title_notice), getString(R.string.me_account_social_btn_update), getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, it uploads the link for the new id and sets
                                // pendingFbSync, so the following onComplete saves that id to the
                                // account.
                                StatisticsAgent.getInstance().onEvent("04020409");
                                showWaitDialogRes(R.string.msg_waiting, true);
                                FacebookFriendPresenter presenter = (FacebookFriendPresenter) getPresenter();
                                FacebookFriendPresenter.getContactModule();
                                PossibleFriendManager.addFacebookFriends(new String[]{""}, presenter.fbUserId);
                                pendingFbSync = true;
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On decline, it logs out of Facebook, ignoring any exception, and closes
                        // the screen without changing the account.
                        showWaitDialogRes(R.string.msg_waiting, false);
                        try {
                            LoginManager.getInstance();
                            LoginManager.getInstance().logOut();
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                        finish();
                    }
                });
                // The dialog cannot be dismissed by touching outside it or pressing back, so one
                // of the two buttons must decide.
                updateFbDialog.setCanceledOnTouchOutside(false);
                updateFbDialog.setCancelable(false);
                updateFbDialog.show();
            } else {
                // With no conflicting id, the upload starts immediately, and pendingFbSync waits
                // for its outcome.
                showWaitDialogRes(R.string.msg_waiting, true);
                FacebookFriendPresenter.getContactModule();
                PossibleFriendManager.addFacebookFriends(new String[]{""}, facebookFriendPresenter.fbUserId);
                pendingFbSync = true;
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // Error code -50 shows a single-button notice that ends in logout and finish. Every
            // other code either reloads the list or just hides the wait dialog.
            if (errCode == -50) {
                showWaitDialog(null, false);
                usedFbDialog = DialogUtils.showTitledSingleButtonDialog(AddFbFriendActivity.this, getString(R.string.me_account_social_msg_usedfb), null, R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Logout and finish are posted to the handler, so they run after the click
                        // handling and dismiss have returned.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoginManager.getInstance();
                                LoginManager.getInstance().logOut();
                                AddFbFriendActivity.this.finish();
                            }
                        });

                    }
                });
                usedFbDialog.setCanceledOnTouchOutside(false);
                usedFbDialog.setCancelable(false);
                usedFbDialog.show();




            } else if (!pendingFbSync) {
                if (!checkNetwork(true))
                    return;
                showWaitDialog(getString(R.string.new_friend_msg_search_friend), true);
                Task.callInBackground(new Callable<ArrayList<SearchBean>>() {
                    @Override
                    public ArrayList<SearchBean> call() throws Exception {
                        getPresenter();
                        String txt = context.getString(R.string.contact_relation_txt_facebook);
                        List<PossibleFriend> viewList = FacebookFriendPresenter.getPossibleFriends();
                        ArrayList<SearchBean> list = new ArrayList<>();
                        List<RequestFriend> requestList = ImCoreProvider.getInstance().getRequestFriendModule().getRequestFriendList();
                        Set<String> keys = new HashSet<>();
                        for (RequestFriend friend : requestList) {
                            keys.add(friend.getUserName());
                        }
                        if (viewList != null && viewList.size() > 0) {
                            for (PossibleFriend friend : viewList) {
                                if(!keys.contains(friend.getUserName())) {
                                    if (friend.getContactType() == 9) {
                                        String name = ImCoreProvider.getInstance().getThirdContactModule().getFbFriendName(friend.getPcThirdID());
                                        SearchBean bean = new SearchBean(friend);
                                        if (TextUtils.isEmpty(name)) {
                                            if (TextUtils.isEmpty(friend.getNickName()))
                                                bean.headString = friend.getPcThirdID();
                                            else
                                                bean.headString = ContactNameUtil.stripBrackets(friend.getNickName());
                                        } else {
                                            bean.headString = name;
                                        }
                                        bean.secondString = ContactNameUtil.stripBrackets(friend.getNickName());
                                        bean.inviteAvatarUrl = ImCoreProvider.getInstance().getThirdContactModule().getFbFriendPhoto(friend.getPcThirdID());
                                        list.add(bean);
                                        friend.setContent(txt);
                                    }
                                }
                            }
                        }
                        return list;
                    }
                }).continueWith(new Continuation<ArrayList<SearchBean>, Void>() {
                    @Override
                    public Void then(Task<ArrayList<SearchBean>> task) throws Exception {
                        friendListAdapter.setSearchFriends(task.getResult());
                        friendListAdapter.notifyDataSetChanged();
                        ImCoreProvider.getInstance().getFriendNoticeModule().clearUnread(9);
                        if (friendListAdapter.getCount() == 0) {
                            friendListView.setVisibility(View.GONE);
                        }
                        showWaitDialog(getString(R.string.new_friend_msg_search_friend), false);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR, null);
            } else {
                // A failed upload only hides the wait dialog; the account's Facebook id is left
                // unchanged.
                showWaitDialogRes(R.string.msg_waiting, false);
            }
            // Reset on every path, including the -50 dialog, so a later onComplete will not save
            // an id from an upload that failed.
            pendingFbSync = false;
        }

        @Override
        public void onComplete() {
            // The flag is cleared before the work, so a later onComplete takes the list-loading
            // branch. The new id is saved to the account, and friends are requested with the
            // current access token. Any exception, such as a non-numeric id or a missing token, is
            // caught and ignored.
            if(pendingFbSync) {
                try {
                    pendingFbSync = false;
                    com.syvitia.im.core.dao.model.AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
                    FacebookFriendPresenter facebookFriendPresenter = ((FacebookFriendPresenter) getPresenter());
                    account.setFBUserID(Long.parseLong(facebookFriendPresenter.fbUserId));
                    ImCoreProvider.getInstance().getAccountModule().saveAccount(account);
                    facebookFriendPresenter.requestFbFriends(AccessToken.getCurrentAccessToken().getToken());
                } catch (Exception e) {
                }
                return;
            }
            // Without a pending upload, onComplete loads the list the same way as onNoNewFriends
            // and onError.
            if (!checkNetwork(true))
                return;
            showWaitDialog(getString(R.string.new_friend_msg_search_friend), true);
            Task.callInBackground(new Callable<ArrayList<SearchBean>>() {
                @Override
                public ArrayList<SearchBean> call() throws Exception {
                    getPresenter();
                    String txt = context.getString(R.string.contact_relation_txt_facebook);
                    List<PossibleFriend> viewList = FacebookFriendPresenter.getPossibleFriends();
                    ArrayList<SearchBean> list = new ArrayList<>();
                    List<RequestFriend> requestList = ImCoreProvider.getInstance().getRequestFriendModule().getRequestFriendList();
                    Set<String> keys = new HashSet<>();
                    for (RequestFriend friend : requestList) {
                        keys.add(friend.getUserName());
                    }
                    if (viewList != null && viewList.size() > 0) {
                        for (PossibleFriend friend : viewList) {
                            if(!keys.contains(friend.getUserName())) {
                                if (friend.getContactType() == 9) {
                                    String name = ImCoreProvider.getInstance().getThirdContactModule().getFbFriendName(friend.getPcThirdID());
                                    SearchBean bean = new SearchBean(friend);
                                    if (TextUtils.isEmpty(name)) {
                                        if (TextUtils.isEmpty(friend.getNickName()))
                                            bean.headString = friend.getPcThirdID();
                                        else
                                            bean.headString = ContactNameUtil.stripBrackets(friend.getNickName());
                                    } else {
                                        bean.headString = name;
                                    }
                                    bean.secondString = ContactNameUtil.stripBrackets(friend.getNickName());
                                    bean.inviteAvatarUrl = ImCoreProvider.getInstance().getThirdContactModule().getFbFriendPhoto(friend.getPcThirdID());
                                    list.add(bean);
                                    friend.setContent(txt);
                                }
                            }
                        }
                    }
                    return list;
                }
            }).continueWith(new Continuation<ArrayList<SearchBean>, Void>() {
                @Override
                public Void then(Task<ArrayList<SearchBean>> task) throws Exception {
                    friendListAdapter.setSearchFriends(task.getResult());
                    friendListAdapter.notifyDataSetChanged();
                    ImCoreProvider.getInstance().getFriendNoticeModule().clearUnread(9);
                    if (friendListAdapter.getCount() == 0) {
                        friendListView.setVisibility(View.GONE);
                    }
                    showWaitDialog(getString(R.string.new_friend_msg_search_friend), false);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);
        }

    }


}
