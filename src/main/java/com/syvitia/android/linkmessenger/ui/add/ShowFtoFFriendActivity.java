/*
 * Shows one face-to-face user's avatar and nickname with a single action that depends on the
 * relation state passed in by start. The add or accept button sends a request through
 * ContactVerifyManager behind a cancelable wait dialog. On success the screen finishes with
 * RESULT_OK carrying the user name, indexKey and the new state: 2 after an add, 0 after an accept.
 * A touch that begins outside those two buttons closes the screen, and of the presenter callbacks
 * only onFriendsLoaded acts, rebuilding the buttons from a recomputed state.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.search.NearbyPeoplePresenter;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.widget.ClipBoundImageView;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.api.model.FaceToFaceUserItem;
import com.syvitia.im.core.api.model.response.FaceToFaceFriendResponse;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.module.contact.ContactVerifyManager;
import com.syvitia.im.core.storage.contact.UserSearchCallback;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * 显示面对面好友(详细)信息
 */
public class ShowFtoFFriendActivity extends BaseActivity implements
        View.OnClickListener, NearbyPeoplePresenter.NearbyPeopleView {

    private ClipBoundImageView userPhotoView;
    private TextView nickNameView;
    private TextView addFriendButton;
    private TextView waitFriendButton;
    private TextView acceptFriendButton;
    private TextView showMsgView;

    private String userName;
    private String nickName;
    private String photoUrl;
    private int sex;
    private int indexKey;
    private int state;
    private RequestFriend requestFriend;
    private CharSequence defaultWaitText;
    private CharSequence defaultMsgText;

    /**
     * onCreate reads back the same keys. A missing state reads as -1, which shows the add button;
     * a missing indexKey reads as 0 and a missing sex as 1. indexKey is only echoed back in the
     * result.
     */
    public static void start(Activity activity, String userName, String nickName, String photo, int indexKey, int state, int sex, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("show_ftof_user_name", userName);
        intent.putExtra("show_ftof_nick_name", nickName);
        intent.putExtra("show_ftof_photo", photo);
        intent.putExtra("show_ftof_index_key", indexKey);
        intent.putExtra("show_ftof_state", state);
        intent.putExtra("show_ftof_sex", sex);
        intent.setClass(activity, ShowFtoFFriendActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected final Presenter createPresenter() {
        return new NearbyPeoplePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ftof_friend);

        addFriendButton = (TextView) findViewById(R.id.add_friend);
        addFriendButton.setOnClickListener(this);

        waitFriendButton = (TextView) findViewById(R.id.wait_friend);
        waitFriendButton.setOnClickListener(this);

        acceptFriendButton = (TextView) findViewById(R.id.accept_friend);
        acceptFriendButton.setOnClickListener(this);

        userPhotoView = (ClipBoundImageView) findViewById(R.id.user_photo);
        nickNameView = (TextView) findViewById(R.id.user_nick_name);

        showMsgView = (TextView) findViewById(R.id.show_msg);
        // The initial texts are kept so onFriendsLoaded can restore them before applying a new
        // state.
        defaultWaitText = waitFriendButton.getText();
        defaultMsgText = showMsgView.getText();

        userName = getIntent().getStringExtra("show_ftof_user_name");
        nickName = getIntent().getStringExtra("show_ftof_nick_name");
        photoUrl = getIntent().getStringExtra("show_ftof_photo");
        indexKey = getIntent().getIntExtra("show_ftof_index_key", 0);
        state = getIntent().getIntExtra("show_ftof_state", -1);
        sex = getIntent().getIntExtra("show_ftof_sex", 1);
        userPhotoView.loadAvatar(userName, sex, photoUrl);
        nickNameView.setText(nickName);
        // The request for this user is looked up once here, and its ticket is what an accept
        // sends.
        requestFriend = ImCoreProvider.getInstance().getContactVerifyManager().getRequestFriend(userName);

        // State 1 shows the disabled wait button with the friend hint and hides the message. State
        // 2 shows the disabled wait button with the waiting message, state 3 the accept button
        // with the waiting-for-me message, and any other value the add button.
        if (state == 1) {
            waitFriendButton.setEnabled(false);
            waitFriendButton.setVisibility(View.VISIBLE);
            waitFriendButton.setText(R.string.add_txt_verifyhint_friend);
            showMsgView.setVisibility(View.GONE);
        } else if (state == 2) {
            waitFriendButton.setEnabled(false);
            waitFriendButton.setVisibility(View.VISIBLE);
            showMsgView.setText(getString(R.string.add_txt_verify_waiting));
        } else if (state == 3) {
            acceptFriendButton.setVisibility(View.VISIBLE);
            showMsgView.setText(getString(R.string.add_txt_verify_waitingme));
        } else {
            addFriendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_friend:
                // 添加好友
                StatisticsAgent.getInstance().onEvent("03021003");
                // The analytics event is logged before the network check, so it is counted even
                // when offline; without a network the tap only shows a toast and no dialog opens.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtil.showToastRes(R.string.announcement_network_txt);
                    return;
                }
                showCancelableWaitDialog(getString(R.string.msg_waiting), true, true);
                // The single-user request carries a verification message built from nickName. The
                // callback first closes the dialog, then reads this user's code from the result
                // list: 0 finishes with state 2, and a per-user code of -1 falls back to the
                // overall callback code when choosing the error toast.
                ImCoreProvider.getInstance().getContactVerifyManager().sendAddRequest(new String[]{userName}, getString(R.string.add_txt_verifyhint_imxx, nickName), new int[]{113}, new UserSearchCallback() {
                    @Override
                    public void onUserSearchResult(int code, ArrayList<UserResultInfo> result) {
                        showWaitDialog("", false);
                        int errCode = ContactVerifyManager.findResultCode(userName, result);
                        if (errCode == 0) {
                            //已发送好友请求
                            Intent intent = new Intent();
                            intent.putExtra("show_ftof_user_name", userName);
                            intent.putExtra("show_ftof_index_key", indexKey);
                            intent.putExtra("show_ftof_state", 2);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ErrorToast.showErrorToast(errCode == -1 ? code : errCode);
                        }
                    }
                });
                break;
            case R.id.accept_friend:
                // 通过好友
                StatisticsAgent.getInstance().onEvent("03021004");
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtil.showToastRes(R.string.announcement_network_txt);
                    return;
                }
                showCancelableWaitDialog(getString(R.string.msg_waiting), true, true);
                // An accept sends the ticket of the requestFriend read in onCreate; on success the
                // result carries state 0 instead of 2, and otherwise the same error handling as
                // the add branch applies.
                ImCoreProvider.getInstance().getContactVerifyManager().acceptVerifyUsers(new String[]{userName}, new String[]{requestFriend.getTicket()}, new int[]{113}, new UserSearchCallback() {
                    @Override
                    public void onUserSearchResult(int code, ArrayList<UserResultInfo> result) {
                        showWaitDialog("", false);
                        int errCode = ContactVerifyManager.findResultCode(userName, result);
                        if (errCode == 0) {
                            //已接受好友请求
                            Intent intent = new Intent();
                            intent.putExtra("show_ftof_user_name", userName);
                            intent.putExtra("show_ftof_index_key", indexKey);
                            intent.putExtra("show_ftof_state", 0);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ErrorToast.showErrorToast(errCode == -1 ? code : errCode);
                        }
                    }
                });
                break;
        }
    }

    /**
     * 按下添加或通过按钮以外的区域时关闭界面
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A down event outside both the add and accept buttons finishes the screen, yet the event
        // is still dispatched through super. A touch on the wait button also closes the screen,
        // since it is not checked. Other actions go straight to the window, falling back to
        // onTouchEvent when the window does not consume them.
        boolean ret = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isTouchInView(addFriendButton, event) && !isTouchInView(acceptFriendButton, event)) {
                finish();
            }
            ret = super.dispatchTouchEvent(event);
        } else {
            if (getWindow().superDispatchTouchEvent(event)) {
                ret = true;
            } else {
                ret = onTouchEvent(event);
            }
        }
        return ret;
    }

    /**
     * The event's coordinates are compared with the view's bounds in window coordinates, edges
     * included. For a button placed at (100, 500) with size 200 by 80, a touch at (300, 580) is
     * inside and one at (301, 540) is outside.
     */
    private static boolean isTouchInView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        if (event.getX() < x || event.getX() > x + view.getWidth() || event.getY() < y || event.getY() > y + view.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * These presenter callbacks are left empty, so the screen does not react to searches, location
     * or request status.
     */
    @Override
    public void onUserFound(FaceToFaceUserItem user) {
    }

    @Override
    public void onSearchResult(FaceToFaceFriendResponse response) {
    }

    @Override
    public void onLocationUnavailable() {
    }

    @Override
    public void onSearchError(int errorCode) {
    }

    @Override
    public void onRequestStatus(String username, int requestStatus, int errorCode) {
    }

    @Override
    public void onFriendsLoaded(ArrayList<Friend> result) {
        // Only the first friend whose user name equals this screen's userName is used, and the
        // loop breaks after it. Its state is 1 when isAccountExists accepts the name, 2 when the
        // presenter reports a sent request, and otherwise whatever getFriendStatus returns.
        for (Friend friend : result) {
            if (userName.equals(friend.getUserName())) {
                String userName = friend.getUserName();
                int searchUserState;
                if (NearbyPeoplePresenter.isAccountExists(userName)) {
                    searchUserState = 1;
                } else if (((NearbyPeoplePresenter) getPresenter()).hasRequestSent(userName)) {
                    searchUserState = 2;
                } else {
                    searchUserState = NearbyPeoplePresenter.getFriendStatus(userName);
                }

                // All three buttons are hidden and the texts and message visibility are reset to
                // their initial values first, so no earlier state leaves anything behind. The
                // mapping below matches the one in onCreate.
                addFriendButton.setVisibility(View.GONE);
                waitFriendButton.setVisibility(View.GONE);
                acceptFriendButton.setVisibility(View.GONE);
                waitFriendButton.setText(defaultWaitText);
                showMsgView.setText(defaultMsgText);
                showMsgView.setVisibility(View.VISIBLE);
                if (searchUserState == 1) {
                    waitFriendButton.setEnabled(false);
                    waitFriendButton.setVisibility(View.VISIBLE);
                    waitFriendButton.setText(R.string.add_txt_verifyhint_friend);
                    showMsgView.setVisibility(View.GONE);
                } else if (searchUserState == 2) {
                    waitFriendButton.setEnabled(false);
                    waitFriendButton.setVisibility(View.VISIBLE);
                    showMsgView.setText(getString(R.string.add_txt_verify_waiting));
                } else if (searchUserState == 3) {
                    acceptFriendButton.setVisibility(View.VISIBLE);
                    showMsgView.setText(getString(R.string.add_txt_verify_waitingme));
                } else {
                    addFriendButton.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
}
