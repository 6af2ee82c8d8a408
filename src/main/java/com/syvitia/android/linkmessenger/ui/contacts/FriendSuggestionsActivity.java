/*
 * Shows pending friend requests and nearby say-hello greetings in a two-group expandable list, and
 * lets the user accept, reply to, open or delete each entry. Two presenters share the work.
 * NewFriendPresenter, reached through the NewFriendView interface, loads the combined list, sends
 * replies and deletes requests. The SayHelloListPresenterImpl answers greetings and removes them,
 * and a refreshed greeting list triggers a full reload. Results arrive through the
 * NewFriendView.Callback methods and onActivityResult, which edit the adapter's friendList and
 * nearbyList. Every change ends in updateEmptyView.
 */
package com.syvitia.android.linkmessenger.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.NewFriendAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.NewFriendBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.AddContactActivity;
import com.syvitia.android.linkmessenger.ui.add.AddFriendAcceptActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.contacts.view.NewFriendView;
import com.syvitia.android.linkmessenger.ui.contacts.presenter.NewFriendPresenter;
import com.syvitia.android.linkmessenger.ui.nearby.presenter.SayHelloListPresenterImpl;
import com.syvitia.android.linkmessenger.ui.nearby.view.SayHelloListContract;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.im.core.eventbus.model.RedCnt;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 好友申请
 */
public class FriendSuggestionsActivity extends BaseActivity implements NewFriendView.Callback{

    @Override
    protected Presenter createPresenter() {
        // The null check makes sure the say-hello presenter is built and registered with
        // addPresenter at most once, even if this method runs again; the NewFriendPresenter
        // returned here is the one getPresenter gives back.
        if(sayHelloPresenter == null){
            sayHelloPresenter = new SayHelloListPresenterImpl(new SayHelloListContract.SayHelloListView() {
                @Override
                public void showHellos(List<SayHello> list) {
                    // Any refreshed greeting list triggers a full reload through
                    // NewFriendPresenter instead of using the list passed in, so both adapter
                    // groups stay consistent.
                    loadData();
                }

                @Override
                public void onHelloError(int errCode) {
                    showWaitDialog(false);
                    ErrorHandler.handleSayHelloError(errCode);
                }

                @Override
                public void onHelloAccepted(String userName) {
                    // The wait dialog shown in onReplyClick is closed on both the error and the
                    // accepted callbacks before the chat opens.
                    showWaitDialog(false);
                    ChatModeManager.getInstance().openChat(FriendSuggestionsActivity.this, userName);
                }
            });
            addPresenter(sayHelloPresenter);
        }
        return new NewFriendPresenter(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FriendSuggestionsActivity.class);
        context.startActivity(intent);
    }

    private ExpandableListView expandableListView;
    private AccountInfo accountInfo;
    NewFriendAdapter friendAdapter;
    SayHelloListPresenterImpl sayHelloPresenter;

    private View emptyView;
    public Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_suggestions);

        initTitleBar();
        setTitle(R.string.contacts_txt_friendrequest);
        expandableListView = (ExpandableListView)findViewById(R.id.lv_content);

        friendAdapter = new NewFriendAdapter(this);
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(friendAdapter);
        // Every group is expanded once at creation, and the group click listener below returns
        // true to consume the click, so the user cannot collapse a group.
        for (int i = 0; i < friendAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                return true;
            }
        });
        friendAdapter.listener = new NewFriendAdapter.OnNewFriendActionListener() {

            @Override
            public void onAcceptClick(int position) {
                // A network type of 0 shows the network notice toast instead of sending the
                // acceptance.
                if(DeviceUtils.getNetworkType(FriendSuggestionsActivity.this) == 0){
                    ToastUtils.show(R.string.notice_tip_txt_network);
                }else {
                    // Accept reads its entry from child group 0 and passes it to sendRequest,
                    // which does nothing for an entry without a requestFriend.
                    NewFriendBean requestInfo = (NewFriendBean) friendAdapter.getChild(0, position);
                    sendRequest(requestInfo);
                }
            }

            @Override
            public void onReplyClick(int position) {
                if(DeviceUtils.getNetworkType(FriendSuggestionsActivity.this) == 0){
                    ToastUtils.show(R.string.notice_tip_txt_network);
                }else {
                    // Reply reads from child group 1. The wait dialog is shown only when
                    // acceptHello returns true, and the statistics event is logged whether or not
                    // a greeting was present.
                    NewFriendBean requestInfo = (NewFriendBean) friendAdapter.getChild(1, position);
                    if (requestInfo.mSayHello != null) {
                        if (sayHelloPresenter.acceptHello(requestInfo.mSayHello)) {
                            showWaitDialog(true);
                        }
                    }
                    StatisticsAgent.getInstance().onEvent("03050201");
                }
            }

            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                NewFriendBean requestInfo = (NewFriendBean) friendAdapter.getChild(groupPosition, childPosition);
                StatisticsAgent.getInstance().onEvent("03000028");
                // Entries whose request opcode is 2 open the accept screen. All others, including
                // greetings with no requestFriend, open the friend profile.
                if (requestInfo.requestFriend != null && requestInfo.requestFriend.getOpcode() == 2) {
                    AddFriendAcceptActivity.startAccept(FriendSuggestionsActivity.this, requestInfo.userName);
                } else {
                    ProfileNavigator.openFriendProfile(FriendSuggestionsActivity.this, requestInfo.userName, requestInfo.nickName, 103, 100);
                }
            }

            @Override
            public void onDeleteClick(int groupPosition, int childPosition) {
                NewFriendBean requestInfo = (NewFriendBean) friendAdapter.getChild(groupPosition, childPosition);
                StatisticsAgent.getInstance().onEvent("03000032");
                // A greeting entry is removed through the say-hello presenter and from nearbyList;
                // any other entry is deleted through NewFriendView and removed from friendList.
                // Each branch then posts a RedCnt on the default EventBus with its own action
                // code.
                if (requestInfo.mSayHello != null) {
                    sayHelloPresenter.removeHello(requestInfo.mSayHello.getUserName());
                    friendAdapter.nearbyList.remove(requestInfo);
                    friendAdapter.notifyDataSetChanged();
                    RedCnt redCnt = new RedCnt();
                    redCnt.action = 1000004;
                    EventBus.getDefault().post(redCnt);
                } else {
                    ((NewFriendView) FriendSuggestionsActivity.this.getPresenter()).deleteRequest(requestInfo);
                    friendAdapter.friendList.remove(requestInfo);
                    friendAdapter.notifyDataSetChanged();
                    RedCnt redCnt = new RedCnt();
                    redCnt.action = 1000001;
                    EventBus.getDefault().post(redCnt);
                }
                updateEmptyView();
            }
        };

        emptyView = findViewById(R.id.rl_empty);
        emptyView.setVisibility(View.GONE);
        // Opening the screen clears the related notification and marks friend requests and
        // greetings as read before the first load.
        NotificationHelper.getInstance(this).cancelSecretNotification();
        CoreManager2.getInstance().getEventPoster().markFriendRequestsRead();
        CoreManager2.getInstance().getEventPoster();
        EventPoster.postFriendRequestsRead();
        CoreManager2.getInstance().getEventPoster();
        EventPoster.postSayHellosRead();
        loadData();
        setRefreshing(false);
    }

    void loadData() {
        // The account is re-read on each load, so a later reload sees the current account.
        accountInfo = CoreManager2.getInstance().getAccountInfo();
        ((NewFriendView)getPresenter()).loadNewFriends();
    }

    public void sendRequest(NewFriendBean requestInfo){
        RequestFriend requestFriend = requestInfo.requestFriend;
        if(requestFriend == null){
            return;
        }
        // isNetworkAvailable(true) gates the reply. The wait dialog is shown only after that check
        // passes and is closed again in onRequestSent or onRequestError.
        if (isNetworkAvailable(true)) {
            // Scene 115 additionally logs its own statistics event before the reply is sent.
            if (requestFriend.getScene() == 115) {
                //埋点
                StatisticsAgent.getInstance().onEvent("03001001");
            }
            showWaitDialog(true);
            ((NewFriendView) getPresenter()).replyRequest(requestFriend.getUserName(), requestFriend.getTicket(), requestFriend.getScene());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showNewFriends(List<NewFriendBean> friendRequests, List<NewFriendBean> nearbyRequests) {
        // Both adapter lists are cleared and refilled in place, so the adapter keeps its own list
        // objects and a notify is enough to redraw.
        friendAdapter.friendList.clear();
        friendAdapter.nearbyList.clear();
        friendAdapter.friendList.addAll(friendRequests);
        friendAdapter.nearbyList.addAll(nearbyRequests);
        friendAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void onRequestSent(List<String> userNames) {
        showWaitDialog(false);
        ToastUtils.show(R.string.new_friend_msg_add_ok);
        // The loop stops at the first friendList entry whose name is in userNames and sets its
        // opercode to 3. For example, with userNames ["a","b"] and entries a then b, only a is
        // updated.
        for (NewFriendBean info : friendAdapter.friendList) {
            if (info != null && info.userName != null && userNames.contains(info.userName)) {
                info.opercode = 3;
                break;
            }
        }
        friendAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void onRequestError(int errCode, String errMsg) {
        showWaitDialog(false);
        ErrorHandler.handleRequestError(errCode);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 maps RESULT_OK and result 4 to opercode 1 through updateOperation, and
        // result 3 to removal. Request 102 with RESULT_OK sets opercode 3.
        if (requestCode == 101) {//添加好友返回
            if (resultCode == Activity.RESULT_OK) {
                final String userName = data.getStringExtra("userName");
                updateOperation(userName);
            } else if (resultCode == 3) {
                final String userName = data.getStringExtra("userName");
                removeFriend(userName);
            } else if (resultCode == 4) {
                final String userName = data.getStringExtra("userName");
                updateOperation(userName);
            }
        } else if (requestCode == 102) {//接受
            if (resultCode == Activity.RESULT_OK) {
                final String userName = data.getStringExtra("userName");
                friendAdapter.updateOpercode(userName, 3);
                updateEmptyView();
            }
        } else if (requestCode == 100) {//查看信息
            if (resultCode == Activity.RESULT_OK) {
                final String userName = data.getStringExtra("reslut.username");
                if (!TextUtils.isEmpty(userName)) {
                    updateOperation(userName);
                }
            } else if (resultCode == -11) {
                final String userName = data.getStringExtra("reslut.username");
                removeFriend(userName);
            }
        }
    }

    private void removeFriend(String userName) {
        // Each list loses at most its first matching entry. The break leaves the for-each right
        // after the removal, so the loop never advances over the changed list.
        for (NewFriendBean info : friendAdapter.friendList) {
            if (info != null && info.userName != null && info.userName.equals(userName)) {
                friendAdapter.friendList.remove(info);
                break;
            }
        }
        for (NewFriendBean info : friendAdapter.nearbyList) {
            if (info != null && info.userName != null && info.userName.equals(userName)) {
                friendAdapter.nearbyList.remove(info);
                break;
            }
        }
        friendAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateOperation(String userName) {
        // Sets the entry's opercode to 1 through the adapter, then rechecks the empty view.
        friendAdapter.updateOpercode(userName, 1);
        updateEmptyView();
    }

    void updateEmptyView() {
        // The empty view appears only when both child groups, 0 and 1, have no entries.
        if (friendAdapter.getChildrenCount(0) == 0 &&
                friendAdapter.getChildrenCount(1) == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the iv_accept button by opening AddContactActivity and logging a statistics event.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_accept:
                    AddContactActivity.start(FriendSuggestionsActivity.this);
                    StatisticsAgent.getInstance().onEvent("03000013");
                    break;
                default:
                    break;
            }
        }
    };
}
