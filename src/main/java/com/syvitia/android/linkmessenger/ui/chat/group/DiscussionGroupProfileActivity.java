/*
 * Shows a group's profile before joining it, and the join button asks the group manager to enter
 * that group. Name, member count and avatar sources come from the launching intent or from saved
 * state. start() packs these as extras under the same keys that onCreate and onSaveInstanceState
 * use, with the avatars as one comma-joined string. A group id of 0 switches to the empty layout
 * and sets up neither views nor the join button. The presenter's listener receives the join
 * outcome, opens the group's chat on success and closes the screen.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.qrcode.presenter.GroupJoinCallback;
import com.syvitia.android.linkmessenger.ui.qrcode.presenter.GroupJoinPresenter;
import com.syvitia.android.linkmessenger.utils.AvatarUtils;
import com.syvitia.android.linkmessenger.utils.SessionUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.libstatistics.StatisticsAgent;

public class DiscussionGroupProfileActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * 0 means no group: onCreate shows the empty layout for it and onJoined then opens no chat.
     */
    private long mGroupId;
    /**
     * time and userName are never shown; they are passed unchanged to enterGroupByQrcode on join.
     */
    private long time;
    private String userName;
    private String groupName;
    private long count;
    /**
     * Avatar sources arrive as one comma-separated extra, are kept split, and are saved and
     * restored as an array.
     */
    private String[] heads;
    private static String timeKey = "time";
    private static String userKey = "user";
    private static String nameKey = "name";
    private static String countKey = "count";
    private static String headsKey = "heads";
    private ImageView avatarView;
    private TextView nameView;
    private TextView peopleView;
    private TextView joinButton;
    BaseActivity activity;
    /**
     * Created with the activity on the main thread, so the delayed follow-up in onJoined runs
     * there.
     */
    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_group_profile);
        activity = this;
        // A fresh launch reads the extras written by start(); a restore reads the bundle filled by
        // onSaveInstanceState, where heads is already an array.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mGroupId = intent.getLongExtra("groupId", 0);
            time = intent.getLongExtra(timeKey, 0);
            userName = intent.getStringExtra(userKey);
            groupName = intent.getStringExtra(nameKey);
            count = intent.getLongExtra(countKey, 0);
            // "a,b" splits into two entries, while an empty string gives one empty entry.
            heads = intent.getStringExtra(headsKey).split(",");
        }
        else {
            mGroupId = savedInstanceState.getLong("groupId");
            time = savedInstanceState.getLong(timeKey, 0);
            userName = savedInstanceState.getString(userKey);
            groupName = savedInstanceState.getString(nameKey);
            count = savedInstanceState.getLong(countKey);
            heads = savedInstanceState.getStringArray(headsKey);
        }

        setTitle(R.string.groupchat_txt_title_single);

        // 0 is also the default for a missing groupId extra, so a launch without one lands here.
        if(mGroupId == 0){
            StatisticsAgent.getInstance().onEvent("03030008");
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_empty).setVisibility(View.GONE);
            findViewById(R.id.ll_content).setVisibility(View.VISIBLE);

            nameView = (TextView) findViewById(R.id.tv_discussion_group_name);
            peopleView = (TextView) findViewById(R.id.tv_discussion_group_people);
            avatarView = (ImageView) findViewById(R.id.iv_discuss);
            joinButton = (TextView) findViewById(R.id.tv_joingroup);

            GroupJoinPresenter presenter = (GroupJoinPresenter) getPresenter();
            AvatarUtils.loadAvatarFromUrls(avatarView, mGroupId, 0l, new GroupJoinCallback(presenter), heads);

            nameView.setText(groupName);
            // For a count of 8 this reads "(8", the member label, then ")".
            peopleView.setText(String.format("(%d%s)", count,getString(R.string.groupchat_txt_member)));
            joinButton.setOnClickListener(this);
        }

        afterCreate();
    }

    @Override
    protected final BasePresenter createPresenter() {
        // The listener closes the screen on every path except a successful result whose message
        // contains OK, which waits for onJoined instead.
        return new GroupJoinPresenter(new GroupJoinPresenter.GroupJoinListener() {
            @Override
            public void onJoinResult(int errCode, String groupName, int limit) {
                if (errCode == 0) {
                    // groupName holds the server's message here, not the group's name. "OK" means
                    // the group comes by the sync that follows, and onJoined then opens the chat
                    // and closes this screen.
                    if(groupName.indexOf("OK") >= 0){
                        return;
                    }
                    setLoading("", false);
                    // Chat ids are the group id with an @group suffix, so 12345 becomes
                    // 12345@group.
                    String group = String.format("%d%s",mGroupId, "@group");
                    ChatModeManager.getInstance().openChat(activity, group);
                } else {
                    setLoading("", false);
                    // Known codes map to fixed messages, -42 shows the limit sent with the result,
                    // and any other code goes to ErrorHandler.
                    if (errCode == -65535) {
                        SessionUtil.showMessage(R.string.nearby_travel_error_network);
                    } else if (errCode == -65534) {
                        SessionUtil.showMessage(R.string.err_txt_connect_server_fail);
                    } else if (errCode == -1) {
                        SessionUtil.showMessage(R.string.err_txt_sys);
                    } else if(errCode == -42) {
                        SessionUtil.showMessage(getString(R.string.groupchat_created_txt_limit, limit));
                    } else {
                        ErrorHandler.handleError(errCode);
                    }
                }
                finish();
            }

            @Override
            public void onJoined() {
                if (mGroupId != 0) {
                    // Waits 300 ms, then skips everything if the screen is already finishing;
                    // otherwise it marks the group list dirty, opens the chat and closes this
                    // screen.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                setLoading("", false);
                                CoreManager.getInstance().getGroupManager().groupListDirty = true;
                                String group = String.format("%d%s",mGroupId, "@group");
                                ChatModeManager.getInstance().openChat(activity, group);
                                finish();
                            }
                        }
                    }, 300);
                } else {
                    mGroupId = 0;
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the same keys that onCreate reads on restore, with heads stored as the split
        // array.
        savedInstanceState.putLong("groupId", mGroupId);
        savedInstanceState.putLong(timeKey, time);
        savedInstanceState.putString(userKey, userName);
        savedInstanceState.putString(nameKey, groupName);
        savedInstanceState.putLong(countKey, count);
        savedInstanceState.putStringArray(headsKey, heads);
    }

    public static void start(Activity activity, long groupId, String user, long time, String groupName, long count, String heads) {
        Intent intent = new Intent();
        intent.setClass(activity, DiscussionGroupProfileActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra(timeKey, time);
        intent.putExtra(userKey, user);
        intent.putExtra(nameKey, groupName);
        intent.putExtra(countKey, count);
        intent.putExtra(headsKey, heads);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_joingroup:
                getPresenter();
                // A non-zero return is reported at once through ErrorHandler, and the screen stays
                // open.
                int ret = CoreManager.getInstance().getGroupManager().enterGroupByQrcode(mGroupId, userName, time);
                if (ret != 0) {
                    ErrorHandler.handleError(ret);
                }
                break;
            default:
                break;
        }
    }
}
