/*
 * Shows notification settings for one discussion group as two checkboxes and forwards the user's
 * changes to the group presenter. The group is identified by its user name, taken from the intent
 * on first launch and from the saved bundle after recreation. onCreate fetches the matching
 * GroupInfo. Each box shows the inverse of a presenter query, and the mute row is visible only
 * while the notice box is checked. User toggles send inverted flags under a progress dialog;
 * results come back through onGroupsLoaded, which refreshes the boxes from the matching group, or
 * onGroupError, which shows an error toast.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.impl.GroupPresenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.GroupContract;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.utils.AppLogger;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;

/**
 * Discussion set
 */
public class DiscussionMsgSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, GroupContract.GroupListCallback {

    private String groupUserName;
    private String title;

    private CheckBox muteCheck;
    private CheckBox noticeCheck;

    private RelativeLayout muteLayout;

    private GroupInfo groupInfo;

    @Override
    protected final Presenter createPresenter() {
        return new GroupPresenter(this);
    }

    public static void start(Activity activity, String groupUserName, String title) {
        Intent i = new Intent();
        // CLEAR_TOP reuses an existing instance in the task by finishing the activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(activity, DiscussionMsgSetActivity.class);
        // The group user name travels under the key "groupId", the same key read in onCreate and
        // written in onSaveInstanceState.
        i.putExtra("groupId", groupUserName);
        i.putExtra("title", title);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_set);
        // A null bundle means a first launch, so the values come from the intent; after recreation
        // they come from the saved state.
        if (savedInstanceState == null) {
            groupUserName = getIntent().getStringExtra("groupId");
            title = getIntent().getStringExtra("title");
        } else {
            groupUserName = savedInstanceState.getString("groupId");
            title = savedInstanceState.getString("title");
        }
        setTitle(title);

        setupTitleBack();

        muteLayout = (RelativeLayout) findViewById(R.id.rl_mute);
        muteCheck = (CheckBox) findViewById(R.id.chkbox_mute);
        noticeCheck = (CheckBox) findViewById(R.id.chkbox_notice);
        muteCheck.setOnCheckedChangeListener(this);
        noticeCheck.setOnCheckedChangeListener(this);

        groupInfo = ((GroupContract) getPresenter()).getGroupByName(groupUserName);
        // Without a group only an error is logged, and the boxes keep their layout state.
        if (groupInfo == null) {
            AppLogger.errorLink("DiscussionChatMsgSetActivity: updateSettingBtn get null GroupInfo");
        } else {
            // Each box is checked when the presenter's answer is false.
            muteCheck.setChecked(!((GroupContract) getPresenter()).isGroupOwner(groupInfo));
            noticeCheck.setChecked(!((GroupContract) getPresenter()).isGroupNotify(groupInfo));
            if (noticeCheck.isChecked()) {
                muteLayout.setVisibility(View.VISIBLE);
            } else {
                muteLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("groupId", groupUserName);
        outState.putString("title", title);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed is true only for touches, so the setChecked calls in onCreate and
        // onGroupsLoaded do not send requests again.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.chkbox_notice: {
                    if (!isChecked) {
                        // The statistics event is logged only when the box is unchecked.
                        StatisticsAgent.getInstance().onEvent("01000015");
                    }
                    showProgressDialog(getString(R.string.msg_waiting), true, true);
                    ((GroupContract) getPresenter()).setGroupMuted(groupInfo, !isChecked);
                    if (isChecked) {
                        muteLayout.setVisibility(View.VISIBLE);
                    } else {
                        muteLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.id.chkbox_mute:
                    if (!isChecked) {
                        StatisticsAgent.getInstance().onEvent("01000016");
                    }
                    showProgressDialog(getString(R.string.msg_waiting), true, true);
                    ((GroupContract) getPresenter()).setGroupStatusFlag(groupInfo, !isChecked);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onGroupsLoaded(ArrayList<GroupInfo> mGroupList) {
        showWaitDialog("", false);
        // This local variable shadows the field, so the field keeps the instance fetched in
        // onCreate.
        GroupInfo groupInfo = null;
        // The first group whose user name matches is used; with no match the boxes stay as they
        // are.
        for (GroupInfo group : mGroupList) {
            if (groupUserName.equals(group.getGroupUserName())) {
                groupInfo = group;
                break;
            }
        }
        if (groupInfo != null) {
            muteCheck.setChecked(!((GroupContract) getPresenter()).isGroupOwner(groupInfo));
            noticeCheck.setChecked(!((GroupContract) getPresenter()).isGroupNotify(groupInfo));
            if (noticeCheck.isChecked()) {
                muteLayout.setVisibility(View.VISIBLE);
            } else {
                muteLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onGroupError(int errCode, String errMsg) {
        showWaitDialog("", false);
        ErrorToast.toastIfError(errCode);
    }
}
