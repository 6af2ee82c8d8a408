/*
 * Shows one pending friend request and lets the user accept it. onCreate takes the peer's user
 * name from the launching intent and looks up the stored request. If a request exists, it fills
 * the avatar, sex icon, name, message and location. If there is none, the screen closes at once,
 * returning RESULT_OK with "userName" when that user is already a contact. The accept button sends
 * the request's ticket and scene through an AcceptFriendCallback that wraps the
 * FriendListPresenter, and that presenter's listener ends the flow by hiding the wait dialog and
 * usually finishing. onActivityResult closes the screen once the peer shows up as a contact after
 * a child screen returns.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.search.AcceptFriendCallback;
import com.syvitia.android.linkmessenger.ui.add.search.FriendListPresenter;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.module.contact.FriendFlagBuilder;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;

public class AddFriendAcceptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Peer's user name, read from the "userName" extra; used for every lookup and echoed back
     * under the same key in each result intent.
     */
    String userName;

    private OfficeTextView nameView;
    private AvatarImageView avatarView;
    private TextView contentView;
    private TextView countryView;
    private ImageView sexView;

    /**
     * Read only in onIdsLoaded to choose between applying a contact flag and closing the screen.
     */
    CheckBox noLetSeeCheckBox;
    /**
     * Stays null when no stored request matches userName; onCreate finishes the screen in that
     * case.
     */
    private RequestFriend requestFriend;
    /**
     * Runs the delayed closes after errors and after a successful accept.
     */
    Handler mHandler = new Handler();
    private Activity activity;

    @Override
    protected Presenter createPresenter() {
        // Success paths end with RESULT_OK and the user name; error paths hide the wait dialog,
        // and most of them also close the screen.
        return new FriendListPresenter(new FriendListPresenter.FriendListListener() {
            @Override
            public void onFriendsLoaded(ArrayList<Friend> friends) {
                setWaitDialog(null, false);
                Intent intent = new Intent();
                intent.putExtra("userName", userName);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ErrorHandler.handleError(errCode);
                // Dismiss and finish run 500 ms after the error is handled; no result is set, so
                // the caller receives the default cancelled result.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setWaitDialog(null, false);
                        finish();
                    }
                }, 500);
            }

            @Override
            public void onAddSuccess(String verifyTxt) {
                // Skips the toast if the screen is already closing.
                if (!isFinishing()) {
                    ToastUtils.showToast(R.string.add_txt_verifyhint_send);
                }
            }

            @Override
            public void onAddError(int errCode, String errMsg) {

            }

            @Override
            public void onIdsLoaded(List<String> idLists) {
                // In the checked branch only the flag request is sent; this method neither hides
                // the wait dialog nor finishes here.
                if (noLetSeeCheckBox.isChecked()) {
                    //网络请求，不让他看我的朋友圈，否则默认看我的朋友圈
                    CoreManager2.getInstance().getFriendModule().applyContactBits(new FriendFlagBuilder(userName).setBit8(true));
                } else {
                    ToastUtils.showToast(R.string.add_friend_title);
                    //更新成功之后关闭本界面
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setWaitDialog(null, false);
                            Intent intent = new Intent();
                            intent.putExtra("userName", userName);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 500);
                }
            }

            @Override
            public void onRequestError(int errCode, String errMsg) {
                // Only hides the dialog and does not finish, so the user stays on the screen and
                // can tap accept again.
                ToastUtils.showErrorToast(null);
                setWaitDialog(null, false);
            }
        });
    }

    /**
     * Opens the screen with request code 102; the caller reads "userName" from the returned
     * intent.
     */
    public static void startAccept(Activity activity, String userName) {
        Intent intent = new Intent();
        intent.setClass(activity, AddFriendAcceptActivity.class);
        intent.putExtra("userName", userName);
        activity.startActivityForResult(intent, 102);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_add_friend_accept);

        Intent intent = getIntent();
        if (intent != null) {
            userName = intent.getStringExtra("userName");
        } else {
            finish();
        }
        initBackButton();
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.rl_input).setOnClickListener(this);
        nameView = (OfficeTextView) findViewById(R.id.tv_name);
        contentView = (TextView) findViewById(R.id.tv_content);
        avatarView = (AvatarImageView) findViewById(R.id.iv_avatar);
        countryView = (TextView) findViewById(R.id.tv_country);
        sexView = (ImageView) findViewById(R.id.iv_sex);
        noLetSeeCheckBox = (CheckBox) findViewById(R.id.chkbox_noletsee);

        setTitle(R.string.add_txt_details);

        requestFriend = CoreManager2.getInstance().getFriendRequestModule().getRequestFriendByUser(userName);

        // With no pending request, an existing contact returns RESULT_OK so the caller can
        // continue; otherwise a not-found toast is shown and the screen closes without a result.
        if (null == requestFriend) {
            if (CoreManager2.getInstance().getContactModule().getFriend(userName) != null) {
                Intent intent1 = new Intent();
                intent1.putExtra("userName", userName);
                setResult(RESULT_OK, intent1);
                finish();
            } else {
                ToastUtils.showToast(R.string.add_txt_search_null);
                finish();
            }
        } else {
            avatarView.loadAvatar(requestFriend.getUserName(), requestFriend.getSex(), requestFriend.getPcSmallImgUrl());
            int sex = requestFriend.getSex();
            // Sex codes: 2 shows the female icon, 1 the male icon, and any other value hides the
            // icon.
            if (sex == 2) {
                sexView.setImageResource(R.drawable.ic_profile_female);
            } else if (sex == 1) {
                sexView.setImageResource(R.drawable.ic_profile_male);
            } else {
                sexView.setVisibility(View.GONE);
            }
            nameView.setTextValue(requestFriend.getNickName());
            contentView.setText(requestFriend.getContent());
            // Location text: if both fields are empty the view is hidden; if one is empty the
            // other is shown alone; if both are present they are joined by a space, e.g. country
            // "X" and city "Y" give "X Y".
            if (TextUtils.isEmpty(requestFriend.getPcCountry()) && TextUtils.isEmpty(requestFriend.getPcCity())) {
                countryView.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(requestFriend.getPcCountry())) { //国家为空
                countryView.setText(requestFriend.getPcCity());
            } else if (TextUtils.isEmpty(requestFriend.getPcCity())) { //城市为空
                countryView.setText(requestFriend.getPcCountry());
            } else {
                countryView.setText(requestFriend.getPcCountry() + " " + requestFriend.getPcCity());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_input:
                // Opens the peer's profile with the request's nickname and scene, using request
                // code 82.
                ProfileNavigator.openFriendProfile(this, userName, requestFriend.getNickName(), requestFriend.getScene().intValue(), 82);
                break;
            case R.id.btn_accept:
                // When the network check fails, nothing is sent and no dialog is shown.
                if (checkNetworkAvailable(true)) {
                    showWaitDialog(R.string.msg_waiting, true);
                    StatisticsAgent.getInstance().onEvent("03000111");
                    FriendListPresenter presenter = (FriendListPresenter) getPresenter();
                    RequestFriend requestFriend = this.requestFriend;
                    // The presenter is given the request before the verify call starts.
                    presenter.requestFriend = requestFriend;
                    String userName = requestFriend.getUserName();
                    // Three parallel one-element arrays: index 0 holds the user name, the
                    // request's ticket and its scene.
                    CoreManager2.getInstance().getFriendRequestModule().verifyUsersWithScene(new String[]{userName},
                            new String[]{requestFriend.getTicket()},
                            new int[]{requestFriend.getScene().intValue()}, new AcceptFriendCallback(presenter));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from request code 81 finishes the screen; the checks below still run
        // afterwards.
        if (resultCode == Activity.RESULT_OK && requestCode == 81) {
            finish();
        }

        // Restores userName from the launching intent if the field is empty at this point.
        if (userName == null) {
            Intent intent = getIntent();
            if (intent != null) {
                userName = intent.getStringExtra("userName");
            }
        }

        // If the peer is now a contact, returns RESULT_OK with the user name; a missing user name
        // just closes the screen.
        if (userName != null) {
            if (CoreManager2.getInstance().getContactModule().getFriend(userName) != null) {
                Intent intent1 = new Intent();
                intent1.putExtra("userName", userName);
                setResult(RESULT_OK, intent1);
                finish();
            }
        } else {
            finish();
        }
    }
}
