/*
 * Runs a screen that logs into VK, loads the user's VK friends and lets them be invited or added.
 * On creation a background login and user-info step runs through VkFriendPresenter, which calls
 * back into this activity (as its VkFriendCallback) to show loading, report failures or deliver
 * friend lists into the expandable list. VK login results come back through onActivityResult and
 * are handed to VKSdk, and a token whose user id matches the bound VK id starts inviteFriends.
 * List rows and the search screen share the same three actions: invite by VK message, open a
 * friend-verify screen, or open a profile. Each async callback checks destroyed before touching
 * views.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.util.DeviceUtils;
import com.syvitia.util.Logger;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.InviteFriendAdapter2;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.add.search.PossibleFriendManager;
import com.syvitia.android.linkmessenger.ui.add.search.VkFriendPresenter;
import com.syvitia.android.linkmessenger.ui.add.search.VkLoginCallable;
import com.syvitia.android.linkmessenger.ui.add.search.VkRecommendCallable;
import com.syvitia.android.linkmessenger.ui.add.search.VkResultContinuation;
import com.syvitia.android.linkmessenger.ui.add.search.VkUserInfoContinuation;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.DecalDownloadPresenter;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.module.config.ConfigModule;
import com.syvitia.libstatistics.StatisticsAgent;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddVkFriendActivity extends BaseActivity implements View.OnClickListener, InviteFriendAdapter2.Listener, VkFriendPresenter.VkFriendCallback {
    private final String TAG = AddVkFriendActivity.class.getSimpleName();

    private InviteFriendAdapter2 friendListAdapter;
    private ExpandableListView friendListView;
    private Dialog updateDialog;
    private Dialog logoutDialog;
    /**
     * Sub-presenter registered in createPresenter; its done and error callbacks close the wait
     * message shown after an invite message is sent.
     */
    private DecalDownloadPresenter inviteLoader;

    @Override
    protected final Presenter createPresenter() {
        // The sub-presenter must exist before the main presenter is returned, because
        // showVkInviteDialog calls downloadSticker on it after each send.
        inviteLoader = new DecalDownloadPresenter(new DecalDownloadPresenter.DecalDownloadCallback() {
            @Override
            public final void onDecalProgress(int i, String s, String s1, long l) {
            }

            @Override
            public final void onDecalsDone(long l, String[] ids) {
                // Closes the wait message opened by the send button in showVkInviteDialog, on
                // success as well as on error below.
                showWaitMessage(null, false);
            }

            @Override
            public final void onDecalError(int ret, String s) {
                showWaitMessage(null, false);
                ErrorHandler.showErrorToast(ret);
            }
        });
        addSubPresenter(inviteLoader);
        // Every getPresenter() cast to VkFriendPresenter in this class relies on this being the
        // presenter returned here.
        return new VkFriendPresenter(this);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AddVkFriendActivity.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves whether a login was in progress, so onCreate does not start a second login chain
        // after the activity is recreated.
        outState.putBoolean("logining", ((VkFriendPresenter)getPresenter()).waitingLogin);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int requset = requestCode;
        // For request 110 with RESULT_OK the real request code is taken from the "request" extra,
        // so the branches below match against that value instead; a missing extra gives 0, which
        // matches none of them.
        if(requestCode == 110 && resultCode == RESULT_OK){
            requset = data.getIntExtra("request", 0);
        }
        if(requestCode == 110){
            // Any result for 110, OK or not, refreshes the list and clears the shared
            // PossibleFriendManager.
            friendListAdapter.notifyDataSetChanged();
            PossibleFriendManager.getInstance().clear();
        }

        if (10485 == requset ) {
            if (RESULT_OK == resultCode){
                // The unwrapped request code is passed to VKSdk.onActivityResult together with the
                // result, and the token arrives in onResult.
                VKSdk.onActivityResult(requset, resultCode, data, new VKCallback<VKAccessToken>() {
                    @Override
                    public void onResult(VKAccessToken token) {
                        // When checkVkAccountUsed(true) returns false the activity is finished,
                        // and the token handling below still runs.
                        if (!checkVkAccountUsed(true)) {
                            Logger.log("devuser AddVkFriendActivity , Logout");
                            finish();
                        }
                        VkFriendPresenter presenter = (VkFriendPresenter) AddVkFriendActivity.this.getPresenter();
                        presenter.vkUserId = token.userId;
                        presenter.accessToken = token.accessToken;
                        String pcVKUid = CoreManager2.getInstance().getCurrentUser().getPcVKUid();
                        // A non-empty bound VK id that differs from the token's user id routes to
                        // onLoadFailed, which offers to update or log out; an empty bound id lets
                        // any account through.
                        if (!TextUtils.isEmpty(pcVKUid) && !pcVKUid.equals(presenter.vkUserId)) {
                            // Logged in with another VK account than the bound one
                            if (presenter.callback != null) {
                                presenter.callback.onLoadFailed();
                            }
                        } else if (TextUtils.isEmpty(presenter.vkUserId)) {
                            Logger.log("devuser AddVkFriendActivity , vkUserId = " + presenter.vkUserId);
                        } else {
                            if (presenter.callback != null) {
                                presenter.callback.onLoadStarted();
                            }
                            // Starts loading with a single empty-string argument; the same call is
                            // made again by the update button in onLoadFailed.
                            presenter.inviteFriends(new String[]{""});
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        // Called with false here and on cancel, against the true call in
                        // onSyncFinished.
                        showWaitDialog(R.string.new_friend_msg_search_friend, false);
                        Toast.makeText(AddVkFriendActivity.this, getString(R.string.login_vk_txt_fail), Toast.LENGTH_LONG).show();
                    }
                });
            }else if(resultCode == RESULT_CANCELED){
                Logger.log("devuser AddVkFriendActivity , RESULT_CANCELED");
                showWaitDialog(R.string.new_friend_msg_search_friend, false);
                finish();
            }
        }

        // Results from the verify screen opened by openVerifyFriend (101); RESULT_OK and result
        // code 4 both mark the returned user name as invited.
        if (101 == requset) {
            if (RESULT_OK == resultCode) {
                friendListAdapter.addInvitedName(data.getStringExtra("userName"));
            }else if(resultCode == 3){
                data.getStringExtra("userName");
            }else if(resultCode == 4){
                friendListAdapter.addInvitedName(data.getStringExtra("userName"));
            }
        } else if (100 == requset) {
            if (RESULT_OK == resultCode) {
                String userName = data.getStringExtra("reslut.username");
                if (!TextUtils.isEmpty(userName)) {
                    friendListAdapter.addInvitedName(userName);
                }
            }else if(-11 == resultCode){
                data.getStringExtra("reslut.username");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_vk_friend_activity);
        // Login is skipped on a restore that saved a login in progress (see onSaveInstanceState).
        VkFriendPresenter prspr = (VkFriendPresenter)getPresenter();

        // Asks the core manager to refresh before the list is built; onSearchResult calls it again
        // once friend data arrives.
        CoreManager2.getInstance().refresh();

        // set title
        ((TextView) findViewById(R.id.title_bar_title)).setText(getString(R.string.contact_friends_txt_vk));
        initBackButton();

        friendListAdapter = new InviteFriendAdapter2(this);
        friendListAdapter.setListener(this);
        // The adapter gets the invite tip text only when VK is supported, otherwise null.
        if (VkFriendPresenter.isVkSupported()) {
            friendListAdapter.setInviteMessage(CoreManager2.getInstance().getInviteModule().getTipText());
        } else {
            friendListAdapter.setInviteMessage(null);
        }

        friendListView = (ExpandableListView) findViewById(R.id.invite_friend_listview);
        // The inflated view is added as a non-selectable list header, not a footer; tapping its
        // text opens the search screen through onClick.
        View footerView = View.inflate(this, R.layout.layout_search_editfake, null);
        TextView edtextSearch = (TextView) footerView.findViewById(R.id.et_search_txt);
        edtextSearch.setOnClickListener(this);
        edtextSearch.setText(R.string.add_txt_vkfriend_search);
        friendListView.addHeaderView(footerView, null, false);
        friendListView.setGroupIndicator(null);
        friendListView.setAdapter(friendListAdapter);
        // All groups are expanded once here, and the group click listener returning true consumes
        // clicks so groups can never be collapsed.
        int groupCount = friendListAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++)
            friendListView.expandGroup(i);
        friendListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        if(savedInstanceState == null || !savedInstanceState.getBoolean("logining")) {
            showLoading(true);
            // The presenter is given this activity before the chain starts; VkLoginCallable runs
            // on a background thread and VkUserInfoContinuation then runs on the UI thread.
            prspr.loginActivity = this;
            bolts.Task.callInBackground(new VkLoginCallable(prspr)).continueWith(new VkUserInfoContinuation(prspr), bolts.Task.UI_THREAD_EXECUTOR, null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_search_txt:
                // The search screen receives the adapter's current search and recommend lists plus
                // a listener that maps invite, detail and add to the same handlers the list rows
                // use.
                RecommendSearchActivity.start(this, friendListAdapter.getSearchFriends(), friendListAdapter.getRecommendFriends(), null,
                        getString(R.string.add_txt_vkfriend_search), 0,
                        new PossibleFriendManager.PossibleFriendListener() {
                            @Override
                            public final void onInvite(Activity a, PossibleFriend friend) {
                                showVkInviteDialog(friend.getPcThirdID());
                            }

                            @Override
                            public final void onDetail(Activity a, PossibleFriend friend) {
                                openVerifyFriend(a, friend);
                            }

                            @Override
                            public final void onAdd(Activity a, PossibleFriend friend) {
                                openProfile(a, friend);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAddFriend(PossibleFriend possibleFriend) {
        openVerifyFriend(this, possibleFriend);
    }

    @Override
    public final void onItemClick(PossibleFriend possibleFriend) {
        showVkInviteDialog(possibleFriend.getPcThirdID());
    }

    @Override
    public final void onItemSelected(PossibleFriend possibleFriend) {
        openProfile(this, possibleFriend);
    }

    /**
     * Only records a statistics event; no invite is sent here.
     */
    @Override
    public final void onInvite() {
        StatisticsAgent.getInstance().onEvent("03020101");
    }

    private static void openProfile(Activity a, PossibleFriend possibleFriend) {
        // The 100 passed here is the value onActivityResult matches to read the username chosen on
        // the profile screen.
        ProfileNavigator.openFriendProfile(a, possibleFriend.getUserName(), possibleFriend.getNickName(),
                112, 100);
    }

    private static void openVerifyFriend(Activity a, PossibleFriend possibleFriend) {
        // A network state of 0 shows a toast and nothing is opened; the same check guards
        // showVkInviteDialog.
        if (DeviceUtils.getNetworkState(a) == 0) {
            Toast.makeText(a, R.string.notice_tip_txt_network, Toast.LENGTH_LONG).show();
        } else {
            // Started with 101, the value onActivityResult matches for verify results.
            AddFriendVerifyActivity.startVerifyWithSource(a, possibleFriend.getUserName(),
                    101, 112);
        }
    }

    /**
     * Shows the dialog that sends an invite message to a VK friend.
     *
     * @param vkId VK user id of the receiver
     */
    private void showVkInviteDialog(final String vkId) {
        // A null VK id does nothing at all.
        if (vkId != null) {
            if (DeviceUtils.getNetworkState(this) == 0) {
                Toast.makeText(this, R.string.notice_tip_txt_network, Toast.LENGTH_LONG).show();
                return;
            }

            String tipText = "";
            if (VkFriendPresenter.isVkSupported()) {
                // The invite statistics event is sent only when VK is supported, before the tip
                // text is chosen.
                StatisticsAgent.getInstance().onEvent("03020102");
                ConfigModule configModule = CoreManager2.getInstance().getConfigModule();
                if (configModule.tipsConfig != null) {
                    String language = com.syvitia.im.core.module.system.ConfigManager.getInstance().getLanguageCode();
                    // Tip text is picked by language and index: English takes entry 0 when
                    // TipCount is above 0, Russian takes entry 1 when TipCount is above 1. For
                    // example Russian with TipCount 1 leaves tipText empty, so the default string
                    // resource is used.
                    if ("en".equals(language) && configModule.tipsConfig.TipCount > 0L) {
                        tipText = configModule.tipsConfig.TipList[0].Vk;
                    } else if ("ru".equals(language) && configModule.tipsConfig.TipCount > 1L) {
                        tipText = configModule.tipsConfig.TipList[1].Vk;
                    }
                }
            }

            // Has no tips? so use default text(not from server)
            String editText = TextUtils.isEmpty(tipText) ? getResources().getString(R.string.add_txt_invite_sms3) : tipText;
            View dlgView = View.inflate(this, R.layout.layout_vk_dialog_content, null);

            final EditText etContent = (EditText) dlgView.findViewById(R.id.dialogvk_content_edit);
            etContent.setText(editText);
            // The field is prefilled with the tip or default text and can be edited before
            // sending; the send button reads whatever it holds then.
            etContent.requestFocus();

            DialogUtils.showSendViewDialog(this, R.string.add_friend_title, dlgView, R.string.btn_ok, R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VkFriendPresenter presenter = (VkFriendPresenter) AddVkFriendActivity.this.getPresenter();
                            String message = etContent.getText().toString();
                            Map<String, Object> map = new HashMap<>();
                            // The VK messages.send call gets the receiver as user_id and the
                            // edited text as message.
                            map.put("user_id", vkId);
                            map.put("message", message);
                            VKParameters parameters = new VKParameters(map);
                            VKRequest request = new VKRequest("messages.send", parameters);
                            request.unregisterObject();
                            // action and inviteMessage are set on the presenter before the request
                            // runs, so its shared vkRequestListener can tell this request apart;
                            // onRequestDone later receives "send_vk_msg" and marks the friend as
                            // invited.
                            presenter.action = "send_vk_msg";
                            presenter.inviteMessage = vkId;
                            request.executeWithListener(presenter.vkRequestListener);
                            // The sub-presenter is started for the same VK id; its done or error
                            // callback closes the wait message shown two lines below.
                            inviteLoader.downloadSticker(vkId);
                            dialogInterface.dismiss();
                            // The dialog is dismissed first, then a wait message covers the screen
                            // until a callback clears it.
                            showWaitMessage(getString(R.string.msg_operating), true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public final void onSearchResult(ArrayList<SearchBean> thirdFriends, ArrayList<SearchBean> hisFriends) {
        // Results arrive asynchronously, so nothing is touched after the activity is destroyed.
        if (!destroyed) {
            // hisFriends fill the recommend section and thirdFriends the search section; the
            // search screen later gets both lists back from the adapter.
            friendListAdapter.setRecommendFriends(hisFriends);// set data
            friendListAdapter.setSearchFriends(thirdFriends);
            friendListAdapter.notifyDataSetChanged();
            CoreManager2.getInstance().refresh();
            // With no rows at all the whole list, including the search header, is hidden.
            if (friendListAdapter.getCount() == 0)
                friendListView.setVisibility(View.GONE);
            showLoading(false);
        }
    }
    /**
     * get vk friends
     */
    @Override
    public final void onSyncFinished() {
        // Runs only while the activity is alive and checkVkAccountUsed(true) passes.
        if (!destroyed && checkVkAccountUsed(true)) {
            showWaitDialog(R.string.new_friend_msg_search_friend, true);
            VkFriendPresenter presenter = (VkFriendPresenter) getPresenter();
            // The same two list instances go to the background callable and the UI-thread
            // continuation, so the continuation reads what the callable filled in.
            ArrayList friends = new ArrayList<>();
            ArrayList otherFriends = new ArrayList<>();
            bolts.Task.callInBackground(new VkRecommendCallable(presenter, friends, otherFriends))
                    .continueWith(new VkResultContinuation(presenter, friends, otherFriends), bolts.Task.UI_THREAD_EXECUTOR, null);
        }
    }

    @Override
    public final void onAuthFailed() {
        // Shown when the VK account is already used by another IM account.
        if (!destroyed) {
            showLoading(false);
            // If the Vk account is already used by another IM account
            logoutDialog = DialogUtils.showNoticeResSingleDialog(this, R.string.me_account_social_msg_usedvk,
                    R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            VKSdk.logout();
                            finish();
                        }
                    });
            // The dialog cannot be cancelled by back or outside taps, so its OK button, which logs
            // out of VK and finishes, is the only way out.
            logoutDialog.setCanceledOnTouchOutside(false);
            logoutDialog.setCancelable(false);
            logoutDialog.show();
        }
    }

    @Override
    public final void onLoadFailed() {
        if (!destroyed) {
            showLoading(false);
            // Also reached from onActivityResult when the VK token belongs to another account than
            // the bound one.
            updateDialog = DialogUtils.showTwoButtonDialog(this, getString(R.string.me_account_social_msg_updatefb),
                    getString(R.string.dlg_title_notice), getString(R.string.me_account_social_btn_update),
                    getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatisticsAgent.getInstance().onEvent("04020408");
                            showLoading(true);
                            ((VkFriendPresenter) AddVkFriendActivity.this.getPresenter()).inviteFriends(new String[]{""});
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoading(false);
                            // Cancel logs out of VK before finishing, so the next visit starts a
                            // fresh VK login.
                            VKSdk.logout();
                            dialog.dismiss();
                            finish();
                        }
                    });
            // As with the logout dialog, only the two buttons can close this one.
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setCancelable(false);
            updateDialog.show();
        }
    }

    @Override
    public final void onLoadStarted() {
        if (!destroyed) {
            showLoading(true);
        }
    }

    @Override
    public final void onRequestDone(String requestVkId, String extraInfo) {
        if (!destroyed) {
            if (requestVkId == null) {
                showLoading(false);
            } else if ("load_vk_friend".equals(requestVkId)) {
                showLoading(false);
            } else if ("send_vk_msg".equals(requestVkId)) {
                showWaitDialog(R.string.msg_operating, false);
                friendListAdapter.addInvitedName(extraInfo);
            }
        }
    }
}
