/*
 * Shows two checkbox settings for one friend, named by the "friendName" extra, under a title taken
 * from the "title" extra. The notice box is checked when isFriendOnline is false and the mute box
 * when isFriendAdded is false. The mute row is shown only while the notice box is checked. Taps
 * send the inverted box value through setFriendMuted or setFriendStarred behind a waiting dialog.
 * onFriendsLoaded redraws both boxes from a fresh list, and onFriendError reports the code; both
 * first call showProgress to hide progress.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.view.FriendView;
import com.syvitia.android.linkmessenger.ui.chat.presenter.ChatPresenterImpl;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.logging.Logger;

import java.util.ArrayList;

public class SingleChatMsgSetActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, FriendView.ChatSettingsCallback {

    private RelativeLayout muteRow;
    private CheckBox muteCheckBox;
    private CheckBox noticeCheckBox;

    private String friendName;
    private String title;
    private Friend friend;

    @Override
    protected final Presenter createPresenter() {
        return new ChatPresenterImpl(this);
    }

    /**
     * 进入聊天消息设置界面
     */
    public static void launch(Activity activity, String friendName, String title) {
        Intent intent = new Intent();
        // With FLAG_ACTIVITY_CLEAR_TOP, if an instance is already in the task, the activities
        // above it are closed rather than another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, SingleChatMsgSetActivity.class);
        intent.putExtra("friendName", friendName);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_set);
        if (savedInstanceState == null) {
            friendName = getIntent().getStringExtra("friendName");
            title = getIntent().getStringExtra("title");
        } else {
            friendName = savedInstanceState.getString("friendName");
            title = savedInstanceState.getString("title");
        }
        setTitle(title);
        initPresenter();

        muteRow = (RelativeLayout) findViewById(R.id.rl_mute);
        muteCheckBox = (CheckBox) findViewById(R.id.chkbox_mute);
        noticeCheckBox = (CheckBox) findViewById(R.id.chkbox_notice);

        // Listeners are attached before the setChecked calls below. onCheckedChanged ignores those
        // calls because the boxes are not pressed.
        muteCheckBox.setOnCheckedChangeListener(this);
        noticeCheckBox.setOnCheckedChangeListener(this);

        friend = ((FriendView) getPresenter()).findFriend(friendName);

        // An unknown name leaves both boxes at their layout defaults and is only logged.
        if (friend != null) {

            // Both boxes show the inverse of the presenter's answer. For example, isFriendOnline
            // false gives a checked notice box and a visible mute row.
            muteCheckBox.setChecked(!((FriendView) getPresenter()).isFriendAdded(friend));
            boolean notice =  ((FriendView) getPresenter()).isFriendOnline(friend);
            notice = !notice;
            noticeCheckBox.setChecked(notice);

            if (notice) {
                muteRow.setVisibility(View.VISIBLE);
            } else {
                muteRow.setVisibility(View.GONE);
            }
        } else {
            Logger.print("SingleChatMsgSetActivity: updateSettingBtn get null friendInfo");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("friendName", friendName);
        outState.putString("title", title);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed filters out programmatic setChecked calls, so only user taps reach the
        // presenter.
        if (buttonView.isPressed()) {

            switch (buttonView.getId()) {
                case R.id.chkbox_notice:
                    // The stored value is the inverse of the box: checking notice sends false to
                    // setFriendMuted. The mute row follows the box at once, without waiting for
                    // the result.
                    showWaitDialog(getString(R.string.msg_waiting), true, true);
                    ((FriendView) getPresenter()).setFriendMuted(friend, !isChecked);
                    if (isChecked) {
                        muteRow.setVisibility(View.VISIBLE);
                    } else {
                        muteRow.setVisibility(View.GONE);
                    }
                    break;
                case R.id.chkbox_mute:
                    // The mute box uses the same inversion through setFriendStarred and leaves the
                    // row visibility unchanged.
                    showWaitDialog(getString(R.string.msg_waiting), true, true);
                    ((FriendView) getPresenter()).setFriendStarred(friend, !isChecked);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Picks the first friend whose user name equals friendName and applies the same inverted
     * mapping as onCreate. If nothing matches, the boxes are left as they are. The local variable
     * shadows the field, so later taps still use the friend found in onCreate.
     */
    @Override
    public final void onFriendsLoaded(ArrayList<Friend> friends) {
        showProgress("", false);
        Friend friend = null;

        for (Friend f : friends) {
            if (friendName.equals(f.getUserName())) {
                friend = f;
                break;
            }
        }

        if (friend != null) {

            muteCheckBox.setChecked(!((FriendView) getPresenter()).isFriendAdded(friend));
            boolean notice =  ((FriendView) getPresenter()).isFriendOnline(friend);
            notice = !notice;
            noticeCheckBox.setChecked(notice);

            if (notice) {
                muteRow.setVisibility(View.VISIBLE);
            } else {
                muteRow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onFriendError(int errCode, String errMsg) {
        showProgress("", false);
        ErrorHandler.handleError(errCode);
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so every click falls to default.
        switch (v.getId()) {
            default:
                break;
        }
    }

}
